/*
 * Lays out a grid as a horizontal row of vertical column layouts of equal weight, each holding
 * getRowCount() fixed-height cells. setTableAdapter throws away every view and rebuilds the grid
 * from the adapter's current data, so the grid reflects adapter changes only when it is called
 * again. Each cell's click handler reads the listener field when tapped, so the listener can be
 * set before or after the table is built.
 */
package com.pritarel.alphaeggprinter.widget.templatefac;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.R;

/**
 * Timetable grid built column by column from a TableAdapter. Row 0 and column 0 are header cells
 * (bold); a tap on any cell reports its row, column and TextView.
 */
public class EditableScheduleTableView extends LinearLayout {

    private static final int CELL_HEIGHT_DP = 40;

    private TableAdapter tableAdapter;
    private OnSelectClickListener selectClickListener;

    public EditableScheduleTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTableAdapter(TableAdapter tableAdapter) {
        this.tableAdapter = tableAdapter;
        // Every call rebuilds the whole grid; passing the same adapter again is how changed data
        // gets shown.
        buildTable();
    }

    public void setOnSelectClickListener(OnSelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }

    private void buildTable() {
        // Cleared first, so a null adapter leaves an empty view and not a stale grid.
        removeAllViews();
        if (tableAdapter == null) {
            return;
        }
        int cellHeight = Math.round(CELL_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // Read once for all columns, so every array from getColumn needs at least this many
        // entries or column[row] throws ArrayIndexOutOfBoundsException.
        int rows = tableAdapter.getRowCount();
        for (int col = 0; col < tableAdapter.getColumnCount(); col++) {
            String[] column = tableAdapter.getColumn(col);
            LinearLayout columnLayout = new LinearLayout(getContext());
            columnLayout.setOrientation(VERTICAL);
            // Width 0 with weight 1 gives each column an equal share; with 8 columns each takes
            // one eighth of the width.
            addView(columnLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            for (int row = 0; row < rows; row++) {
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextColor(Color.BLACK);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                // Text longer than two lines is cut off, keeping every cell the same fixed height.
                cell.setMaxLines(2);
                cell.setBackgroundResource(R.drawable.table_line_black);
                // The first row and first column are headers, so the corner cell (0,0) is bold as
                // well.
                cell.getPaint().setFakeBoldText(row == 0 || col == 0);
                cell.setText(column[row]);
                // Copies of the loop counters, because the lambda can only capture effectively
                // final variables.
                final int r = row;
                final int c = col;
                cell.setOnClickListener(v -> {
                    if (selectClickListener != null) {
                        selectClickListener.onSelectClick(r, c, cell);
                    }
                });
                // The fixed height keeps rows aligned across columns whatever text a cell holds.
                columnLayout.addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
            }
        }
    }

    public interface TableAdapter {
        int getRowCount();

        int getColumnCount();

        String[] getColumn(int col);
    }

    public interface OnSelectClickListener {
        void onSelectClick(int row, int col, TextView cell);
    }
}
