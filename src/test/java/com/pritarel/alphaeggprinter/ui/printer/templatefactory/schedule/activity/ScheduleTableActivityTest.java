/*
 * Checks the fixed timetable screen opened with style 1: each stage tab swaps the subject list, a
 * picked subject toggles into and out of a cell, a pick is forgotten when the tab changes, and
 * previewing leaves filled cells untouched. Cells are found by walking the table for clickable
 * TextViews, so any other clickable text view inside it would change the count.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.activity;

import static com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.adapter.ScheduleTextAdapter;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import databinding.ActivityScheduleTableBinding;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTableActivityTest {

    /**
     * Depth-first walk in child order, so cells.get(0) is the first cell reached; the loop only
     * runs for ViewGroups, so any other view ends its branch.
     */
    private static void cells(View v, List<TextView> out) {
        if (v instanceof TextView && v.hasOnClickListeners()) out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
    }

    /** Stage tabs load their own subjects; a picked subject fills and clears cells; preview. */
    @Test
    public void fillTimetableAndPreview() {
        ScheduleTableActivity a = start(ScheduleTableActivity.class, new Intent().putExtra("schedule_table_style", 1));
        ActivityScheduleTableBinding b = a.binding;
        String[] stages = a.getResources().getStringArray(R.array.stage);
        List<String> junior = Arrays.asList(a.getResources().getStringArray(R.array.junior_school));
        assertNotEquals(junior, Arrays.asList(a.getResources().getStringArray(R.array.high_school)));
        ScheduleTextAdapter subjects = (ScheduleTextAdapter) b.contentRecycler.getAdapter();
        assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.primary_school)), subjects.getData());

        tapText(b.stageIndicator, stages[1]);
        assertEquals(junior, subjects.getData());
        assertEquals(View.GONE, b.customActionLayout.getVisibility());
        List<TextView> cells = new ArrayList<>();
        cells(b.scheduleTable, cells);
        // For this style the walk must find 5 * 8 = 40 clickable cells.
        assertEquals(5 * 8, cells.size());
        tapRow(b.contentRecycler, 2);
        TextView cell = cells.get(0);
        // With junior.get(2) picked, the first tap writes it, a second tap on the same text clears
        // it, and a third writes it again so the check after preview has a filled cell.
        cell.performClick();
        assertEquals(junior.get(2), cell.getText().toString());
        cell.performClick();
        assertEquals("", cell.getText().toString());
        cell.performClick();

        // a pick from another tab is dropped with the tab
        tapText(b.stageIndicator, stages[2]);
        cells.get(1).performClick();
        assertEquals("", cells.get(1).getText().toString());
        tapText(b.stageIndicator, stages[stages.length - 1]);
        assertEquals(View.VISIBLE, b.customActionLayout.getVisibility());

        preview(a, b.previewButton);
        assertEquals(junior.get(2), cell.getText().toString());
    }
}
