/*
 * An editor capped at 30 characters that mirrors its text into a preview view. Every edit goes
 * through afterTextChanged, which cuts the text to 30 characters, updates the "n/30" counter and
 * its colour, shakes the counter and shows a toast at the cap, and pushes the result into the
 * preview. The format panel shows only the word section, with its size and style parts hidden. The
 * italic checkbox styles both editor and preview, and the orientation group switches the preview
 * between horizontal and vertical. Text is kept through the host activity on hide and reloaded
 * when the editor is empty. The preview, not the editor, is given out as content.
 */
package com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxActivity;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxEditable;
import com.pritarel.alphaeggprinter.util.KeyboardHelper;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.ToastUtils;

import databinding.LimitedTextFragmentBinding;

/**
 * Title: LimitedTextFragment<br>
 * Description: 30个字编辑页面<br>
 */
public class LimitedTextFragment extends BaseFragment<LimitedTextFragmentBinding> implements TextWatcher, TreasureBoxEditable {

    /**
     * Built on first use by shakeView and reused afterwards; released in onDestroy through
     * clearShakeAnimation.
     */
    private TranslateAnimation shakeAnimation;

    /**
     * Either step is skipped when its target is null, so this runs safely when no shake was ever
     * started.
     */
    private void clearShakeAnimation(View contentView) {
        if (contentView != null) {
            contentView.clearAnimation();
        }
        if (shakeAnimation != null) {
            shakeAnimation.cancel();
            shakeAnimation = null;
        }
    }

    // Restores the text kept by the activity, cut to 30 characters
    private void loadText() {
        String info = ((TreasureBoxActivity) activity).getSharedText();
        if (!TextUtils.isEmpty(info)) {
            int length = info.length();
            // Exactly 30 characters also takes this branch, shaking the counter and showing the
            // toast. With 45 characters the first 30 are kept and the counter reads "30/30".
            if (length >= 30) {
                info = info.substring(0, 30);
                length = 30;
                shakeView(viewBinding.tvCount);
                ToastUtils.showLongToast(activity, String.format(getString(R.string.txt_treasure_box_total_num_hint), 30));
            }
            viewBinding.tvCount.setText(String.format("%s/30", length));
            viewBinding.etContent.setText(info);
            viewBinding.etContent.setSelection(length);
            viewBinding.previewView.setContentText(info);
            viewBinding.etContent.setFocusable(true);
            viewBinding.etContent.requestFocus();
        }
    }

    /**
     * Tap on the mask: closes the expand area and deselects the word icon.
     */
    private void hideFormatPanel(View v) {
        viewBinding.ivWord.setSelected(false);
        viewBinding.expandBar.layoutExpand.setVisibility(View.GONE);
        viewBinding.viewMask.setVisibility(View.GONE);
    }

    /**
     * Unlike the full editor, this page has only one panel, so no other icons need deselecting
     * before the toggle.
     */
    private void toggleFormatPanel(View v) {
        activity.hideSoftKeyboard();
        if (viewBinding.ivWord.isSelected()) {
            viewBinding.ivWord.setSelected(false);
            viewBinding.viewMask.setVisibility(View.GONE);
            viewBinding.expandBar.layoutExpand.setVisibility(View.GONE);
            viewBinding.expandBar.layoutWord.setVisibility(View.GONE);
        } else {
            viewBinding.viewMask.setVisibility(View.VISIBLE);
            viewBinding.ivWord.setSelected(true);
            viewBinding.expandBar.layoutExpand.setVisibility(View.VISIBLE);
            viewBinding.expandBar.layoutWord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The watcher is removed while italic is applied to editor and preview, so any text change
     * these calls make does not run the 30-character check; it is re-added afterwards.
     */
    private void onItalicChanged(CompoundButton button, boolean isChecked) {
        viewBinding.etContent.removeTextChangedListener(this);
        if (isChecked) {
            viewBinding.etContent.setFontItalic();
            viewBinding.previewView.setFontItalic();
        } else {
            viewBinding.etContent.clearFontItalic();
            viewBinding.previewView.clearFontItalic();
        }
        viewBinding.etContent.addTextChangedListener(this);
    }

    /**
     * Horizontal passes 0 and vertical passes 1 to the preview; any other id changes nothing.
     */
    private void onOrientationChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_horizontal_tool_bar_horizontal:
                viewBinding.previewView.setTextOrientation(0);
                break;
            case R.id.rb_horizontal_tool_bar_vertical:
                viewBinding.previewView.setTextOrientation(1);
                break;
        }
    }

    public static LimitedTextFragment newInstance() {
        Bundle args = new Bundle();
        LimitedTextFragment editor = new LimitedTextFragment();
        editor.setArguments(args);
        return editor;
    }

    /**
     * Same rule as the full editor: restore after 300 ms, and only into an empty editor.
     */
    private void loadTextIfEmpty(String info) {
        if (TextUtils.isEmpty(info)) {
            getHandler().postDelayed(this::loadText, 300L);
        }
    }

