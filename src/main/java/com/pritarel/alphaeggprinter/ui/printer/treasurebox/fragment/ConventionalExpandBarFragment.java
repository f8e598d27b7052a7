/*
 * A free-text editor whose formatting toolbar opens one of three panels (font size, underline,
 * alignment) inside a shared expand area, with a mask over the content. Each panel toggle first
 * hides every inner panel and deselects the other two icons, so at most one panel shows at a time,
 * and the icon's selected state serves as its open flag. Formatting is applied straight to
 * etContent. Four flags record whether size, alignment, indent or line spacing differ from the
 * default, and they decide whether the word and align icons show highlighted. The text is kept
 * across hide and show through the host TreasureBoxActivity: it is stored on hide and reloaded 300
 * ms after show or resume if the editor is empty.
 */
package com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxActivity;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxEditable;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.adapter.TextSizeAdapter;
import com.pritarel.alphaeggprinter.util.KeyboardHelper;
import com.pritarel.alphaeggprinter.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import databinding.ConventionalExpandBarFragmentBinding;

/**
 * Title: ConventionalExpandBarFragment<br>
 * Description: 輸入文字編輯頁面<br>
 */
public class ConventionalExpandBarFragment extends BaseFragment<ConventionalExpandBarFragmentBinding> implements TreasureBoxEditable {

    /**
     * fontSizeEnlarged drives updateWordIcon; the other three flags drive updateAlignIcon, which
     * highlights when any one of them is true.
     */
    private boolean fontSizeEnlarged=false;
    private boolean notLeftAligned=false;
    private boolean indented=false;
    private boolean lineSpaced=false;

    /**
     * Created in initViews and given its listener in bindListeners, so bindListeners depends on
     * initViews having run first.
     */
    private TextSizeAdapter adapter;
    /**
     * Filled from a string resource array; an item's position, not its text, sets the spacing
     * multiplier in onLineSpacingSelected.
     */
    private List<String> lineSpacingItems = new ArrayList<>();

