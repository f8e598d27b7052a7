/*
 * An editor page with no content of its own: it inflates its layout through the generated binding,
 * does nothing in view setup or listener wiring, and gives its caller null as its content view.
 */
package com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxEditable;

import databinding.BlankTextFragmentBinding;

/**
 * Title: BlankTextFragment<br>
 * Description:  空白頁編輯頁面<br>
 */
public class BlankTextFragment extends BaseFragment<BlankTextFragmentBinding> implements TreasureBoxEditable {

    private static final String TAG = "s";

    public static BlankTextFragment newInstance() {
        Bundle args = new Bundle();
        BlankTextFragment editor = new BlankTextFragment();
        editor.setArguments(args);
        return editor;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public View getContentView() {
        // The text editors return null when their input is empty, so this page always reads as
        // empty to whatever asks for its content.
        return null;
    }

    @Override
    public BlankTextFragmentBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        // The root view is not attached to container here; attaching it is left to the caller.
        return BlankTextFragmentBinding.inflate(inflater, container, false);
    }
}
