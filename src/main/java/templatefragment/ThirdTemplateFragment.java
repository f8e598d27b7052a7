/*
 * Shows two two-column grids on one page and opens the matching editor on a tap. Return/exchange
 * card previews go in rvTemplate and visiting card previews in rvTemplateSecond. Each grid has its
 * own adapter, and its click lambda calls openEditor with the editor class, the style extra key
 * and the tapped position. Positions count from zero within each grid, so the first visiting card
 * sends 0, not 3. The fragment arguments are copied to every intent.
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
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter.TemplateImageAdapter;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter.TemplateSimpleAdapter;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.replacecard.ReplaceCardEditActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.visitingcard.VisitingCardEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import databinding.FragmentTemplateBinding;

/**
 * Template page 3: the three return/exchange cards, then the three visiting cards. A tap opens
 * the matching editor with that style.
 */
public class ThirdTemplateFragment extends BaseFragment<FragmentTemplateBinding> {

    public static ThirdTemplateFragment newInstance(Bundle extras) {
        ThirdTemplateFragment fragment = new ThirdTemplateFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public FragmentTemplateBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentTemplateBinding.inflate(inflater, container, false);
    }

    @Override
    public void initViews() {
        List<Integer> replaceCards = new ArrayList<>(Arrays.asList(R.mipmap.pic_replace_card_style_01,
                R.mipmap.pic_replace_card_style_02, R.mipmap.pic_replace_card_style_03));
        TemplateImageAdapter replaceAdapter = new TemplateImageAdapter();
        // The lambda fixes the editor class and extra key, which lets both adapters share one
        // launch routine.
        replaceAdapter.setListener((view, position) -> openEditor(ReplaceCardEditActivity.class, "replace_card_style", position));
        replaceAdapter.setData(replaceCards);
        binding.rvTemplate.setLayoutManager(new GridLayoutManager(context, 2));
        binding.rvTemplate.setAdapter(replaceAdapter);

        List<Integer> visitingCards = new ArrayList<>(Arrays.asList(R.mipmap.pic_visiting_card_style_01,
                R.mipmap.pic_visiting_card_style_02, R.mipmap.pic_visiting_card_style_03));
        TemplateSimpleAdapter visitingAdapter = new TemplateSimpleAdapter();
        visitingAdapter.setListener((view, position) -> openEditor(VisitingCardEditActivity.class, "visiting_card_style", position));
        visitingAdapter.setData(visitingCards);
        // Only this page sets the second list visible; the other template pages that use the same
        // binding leave it as the layout defines it.
        binding.rvTemplateSecond.setVisibility(View.VISIBLE);
        binding.rvTemplateSecond.setLayoutManager(new GridLayoutManager(context, 2));
        binding.rvTemplateSecond.setAdapter(visitingAdapter);
    }

    /**
     * Works for any editor: the caller supplies the class and the extra key that carries the
     * position.
     */
    private void openEditor(Class<?> editor, String styleKey, int position) {
        Intent intent = new Intent(context, editor);
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        // Put after the copied arguments, so it overrides an argument with the same name.
        intent.putExtra(styleKey, position);
        startActivity(intent);
    }
}
