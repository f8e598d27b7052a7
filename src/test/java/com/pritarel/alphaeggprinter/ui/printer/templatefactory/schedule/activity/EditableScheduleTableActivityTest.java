/*
 * Exercises the editable timetable and its custom-subject manager. The first test types headers
 * and subjects into cells, resizes the table and picks a frame; the second adds custom subjects,
 * checks them against what DrawTableDao2 stores, deletes one from the manage screen and sees the
 * editor's list follow. Input goes through the latest dialog, so each tap that opens one must come
 * right before enter.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.activity;

import static com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.CustomScheduleTable;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.adapter.ScheduleTextAdapter;
import com.pritarel.alphaeggprinter.widget.templatefac.EditableScheduleTableView;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import databinding.ActivityEditableScheduleTableBinding;

@RunWith(RobolectricTestRunner.class)
public class EditableScheduleTableActivityTest {

    /**
     * Children of the table are columns and a column's children are its cells, so the column is
     * looked up first: cell(t, 2, 3) is the third cell of the fourth column.
     */
    private static TextView cell(EditableScheduleTableView t, int row, int col) {
        return (TextView) ((ViewGroup) t.getChildAt(col)).getChildAt(row);
    }

    private static int rows(EditableScheduleTableView t) {
        return ((ViewGroup) t.getChildAt(0)).getChildCount();
    }

    /** Types into the latest input dialog and confirms it. */
    private static void enter(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input_content)).setText(text);
        d.findViewById(R.id.tv_confirm).performClick();
        idle();
    }

    /**
     * Names come from storage, not from the adapter, so matching lists prove the subjects were
     * persisted and not only shown.
     */
    private static List<String> saved() {
        return DrawTableDao2.queryCustomScheduleTables().stream().map(t -> t.scheduleName).collect(Collectors.toList());
    }

    /** Headers as free text, subjects into cells, resizing keeps both; the picked frame is drawn. */
    @Test
    public void editResizeAndFrame() {
        EditableScheduleTableActivity a = start(EditableScheduleTableActivity.class, new Intent());
        ActivityEditableScheduleTableBinding b = a.binding;
        EditableScheduleTableView t = b.scheduleTableView;
        assertEquals(9, t.getChildCount());
        assertEquals(6, rows(t));
        // Row 0 holds headers: the typed text goes into the header cell as free text.
        cell(t, 0, 1).performClick();
        enter("Mon 1");
        // Picking the first listed subject and then tapping a body cell writes the first
        // primary-school subject, which is the list the screen opens on.
        tapRow(b.scheduleRecyclerView, 0);
        cell(t, 2, 3).performClick();
        String subject = a.getResources().getStringArray(R.array.primary_school)[0];
        assertEquals(subject, cell(t, 2, 3).getText().toString());

        // Four taps on the row control's third child end at 8 rows, not 10, and twelve taps on the
        // column control end at 13 columns, not 21; the header and the subject must stay at the
        // same coordinates after both.
        for (int i = 0; i < 4; i++) ((ViewGroup) b.rowNumberView).getChildAt(2).performClick();
        assertEquals(8, rows(t));
        for (int i = 0; i < 12; i++) ((ViewGroup) b.columnNumberView).getChildAt(2).performClick();
        assertEquals(13, t.getChildCount());
        assertEquals("Mon 1", cell(t, 0, 1).getText().toString());
        assertEquals(subject, cell(t, 2, 3).getText().toString());

        b.frameSelectButton.performClick();
        idle();
        // While the frame dialog is open the content is hidden but keeps its layout space.
        assertEquals(View.INVISIBLE, b.contentLayout.getVisibility());
        RecyclerView frames = ShadowDialog.getLatestDialog().findViewById(R.id.rv_select_frame);
        assertEquals(6, frames.getAdapter().getItemCount());
        tapRow(frames, 2);
        assertEquals(R.mipmap.pic_editable_schedule_table_frame_03, shadowOf(t.getBackground()).getCreatedFromResId());
        // After dismissing and reopening, the selection border must sit on the third row picked
        // before and not on the first, so the choice outlasts the dialog.
        ShadowDialog.getLatestDialog().dismiss();
        b.frameSelectButton.performClick();
        idle();
        frames = ShadowDialog.getLatestDialog().findViewById(R.id.rv_select_frame);
        assertNotNull(frames.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selectionFrame).getBackground());
        assertNull(frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectionFrame).getBackground());
    }

    /** Custom subjects are saved as CustomScheduleTable rows, listed and deleted in the manage screen. */
    @Test
    public void customSubjectsSavedListedDeleted() {
        EditableScheduleTableActivity a = start(EditableScheduleTableActivity.class, new Intent());
        ActivityEditableScheduleTableBinding b = a.binding;
        String[] stages = a.getResources().getStringArray(R.array.stage);
        ScheduleTextAdapter subjects = (ScheduleTextAdapter) b.scheduleRecyclerView.getAdapter();
        tapText(b.magicIndicator, stages[1]);
        assertEquals(List.of(a.getResources().getStringArray(R.array.junior_school)), subjects.getData());
        tapText(b.magicIndicator, stages[stages.length - 1]);
        assertEquals(View.VISIBLE, b.customScheduleLayout.getVisibility());
        b.addScheduleButton.performClick();
        // All spaces is refused with the empty-content hint; " Drumming " is stored trimmed, and
        // subjects keep the order they were added in.
        enter("   ");
        assertTrue(dialogShows(a.getString(R.string.schedule_table_set_content_null_hint)));
        b.addScheduleButton.performClick();
        enter(" Drumming ");
        b.addScheduleButton.performClick();
        enter("Choir");
        assertEquals(List.of("Drumming", "Choir"), saved());
        assertEquals(List.of("Drumming", "Choir"), subjects.getData());

        b.manageButton.performClick();
        // Manage is started for a result with request code 1000; the test builds that screen from
        // the recorded intent itself.
        ShadowActivity.IntentForResult manage = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, manage.requestCode);
        CustomScheduleManageActivity m = start(CustomScheduleManageActivity.class, manage.intent);
        RecyclerView list = m.binding.rvSchedule;
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the first row deletes "Drumming" from storage at once; the single remaining row
        // shows no divider.
        tapRow(list, 0);
        assertEquals(List.of("Choir"), saved());
        assertEquals("Choir", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameText)).getText().toString());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.divider).getVisibility());
        // Even a cancelled result makes the editor reload its custom subjects from storage.
        shadowOf(a).receiveResult(manage.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Choir"), subjects.getData());
        // Removes every stored custom subject so none written here remains.
        for (CustomScheduleTable c : DrawTableDao2.queryCustomScheduleTables()) DrawTableDao2.delete(c);
    }
}
