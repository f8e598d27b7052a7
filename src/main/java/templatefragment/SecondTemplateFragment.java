/*
 * Fills a two-column grid with the sticky note backgrounds and launches StickyNoteActivity for the
 * tapped one. initViews copies the TEMPLATES ids into a List<Integer> for a TemplateSizedAdapter.
 * That adapter's click callback, openStickyNote, sends the zero-based tap position as
 * sticky_note_style, together with any fragment arguments.
 */
package templatefragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter.TemplateSizedAdapter;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.stickynote.StickyNoteActivity;

import java.util.ArrayList;
import java.util.List;

import databinding.FragmentTemplateBinding;

/**
 * Template page 2: the 22 sticky note backgrounds. A tap opens StickyNoteActivity with that style.
 */
public class SecondTemplateFragment extends BaseFragment<FragmentTemplateBinding> {

    /**
     * Each image's index is the style number the editor receives, so new entries may only be
     * appended; inserting or reordering changes which style a tap opens.
     */
    private static final int[] TEMPLATES = {
            R.mipmap.pic_sticky_note_style_01, R.mipmap.pic_sticky_note_style_02,
            R.mipmap.pic_sticky_note_style_03, R.mipmap.pic_sticky_note_style_04,
            R.mipmap.pic_sticky_note_style_05, R.mipmap.pic_sticky_note_style_06,
            R.mipmap.pic_sticky_note_style_07, R.mipmap.pic_sticky_note_style_08,
            R.mipmap.pic_sticky_note_style_09, R.mipmap.pic_sticky_note_style_10,
            R.mipmap.pic_sticky_note_style_11, R.mipmap.pic_sticky_note_style_12,
            R.mipmap.pic_sticky_note_style_13, R.mipmap.pic_sticky_note_style_14,
            R.mipmap.pic_sticky_note_style_15, R.mipmap.pic_sticky_note_style_16,
            R.mipmap.pic_sticky_note_style_17, R.mipmap.pic_sticky_note_style_18,
            R.mipmap.pic_sticky_note_style_19, R.mipmap.pic_sticky_note_style_20,
            R.mipmap.pic_sticky_note_style_21, R.mipmap.pic_sticky_note_style_22,
    };

    /**
     * The arguments set here are copied onto the StickyNoteActivity intent on every tap.
     */
    public static SecondTemplateFragment newInstance(Bundle extras) {
        SecondTemplateFragment fragment = new SecondTemplateFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public FragmentTemplateBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentTemplateBinding.inflate(inflater, container, false);
    }

    @Override
    public void initViews() {
        // Boxes each int id, because the adapter takes a List<Integer> rather than the array.
        List<Integer> templates = new ArrayList<>();
        for (int resId : TEMPLATES) {
            templates.add(resId);
        }
        TemplateSizedAdapter adapter = new TemplateSizedAdapter();
        adapter.setListener(this::openStickyNote);
        adapter.setData(templates);
        binding.rvTemplate.setLayoutManager(new GridLayoutManager(context, 2));
        binding.rvTemplate.setAdapter(adapter);
    }

    private void openStickyNote(View view, int position) {
        Intent intent = new Intent(context, StickyNoteActivity.class);
        if (getArguments() != null) {
            // The arguments go in first, so the sticky_note_style put next replaces any value of
            // the same key in them.
            intent.putExtras(getArguments());
        }
        // Zero-based: the first background sends 0 and the twenty-second sends 21.
        intent.putExtra("sticky_note_style", position);
        startActivity(intent);
    }
}