    /**
     * The keyboard is hidden and all panels closed before toggling; the outcome depends on
     * ivWord's selected state, so a second tap closes the panel, mask and expand area together.
     */
    private void toggleWordSpacingPanel(View v) {
        hidePanels();
        viewBinding.ivUnderline.setSelected(false);
        viewBinding.ivAlign.setSelected(false);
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
     * Called with the number from pbFontSize. The reduce icon is active above 20 and the add icon
     * below 100: at 20 only add is active and the flag is false; at 100 only reduce is active and
     * the flag is true.
     */
    private void applyFontSize(int fontSize) {
        viewBinding.expandBar.ivFontReduce.setImageDrawable(ContextCompat.getDrawable(activity, fontSize > 20 ? R.mipmap.ic_font_reduce_selected : R.mipmap.ic_font_reduce_normal));
        viewBinding.expandBar.ivFontAdd.setImageDrawable(ContextCompat.getDrawable(activity, fontSize < 100 ? R.mipmap.ic_font_add_selected : R.mipmap.ic_font_add_normal));
        viewBinding.etContent.setTextSize(fontSize);
        fontSizeEnlarged = fontSize > 20;
        updateWordIcon();
    }

    /**
     * -1 means no button in the group is checked, and then the underline is cleared. Each known
     * case applies its style only if its button really is checked. The icon is highlighted only
     * when one of the three styles was applied; for -1 or an unknown id it shows the normal image.
     */
    private void onUnderlineChanged(RadioGroup group, int checkedId) {
        boolean underlined = false;
        if (checkedId != -1) {
            switch (checkedId) {
                case R.id.rb_conventional_expand_bar_underline_dotted:
                    if (viewBinding.expandBar.rbUnderlineDotted.isChecked()) {
                        viewBinding.etContent.setUnderlineDotted();
                        underlined = true;
                    }
                    break;
                case R.id.rb_conventional_expand_bar_underline_solid:
                    if (viewBinding.expandBar.rbUnderlineSolid.isChecked()) {
                        viewBinding.etContent.setUnderlineSolid();
                        underlined = true;
                    }
                    break;
                case R.id.rb_conventional_expand_bar_underline_wavy:
                    if (viewBinding.expandBar.rbUnderlineWavy.isChecked()) {
                        viewBinding.etContent.setUnderlineWavy();
                        underlined = true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // No option checked: drop any underline
            viewBinding.etContent.clearUnderline();
        }
        viewBinding.ivUnderline.setImageDrawable(ContextCompat.getDrawable(activity, underlined ? R.mipmap.ic_box_text_underline_selected : R.mipmap.ic_box_text_underline_normal));
    }

    /**
     * Left maps to START and clears notLeftAligned; center and right set it. An id outside these
     * cases still sets START but leaves the flag as it was.
     */
    private void onAlignChanged(RadioGroup group, int checkedId) {
        int gravity = Gravity.START;
        switch (checkedId) {
            case R.id.rb_conventional_expand_bar_align_left:
                notLeftAligned = false;
                gravity = Gravity.START;
                break;
            case R.id.rb_conventional_expand_bar_align_center:
                notLeftAligned = true;
                gravity = Gravity.CENTER;
                break;
            case R.id.rb_conventional_expand_bar_align_right:
                notLeftAligned = true;
                gravity = Gravity.END;
                break;
        }
        viewBinding.etContent.setGravity(gravity);
        this.updateAlignIcon();
    }

    /**
     * The flag is read back from etContent's left padding after the indent call, so it follows the
     * real result rather than a count of clicks.
     */
    private void onIndentLeftClicked(View v) {
        viewBinding.etContent.setIndentLeft();
        indented = viewBinding.etContent.getPaddingLeft() > 0;
        this.updateAlignIcon();
    }

    /**
     * Same read-back as the left indent: indented is true only while the left padding stays above
     * zero.
     */
    private void onIndentRightClicked(View v) {
        viewBinding.etContent.setIndentRight();
        indented = viewBinding.etContent.getPaddingLeft() > 0;
        this.updateAlignIcon();
    }

    /**
     * Multiplier is 1 + 0.3 × position: position 0 gives 1.0 and counts as no spacing; position 2
     * gives 1.6 and highlights the align icon. notifyDataSetChanged redraws the list so the new
     * selection shows.
     */
    private void onLineSpacingSelected(View v, int position, String item) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        viewBinding.etContent.setLineSpacing(1F + position*0.3F);
        lineSpaced = position > 0;
        this.updateAlignIcon();
    }

    /**
     * Bold is set or cleared on the editor alone and does not change either toolbar icon.
     */
    private void onBoldChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            viewBinding.etContent.setFontBold();
        } else {
            viewBinding.etContent.clearFontBold();
        }
    }

