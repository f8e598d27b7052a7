/*
 * Robolectric test that drives LabelDraftAdapter through a real RecyclerView. It sets two drafts,
 * forces a layout pass at a fixed 480x1600 size and reads texts from the bound rows. It then
 * removes the first row through the adapter and checks that the caller's own list shrank, showing
 * that the adapter works on that list rather than a copy.
 */
package com.pritarel.alphaeggprinter.commons.base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.LabelDraftInfoTable;
import com.pritarel.alphaeggprinter.ui.printer.label.adapter.LabelDraftAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A leaf adapter on the base adapter: rows bound from the caller's own list. */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    @Test
    public void rowsAreBoundFromTheCallersListAndFollowItsChanges() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        LabelDraftAdapter adapter = new LabelDraftAdapter();
        list.setAdapter(adapter);
        List<LabelDraftInfoTable> drafts = new ArrayList<>();
        drafts.add(new LabelDraftInfoTable(1L, "first", "P1", 40, 30, 0, 0, 0, 0L, null, false));
        drafts.add(new LabelDraftInfoTable(2L, "second", "P2", 50, 25, 1, 0, 0, 0L, null, false));
        adapter.setData(drafts);
        // Without a measure and layout pass no view holders exist, so
        // findViewHolderForAdapterPosition would return null.
        layOut(list);

        assertEquals("first", text(list, 0, R.id.tv_name));
        // The second draft's 50 and 25 show as 50*25mm.
        assertEquals("50*25mm", text(list, 1, R.id.tv_size));
        // The second draft's sixth value, 1, differs from the first draft's 0, and the row is
        // expected to show the gap paper label.
        assertEquals(list.getContext().getString(R.string.label_create_paper_type_gap), text(list, 1, R.id.tv_paper_type));

        adapter.removeItem(0);
        layOut(list);
        assertEquals(1, drafts.size());
        assertEquals("second", text(list, 0, R.id.tv_name));
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private static String text(RecyclerView list, int row, int id) {
        // Finds only rows laid out by the last layOut call; a row that is missing or was not laid
        // out gives a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }
}
