/*
 * Walks the to-do list screen, built with an ActivityController so it can be recreated: typed
 * items become rows, a tapped row is edited in place, rows are deleted through their own delete
 * text, and the edit target must stay right when rows above it, or the row itself, go away. It
 * ends with the preview matching the print area and, after a check event posted on the default
 * EventBus, the previewed bitmap handed to PrintBitmapHolder and the print settings screen
 * started.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.todolist.activity;

import static com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.print.PreviewPageActivity;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import databinding.ActivityTodoListBinding;

@RunWith(RobolectricTestRunner.class)
public class TodoListActivityTest {

    private static void type(TodoListActivity a, String text) {
        a.binding.inputLayout.etInput.setText(text);
        a.binding.inputLayout.tvConfirm.performClick();
        idle();
    }

    /**
     * Reads titles from bound view holders, so every row must be laid out; a null holder would
     * throw, and a list this short stays on screen.
     */
    private static List<String> rows(ActivityTodoListBinding b) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < b.recyclerView.getAdapter().getItemCount(); i++)
            texts.add(((TextView) b.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle)).getText().toString());
        return texts;
    }

    /** Add, edit and swipe-delete rows, then preview and print: the picture reaches the print settings. */
    @Test
    public void itemsThenPrint() {
        ActivityController<TodoListActivity> c = Robolectric.buildActivity(TodoListActivity.class, new Intent()
                .putExtra("list_todo_style", 1).putExtra("list_todo_item_style", 1)).setup();
        idle();
        TodoListActivity a = c.get();
        ActivityTodoListBinding b = a.binding;
        type(a, "  Summer swim ");
        // Leading and trailing spaces are dropped and an empty confirm adds nothing; the counter
        // reads 0 of 30 afterwards since the input is cleared.
        type(a, "");
        type(a, "Buy milk");
        type(a, "Call mum");
        assertEquals(List.of("Summer swim", "Buy milk", "Call mum"), rows(b));
        assertEquals("0/30", b.inputLayout.tvCount.getText().toString());
        // rows take the head's scale: the row is as tall as its left picture at that scale
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(a.getResources(), R.mipmap.pic_todo_list_head_style_02, o);
        // Row height follows the head's scale: a head picture 750 px wide shown 375 px wide gives
        // scale 0.5, and a left picture 101 px tall then gives a row of ceil(50.5) = 51 px.
        float scale = (float) b.ivHead.getWidth() / o.outWidth;
        BitmapFactory.decodeResource(a.getResources(), R.mipmap.pic_todo_list_left_style_02, o);
        View row = b.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llContainer);
        assertEquals((int) Math.ceil(scale * o.outHeight), row.getHeight());
        // the style's right picture sits at the row's right end
        assertEquals(R.mipmap.pic_todo_list_right_style_02, shadowOf(((ImageView) row.findViewById(R.id.ivSecondIcon)).getDrawable()).getCreatedFromResId());

        // Tapping a row loads its text into the input and turns the confirm label into the done
        // text, marking edit mode.
        tapRow(b.recyclerView, 1);
        assertEquals("Buy milk", b.inputLayout.etInput.getText().toString());
        assertEquals(a.getString(R.string.album_at_done), b.inputLayout.tvConfirm.getText().toString());
        // deleting a row above the one being edited: the edit still lands on "Buy milk"
        tapText(b.recyclerView.findViewHolderForAdapterPosition(0).itemView, a.getString(R.string.delete));
        type(a, "Buy oat milk");
        assertEquals(List.of("Buy oat milk", "Call mum"), rows(b));
        // Once the edit is confirmed the label returns to the add text, leaving edit mode.
        assertEquals(a.getString(R.string.pt_template_todo_input_txt), b.inputLayout.tvConfirm.getText().toString());

        // the row being edited is deleted: the next confirm adds instead of writing past the end
        tapRow(b.recyclerView, 1);
        tapText(b.recyclerView.findViewHolderForAdapterPosition(1).itemView, a.getString(R.string.delete));
        // The index held for the edit now points one past the single remaining row, so this
        // confirm appends and the list is two rows again.
        type(a, "Post letter");
        assertEquals(List.of("Buy oat milk", "Post letter"), rows(b));

        // turning the screen keeps the list and an edit under way
        tapRow(b.recyclerView, 0);
        // recreate() yields a new activity and binding, so a and b are reassigned; the edit of row
        // 0 begun before it must still be pending, which the next confirm proves by replacing that
        // row.
        a = c.recreate().get();
        b = a.binding;
        idle();
        assertEquals(List.of("Buy oat milk", "Post letter"), rows(b));
        type(a, "Buy bread");
        assertEquals(List.of("Buy bread", "Post letter"), rows(b));

        b.preview.performClick();
        PreviewPageActivity p = (PreviewPageActivity) next(a);
        Bitmap shown = ((BitmapDrawable) p.binding.ivPreview.getDrawable()).getBitmap();
        assertEquals(b.printArea.getWidth(), shown.getWidth());
        assertEquals(b.printArea.getHeight(), shown.getHeight());

        // Cleared first so assertSame proves the bitmap was handed over by this print press and
        // not left from earlier.
        PrintBitmapHolder.bitmap = null;
        p.binding.btnPrint.performClick();
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_OK"});
        idle();
        assertSame(shown, PrintBitmapHolder.bitmap);
        assertEquals(PrinterPrintSetActivity.class.getName(), started());
    }
}
