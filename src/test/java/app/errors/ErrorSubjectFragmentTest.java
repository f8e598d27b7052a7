/*
 * Robolectric test that seeds subjects and errors through DrawTableDao2, launches
 * MyPrinterWorksActivity and checks its subject tabs and error list. It then switches tabs and
 * taps an error. Robolectric only records the started intent, so the test builds the editor
 * itself. Looper time moves only through the waitFor and idle helpers imported from PrintFlowTest.
 */
package app.errors;

import static com.pritarel.alphaeggprinter.ui.printer.PrintFlowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyPrinterWorksActivity;
import com.pritarel.alphaeggprinter.ui.printer.errors.PrinterFtErrorUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notebook tab: subject tabs, the selected subject's errors newest first, opening one. */
@RunWith(RobolectricTestRunner.class)
public class ErrorSubjectFragmentTest {

    /**
     * Creates and binds a throwaway holder for the position and reads the remark view from it, so
     * it works even for rows not laid out on screen.
     */
    @SuppressWarnings("unchecked")
    private static String remarkAt(RecyclerView list, int position) {
        // The cast lets createViewHolder and bindViewHolder accept a plain ViewHolder, which is
        // why the unchecked warning is suppressed.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.item_error_subject_more)).getText().toString();
    }

    @Test
    public void tabsListTheSelectedSubjectsErrorsNewestFirstAndOpenOne() throws Exception {
        DrawTableDao2.save(new SubjectTable("Math", "/study_icon_math", null));
        DrawTableDao2.save(new SubjectTable("English", "/study_icon_english", null));
        // The first value orders the rows: Math holds 3000 "new", 1000 "old", and the subject-less
        // 2000 "unfiled" sorts between them.
        DrawTableDao2.save(new ErrorTable(1000L, "Math", "old", "p"));
        DrawTableDao2.save(new ErrorTable(3000L, "Math", "new", "p"));
        DrawTableDao2.save(new ErrorTable(2000L, "", "unfiled", "p"));
        DrawTableDao2.save(new ErrorTable(4000L, "English", "verbs", "p"));
        MyPrinterWorksActivity works = Robolectric.buildActivity(MyPrinterWorksActivity.class).setup().get();
        RecyclerView tabs = works.findViewById(R.id.error_subject_tabs);
        RecyclerView list = works.findViewById(R.id.error_subject_list);
        // The list may fill after setup returns, so the test waits for rows before reading any.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        idle(50);

        // an error without a subject goes to the first one
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("new", remarkAt(list, 0));
        assertEquals("unfiled", remarkAt(list, 1));
        assertEquals("old", remarkAt(list, 2));
        // The subject-less error is also saved back under Math, not just shown in its tab.
        assertEquals("Math", DrawTableDao2.getErrorById(2000L).getErrorSubjectName());

        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sucai_title_tips_view).performClick();
        idle(50);
        // After switching to the second tab, only the English error at 4000 remains.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("verbs", remarkAt(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        assertEquals(PrinterFtErrorUpdateActivity.class.getName(), shadowOf(works).getNextStartedActivity().getComponent().getClassName());
        // the editor comes up after the error was posted, as on a slow phone
        PrinterFtErrorUpdateActivity editor = Robolectric.buildActivity(PrinterFtErrorUpdateActivity.class).setup().get();
        idle(50);
        assertEquals("verbs", ((TextView) editor.findViewById(R.id.printer_error_update_other_et)).getText().toString());
    }
}
