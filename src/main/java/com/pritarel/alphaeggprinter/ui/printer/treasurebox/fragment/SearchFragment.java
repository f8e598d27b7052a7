/*
 * Holds a single search text field that shares its text with the hosting activity. When hidden, it
 * pushes non-empty field text to the activity. When shown again or resumed with an empty field, it
 * waits 300 ms and then copies the activity's text back into the field. getContentView exposes the
 * field only while it holds text.
 */
package com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxActivity;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxEditable;

import databinding.SearchFragmentBinding;

public class SearchFragment extends BaseFragment<SearchFragmentBinding> implements TreasureBoxEditable {

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        final Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
    }

    @Override
    public SearchFragmentBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return SearchFragmentBinding.inflate(inflater, container, false);
    }

    @Override
    public View getContentView() {
        // Returns null for an empty field, otherwise the field view itself.
        return TextUtils.isEmpty(binding.etContent.getText().toString()) ? null : binding.etContent;
    }


    /**
     * Copies the text the activity holds into the field, with the cursor at the end.
     */
    private void restoreSearchText() {
        // Casts the host to TreasureBoxActivity, so the fragment must be attached to that
        // activity.
        String text = ((TreasureBoxActivity) activity).getSharedText();
        if (!TextUtils.isEmpty(text)) {
            binding.etContent.setText(text);
            binding.etContent.setSelection(text.length());
            binding.etContent.setFocusable(true);
            binding.etContent.requestFocus();
        }
    }

    private void restoreSearchTextDelayed(String text) {
        // Only an empty field is refilled, so text already in the field is never replaced; the
        // copy runs 300 ms later on the fragment's handler.
        if (TextUtils.isEmpty(text)) {
            getHandler().postDelayed(this::restoreSearchText, 300);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String text = readText(binding.etContent);
        if (hidden) {
            // Only non-empty text is handed to the activity, so an empty field never clears the
            // stored text.
            if (!TextUtils.isEmpty(text)) {
                ((TreasureBoxActivity) activity).setSharedText(text);
            }
        } else {
            restoreSearchTextDelayed(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming follows the same rule as being shown: restore only into an empty field.
        restoreSearchTextDelayed(readText(binding.etContent));
    }
}