    private void onItalicChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            viewBinding.etContent.setFontItalic();
        } else {
            viewBinding.etContent.clearFontItalic();
        }
    }

    /**
     * Same toggle pattern as the word panel, keyed on ivUnderline's selected state.
     */
    private void toggleUnderlinePanel(View v) {
        hidePanels();
        viewBinding.ivWord.setSelected(false);
        viewBinding.ivAlign.setSelected(false);
        if (viewBinding.ivUnderline.isSelected()) {
            viewBinding.ivUnderline.setSelected(false);
            viewBinding.viewMask.setVisibility(View.GONE);
            viewBinding.expandBar.layoutExpand.setVisibility(View.GONE);
            viewBinding.expandBar.layoutUnderline.setVisibility(View.GONE);
        } else {
            viewBinding.viewMask.setVisibility(View.VISIBLE);
            viewBinding.ivUnderline.setSelected(true);
            viewBinding.expandBar.layoutExpand.setVisibility(View.VISIBLE);
            viewBinding.expandBar.layoutUnderline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like bold, strikethrough changes only the editor text and no toolbar icon.
     */
    private void onStrikethroughChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            viewBinding.etContent.setStrikethroughLine();
        } else {
            viewBinding.etContent.clearStrikethroughLine();
        }
    }

    /**
     * Same toggle pattern, keyed on ivAlign's selected state.
     */
    private void toggleAlignPanel(View v) {
        hidePanels();
        viewBinding.ivWord.setSelected(false);
        viewBinding.ivUnderline.setSelected(false);
        if (viewBinding.ivAlign.isSelected()) {
            viewBinding.ivAlign.setSelected(false);
            viewBinding.viewMask.setVisibility(View.GONE);
            viewBinding.expandBar.layoutExpand.setVisibility(View.GONE);
            viewBinding.expandBar.layoutAlign.setVisibility(View.GONE);
        } else {
            viewBinding.viewMask.setVisibility(View.VISIBLE);
            viewBinding.ivAlign.setSelected(true);
            viewBinding.expandBar.layoutExpand.setVisibility(View.VISIBLE);
            viewBinding.expandBar.layoutAlign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap on the mask. It deselects all three icons and hides the expand area and mask, but leaves
     * the inner panels' visibility; the next toggle resets them through hidePanels.
     */
    private void resetPanels(View v) {
        viewBinding.ivUnderline.setSelected(false);
        viewBinding.ivWord.setSelected(false);
        viewBinding.ivAlign.setSelected(false);
        viewBinding.expandBar.layoutExpand.setVisibility(View.GONE);
        viewBinding.viewMask.setVisibility(View.GONE);
    }

    /**
     * Moves the bar's progress down one step and stops at 0. The font size is not set here;
     * applyFontSize is wired to the bar's number listener in bindListeners.
     */
    private void decreaseFontSize(View v) {
        int current = viewBinding.expandBar.pbFontSize.getProgress();
        if (current > 0) {
            viewBinding.expandBar.pbFontSize.setProgress(Math.max(--current, 0));
        }
    }

    /**
     * Mirror of decreaseFontSize, capped at the bar's getMax.
     */
    private void increaseFontSize(View v) {
        int current = viewBinding.expandBar.pbFontSize.getProgress();
        if (current < viewBinding.expandBar.pbFontSize.getMax()) {
            viewBinding.expandBar.pbFontSize.setProgress(Math.min(++current, viewBinding.expandBar.pbFontSize.getMax()));
        }
    }

    /**
     * Arguments are set to an empty Bundle; the page reads nothing from them.
     */
    public static ConventionalExpandBarFragment newInstance() {
        Bundle args = new Bundle();
        ConventionalExpandBarFragment editor = new ConventionalExpandBarFragment();
        editor.setArguments(args);
        return editor;
    }

    /**
     * Restores only when the editor is empty, so text already typed is never replaced. The load is
     * posted 300 ms later on the base class's handler instead of run at once.
     */
    private void loadTextIfEmpty(String info) {
        if (TextUtils.isEmpty(info)) {
            getHandler().postDelayed(this::loadText, 300L);
        }
    }

    /**
     * Highlighted when any of alignment, indent or line spacing is non-default.
     */
    private void updateAlignIcon() {
        Drawable icon = ContextCompat.getDrawable(activity, notLeftAligned || indented || lineSpaced ? R.mipmap.ic_box_text_align_selected : R.mipmap.ic_box_text_align_normal);
        viewBinding.ivAlign.setImageDrawable(icon);
    }

    private void updateWordIcon() {
        Drawable icon = ContextCompat.getDrawable(activity, fontSizeEnlarged ? R.mipmap.ic_box_text_word_selected : R.mipmap.ic_box_text_word_normal);
        viewBinding.ivWord.setImageDrawable(icon);
    }

    /**
     * Hides the keyboard and the three inner panels only; the expand area and mask are left for
     * the caller to set.
     */
    private void hidePanels() {
        activity.hideSoftKeyboard();
        viewBinding.expandBar.layoutWord.setVisibility(View.GONE);
        viewBinding.expandBar.layoutUnderline.setVisibility(View.GONE);
        viewBinding.expandBar.layoutAlign.setVisibility(View.GONE);
    }

    // Restores the text kept by the activity into the editor
    private void loadText() {
        // Holds the text the editors store through setSharedText when hidden. Requires the host
        // to be a TreasureBoxActivity; any other host fails this cast.
        String text = ((TreasureBoxActivity) activity).getSharedText();
        // Empty shared text leaves the editor untouched. Otherwise the cursor goes to the end of
        // the restored text and the editor takes focus.
        if (!TextUtils.isEmpty(text)) {
            viewBinding.etContent.setText(text);
            viewBinding.etContent.setSelection(text.length());
            viewBinding.etContent.setFocusable(true);
            viewBinding.etContent.requestFocus();
        }
    }

    /**
     * A tap on the editor makes the cursor visible again and drops any pending input-method
     * composing text.
     */
    private void onEditClicked(View v) {
        viewBinding.etContent.setCursorVisible(true);
        viewBinding.etContent.clearComposingText();
        viewBinding.etContent.cancelLongPress();
    }

    @Override
    public void initViews() {
        // addAll appends to the list without clearing it first.
        lineSpacingItems.addAll(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.text_edit_line_spacing))));
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewBinding.expandBar.rvLineSpacing.setLayoutManager(llm);
        adapter = new TextSizeAdapter();
        adapter.setData(lineSpacingItems);
        viewBinding.expandBar.rvLineSpacing.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        viewBinding.etContent.setOnClickListener(this::onEditClicked);
        viewBinding.ivWord.setOnClickListener(this::toggleWordSpacingPanel);
        viewBinding.cbBold.setOnCheckedChangeListener(this::onBoldChanged);
        viewBinding.cbItalic.setOnCheckedChangeListener(this::onItalicChanged);
        viewBinding.ivUnderline.setOnClickListener(this::toggleUnderlinePanel);
        viewBinding.cbStrikethrough.setOnCheckedChangeListener(this::onStrikethroughChanged);
        viewBinding.ivAlign.setOnClickListener(this::toggleAlignPanel);
        viewBinding.viewMask.setOnClickListener(this::resetPanels);
        viewBinding.expandBar.ivFontReduce.setOnClickListener(this::decreaseFontSize);
        viewBinding.expandBar.ivFontAdd.setOnClickListener(this::increaseFontSize);
        viewBinding.expandBar.pbFontSize.setNumChangeListener(this::applyFontSize);
        viewBinding.expandBar.rgUnderline.setOnCheckedChangeListener(this::onUnderlineChanged);
        viewBinding.expandBar.rgAlign.setOnCheckedChangeListener(this::onAlignChanged);
        viewBinding.expandBar.ivIndentLeft.setOnClickListener(this::onIndentLeftClicked);
        viewBinding.expandBar.ivIndentRight.setOnClickListener(this::onIndentRightClicked);
        // Requires adapter, which initViews creates.
        adapter.setListener(this::onLineSpacingSelected);
        KeyboardHelper helper = KeyboardHelper.with(activity);
        // While the keyboard shows, the expand area closes and the mask appears, so a tap outside
        // reaches resetPanels; the toolbar slides one way on show and back on hide. Both callbacks
        // return early once the binding or its mask is null.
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

    @Override
    public View getContentView() {
        // Null tells the caller there is nothing to use; otherwise the editor view itself is
        // handed over.
        if (TextUtils.isEmpty(viewBinding.etContent.getContent())) {
            return null;
        }
        return viewBinding.etContent;
    }

    /**
     * On hide, non-empty text is stored in the activity. Empty text stores nothing, so an earlier
     * stored value survives. On show, a reload is scheduled only if the editor is empty.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
        // Same empty-editor check as on show, so coming back to the screen restores the text kept
        // by the activity.
        loadTextIfEmpty(readText(viewBinding.etContent));
    }

    @Override
    public ConventionalExpandBarFragmentBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return ConventionalExpandBarFragmentBinding.inflate(inflater, container, false);
    }
}