    /**
     * Shifts the view 80 px left over 100 ms; 3 repeats in reverse mode give four runs (left,
     * back, left, back), about 400 ms, ending where it started. clearAnimation first lets a shake
     * already running restart.
     */
    private void shakeView(View v) {
        if (shakeAnimation == null) {
            shakeAnimation = new TranslateAnimation(0, -80, 0, 0);
            shakeAnimation.setInterpolator(new OvershootInterpolator());
            shakeAnimation.setDuration(100);
            shakeAnimation.setRepeatCount(3);
            shakeAnimation.setRepeatMode(Animation.REVERSE);
        }
        if (v != null) {
            v.clearAnimation();
            v.startAnimation(shakeAnimation);
        }
    }

    private void updateWordIcon() {
        Drawable icon = ContextCompat.getDrawable(activity, R.mipmap.ic_box_text_word_normal);
        viewBinding.ivWord.setImageDrawable(icon);
    }

    /**
     * Hides the font size and font style sections and the extra tools, and seeds the preview with
     * whatever the editor holds.
     */
    @Override
    public void initViews() {
        viewBinding.previewView.setContentText(readText(viewBinding.etContent));
        viewBinding.expandBar.layoutFontSize.setVisibility(View.GONE);
        viewBinding.expandBar.layoutFontStyle.setVisibility(View.GONE);
        viewBinding.extraTool.setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        viewBinding.viewMask.setOnClickListener(this::hideFormatPanel);
        viewBinding.ivWord.setOnClickListener(this::toggleFormatPanel);
        viewBinding.etContent.addTextChangedListener(this);
        viewBinding.cbItalic.setOnCheckedChangeListener(this::onItalicChanged);
        viewBinding.rgOrientation.setOnCheckedChangeListener(this::onOrientationChanged);
        KeyboardHelper helper = KeyboardHelper.with(activity);
        helper.setListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                if (viewBinding == null || viewBinding.viewMask == null) {
                    return;
                }
                viewBinding.expandBar.layoutExpand.setVisibility(View.GONE);
                viewBinding.viewMask.setVisibility(View.VISIBLE);
                ScreenUtil.animateSlide(viewBinding.toolBar, false);
                viewBinding.toolBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHidden() {
                if (viewBinding == null || viewBinding.viewMask == null) {
                    return;
                }
                viewBinding.viewMask.setVisibility(View.GONE);
                ScreenUtil.animateSlide(viewBinding.toolBar, true);
                viewBinding.toolBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Required by TextWatcher; all the work happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Detached first because the setText below would call this method again. It is re-added at the
     * end, so both lines must stay paired. Every change redraws counter and preview; the editor is
     * rewritten only when the text was cut, so other edits keep the cursor where it is.
     */
    @Override
    public void afterTextChanged(Editable s) {
        viewBinding.etContent.removeTextChangedListener(this);
        String info = s.toString();
        int length = info.length();
        // Black below the cap; at the cap the counter turns to the warning colour.
        int color = R.color.black;
        if (length >= 30) {
            length = 30;
            info = info.substring(0, 30);
            shakeView(viewBinding.tvCount);
            color = R.color.color_E35754;
            ToastUtils.showLongToast(activity, String.format(getString(R.string.txt_treasure_box_total_num_hint), 30));
        }
        viewBinding.tvCount.setTextColor(ContextCompat.getColor(activity, color));
        viewBinding.tvCount.setText(String.format("%s/30", length));
        // Only a cut triggers the rewrite. Pasting 35 characters keeps 30, and the cursor is put
        // at 30. Typing up to exactly 30 still shakes and toasts, but leaves the editor text as it
        // is.
        if (info.length() < s.length()) {
            viewBinding.etContent.setText(info);
            viewBinding.etContent.setSelection(length);
        }
        viewBinding.previewView.setContentText(info);
        viewBinding.etContent.addTextChangedListener(this);
    }

    @Override
    public View getContentView() {
        // Null when the editor is empty; otherwise the preview view, which carries the orientation
        // and italic settings.
        if (TextUtils.isEmpty(viewBinding.etContent.getContent())) {
            return null;
        }
        return viewBinding.previewView;
    }

    @Override
    public LimitedTextFragmentBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return LimitedTextFragmentBinding.inflate(inflater, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops and drops the shake before the base class tears down.
        clearShakeAnimation(viewBinding.tvCount);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, non-empty text is stored in the activity. On show, it is reloaded and cut to 30
        // characters if the editor is empty.
        String info = readText(viewBinding.etContent);
        if (hidden) {
            if (!TextUtils.isEmpty(info)) {
                ((TreasureBoxActivity) activity).setSharedText(info);
            }
        } else {
            loadTextIfEmpty(info);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same empty-editor check as on show, so the stored text comes back after resume.
        loadTextIfEmpty(readText(viewBinding.etContent));
    }
}
