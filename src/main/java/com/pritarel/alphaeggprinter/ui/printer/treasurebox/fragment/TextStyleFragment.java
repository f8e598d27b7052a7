/*
 * Lets the user type text and shows it as vertical columns, with controls for column direction,
 * bold, italic and font size. Each text change, direction switch or font size change rebuilds the
 * columns in fillVerticalTexts. That method cuts the text to maxLength and splits it into runs of
 * charsPerLine characters, derived from the field width and lineHeight. Each run becomes an
 * OrientationVerticalTextView added to the container. lineHeight is first measured in initData and
 * measured again on every font size change, and non-empty text is handed to the activity on hide
 * and restored into an empty field on show or resume.
 */
package com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxActivity;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxEditable;
import com.pritarel.alphaeggprinter.util.KeyboardHelper;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.ToastUtils;
import com.pritarel.alphaeggprinter.widget.treasurebox.OrientationVerticalTextView;

import databinding.TextStyleFragmentBinding;

public class TextStyleFragment extends BaseFragment<TextStyleFragmentBinding> implements TreasureBoxEditable, TextWatcher {
    /**
     * Set when the font size is above 20; it chooses which word icon is shown.
     */
    private boolean isFontLarge = false;
    /**
     * Recomputed on every rebuild from the field width, so 10 only holds until the first rebuild.
     */
    private int charsPerLine = 10;
    /**
     * Starts at 0, is filled by initData from measureLineHeight, and may be raised during rebuilds
     * to the tallest height a column needs.
     */
    private int lineHeight = 0;
    private int maxLength = 500;
    private TextView measureView;
    private boolean isRightToLeft = true;

    public static TextStyleFragment newInstance() {
        TextStyleFragment fragment = new TextStyleFragment();
        final Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    // Splits the text into columns of charsPerLine characters, each shown as a vertical text view
    private void fillVerticalTexts(String text, boolean isMeasureAgain) {
        // Every rebuild (typing, direction, font size) keeps the columns to maxLength characters.
        if (text != null && text.length() > maxLength) text = text.substring(0, maxLength);
        // Empty text, or a field not yet laid out with a width of 0, leaves the container with no
        // columns.
        if (TextUtils.isEmpty(text) || binding.etContent == null || binding.etContent.getWidth() == 0) {
            binding.verticalTextContainer.removeAllViews();
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Nothing is rebuilt when isMeasureAgain is false; every call in this class passes true.
        if (isMeasureAgain) {
            binding.verticalTextContainer.removeAllViews();
            // Each column holds width / lineHeight characters. For example, a 600 px field with
            // lineHeight 60 gives 10 per column, so 25 characters become columns of 10, 10 and 5.
            charsPerLine = binding.etContent.getWidth() / lineHeight;
            char[] textChars = text.toCharArray();
            for (int i = 0; i < textChars.length; i++) {
                builder.append(textChars[i]);
                // With i counted from zero, a full column is emitted after every charsPerLine
                // characters, and the builder is then emptied for the next run.
                if ((i + 1) % charsPerLine == 0) {
                    OrientationVerticalTextView textView = new OrientationVerticalTextView(activity);
                    textView.setShowTextStyle(binding.etContent.getTextSize(),
                            binding.etContent.getTypeface(), lineHeight, binding.etContent.getCustomTypefaceStyle());
                    textView.setContentText(builder.toString());
                    // Index 0 puts each new column before the earlier ones, so the text reads
                    // right to left; -1 appends, so it reads left to right.
                    binding.verticalTextContainer.addView(textView, isRightToLeft ? 0 : -1);
                    // lineHeight only grows here, to the largest height any column needs, and that
                    // value sets charsPerLine on the next rebuild.
                    if (lineHeight < textView.getMaxNeedHeight()) {
                        lineHeight = textView.getMaxNeedHeight();
                    }
                    builder.setLength(0);
                }
            }

            // With 25 characters and 10 per column, the last 5 characters are still in the builder
            // here.
            if (!TextUtils.isEmpty(builder.toString())) {
                //不足一列的话就在添加一列
                OrientationVerticalTextView textView = new OrientationVerticalTextView(activity);
                textView.setShowTextStyle(binding.etContent.getTextSize(),
                        binding.etContent.getTypeface(), lineHeight, binding.etContent.getCustomTypefaceStyle());
                textView.setContentText(builder.toString());
                if (lineHeight < textView.getMaxNeedHeight()) {
                    lineHeight = textView.getMaxNeedHeight();
                }
                binding.verticalTextContainer.addView(textView, isRightToLeft ? 0 : -1);
            }
            // Right-to-left scrolls to x 0, and left-to-right scrolls to the container's right
            // coordinate.
            binding.scrollContainer.scrollTo(isRightToLeft ? 0
                       : binding.scrollContainer.getRight(), 0);
        }
    }

    private void updateTextStyle(int style) {
        // Does nothing until columns exist, then copies the style onto each column.
        if (binding.verticalTextContainer == null || binding.verticalTextContainer.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < binding.verticalTextContainer.getChildCount(); i++) {
            OrientationVerticalTextView textView = ((OrientationVerticalTextView) binding.verticalTextContainer.getChildAt(i));
            textView.setCustomTypefaceStyle(style);
        }
    }

    private void updateWordIcon() {
        Drawable iconDrawable = ContextCompat.getDrawable(activity, isFontLarge ? R.mipmap.ic_box_text_word_selected : R.mipmap.ic_box_text_word_normal);
        binding.ivTextWord.setImageDrawable(iconDrawable);
    }

    private void updateTypeface(Typeface typeface) {
        // Like updateTextStyle, it skips an empty container and otherwise sets the typeface on
        // every column.
        if (binding.verticalTextContainer == null || binding.verticalTextContainer.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < binding.verticalTextContainer.getChildCount(); i++) {
            OrientationVerticalTextView textView = ((OrientationVerticalTextView) binding.verticalTextContainer.getChildAt(i));
            textView.setTypeface(typeface);
        }
    }

    private int[] measureLineHeight() {
        // Builds a throwaway TextView with the field's text size and typeface, rotated -90 degrees
        // and holding one sample character, and passes it to ScreenUtil.measure. Callers take
        // element 1 of the result as lineHeight. The size unit is pixels because getTextSize
        // returns pixels.
        measureView = new TextView(getContext());
        measureView.setTextColor(Color.BLACK);
        measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, binding.etContent.getTextSize());
        measureView.setGravity(Gravity.CENTER_HORIZONTAL);
        measureView.setTypeface(binding.etContent.getTypeface());
        measureView.setRotation(-90);
        measureView.setText("深");
        return ScreenUtil.measure(measureView);
    }

    private void restoreInputText() {
        String text = ((TreasureBoxActivity) activity).getSharedText();
        if (!TextUtils.isEmpty(text)) {
            // Text at or above maxLength is cut to maxLength and a toast names the limit; 500
            // characters shows the toast with nothing removed.
            if (text.length() >= maxLength) {
                text = text.substring(0, maxLength);
                ToastUtils.showLongToast(activity, String.format(getString(R.string.txt_treasure_box_total_num_hint), maxLength));
            }
            binding.etContent.setText(text);
            fillVerticalTexts(text, true);
            binding.etContent.setSelection(text.length());
            binding.etContent.setFocusable(true);
            binding.etContent.requestFocus();
        }
    }


    private void restoreInputTextDelayed(String text) {
        // Refills only an empty field, 300 ms later on the fragment's handler.
        if (TextUtils.isEmpty(text)) {
            getHandler().postDelayed(this::restoreInputText, 300);
        }
    }

    @Override
    public void initData() {
        // lineHeight is measured before the first rebuild because charsPerLine divides by it. The
        // font size bar then starts at 20, the threshold onFontSizeChanged uses for its icons.
        lineHeight = measureLineHeight()[1];
        binding.fontTools.sbFontSize.setProgress(20);
        fillVerticalTexts(readText(binding.etContent), true);
    }

    @Override
    public void initListeners() {
        binding.etContent.addTextChangedListener(this);
        binding.rgVerticalDirection.setOnCheckedChangeListener(this::onDirectionChanged);
        binding.ivTextWord.setOnClickListener(this::toggleToolsPanel);
        binding.cbBold.setOnCheckedChangeListener(this::onBoldChanged);
        binding.cbItalic.setOnCheckedChangeListener(this::onItalicChanged);
        binding.viewOverlay.setOnClickListener(this::hideToolsPanel);
        binding.fontTools.ivFontReduce.setOnClickListener(this::decreaseFontSize);
        binding.fontTools.ivFontAdd.setOnClickListener(this::increaseFontSize);

        binding.fontTools.sbFontSize.setNumChangeListener(this::onFontSizeChanged);
        // Both keyboard callbacks return early once binding or the overlay is null. Showing the
        // keyboard brings up the overlay and hiding it removes the overlay; in both cases the
        // bottom panel is slid and left visible.
        KeyboardHelper.with(activity).setListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                if (binding == null || binding.viewOverlay == null) {
                    return;
                }
                binding.viewOverlay.setVisibility(View.VISIBLE);
                ScreenUtil.animateSlide(binding.bottomPanel, false);
                binding.bottomPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHidden() {
                if (binding == null || binding.viewOverlay == null) {
                    return;
                }
                binding.viewOverlay.setVisibility(View.GONE);
                ScreenUtil.animateSlide(binding.bottomPanel, true);
                binding.bottomPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onDirectionChanged(RadioGroup radioGroup, int id) {
        // Any other radio id leaves the direction as it was, but the columns are still rebuilt.
        if (id == R.id.rb1_vertical_content) {
            isRightToLeft = true;
        } else if (id == R.id.rb2_vertical_content) {
            isRightToLeft = false;
        }
        fillVerticalTexts(binding.etContent.getContent(), true);
    }

    private void toggleToolsPanel(View view) {
        // Hides the keyboard first and then toggles on the icon's selected state. When selected,
        // it closes the overlay and both font panels; otherwise it opens them.
        activity.hideSoftKeyboard();
        if (binding.ivTextWord.isSelected()) {
            binding.ivTextWord.setSelected(false);
            binding.viewOverlay.setVisibility(View.GONE);
            binding.fontTools.fontSizePanel.setVisibility(View.GONE);
            binding.fontTools.fontToolsPanel.setVisibility(View.GONE);
            return;
        }
        binding.viewOverlay.setVisibility(View.VISIBLE);
        binding.ivTextWord.setSelected(true);
        binding.fontTools.fontSizePanel.setVisibility(View.VISIBLE);
        binding.fontTools.fontToolsPanel.setVisibility(View.VISIBLE);

    }

    private void onBoldChanged(CompoundButton button, boolean isChecked) {
        // The field keeps the bold state, and its combined style is then copied to every column.
        if (isChecked) {
            binding.etContent.setFontBold();
        } else {
            binding.etContent.clearFontBold();
        }
        updateTextStyle(binding.etContent.getCustomTypefaceStyle());
    }

    private void onItalicChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            binding.etContent.setFontItalic();
        } else {
            binding.etContent.clearFontItalic();
        }
        updateTextStyle(binding.etContent.getCustomTypefaceStyle());
    }

    private void hideToolsPanel(View view) {
        // Unlike toggleToolsPanel, this leaves fontToolsPanel in whatever state it is in.
        binding.ivTextWord.setSelected(false);
        binding.fontTools.fontSizePanel.setVisibility(View.GONE);
        binding.viewOverlay.setVisibility(View.GONE);
    }

    private void decreaseFontSize(View view) {
        int progress = binding.fontTools.sbFontSize.getProgress();
        // Steps the bar down by one, never below 0.
        if (progress > 0) {
            binding.fontTools.sbFontSize.setProgress(Math.max(progress - 1, 0));
        }
    }

    private void increaseFontSize(View view) {
        int progress = binding.fontTools.sbFontSize.getProgress();
        // Steps the bar up by one, never past its maximum.
        if (progress < binding.fontTools.sbFontSize.getMax()) {
            binding.fontTools.sbFontSize.setProgress(Math.min(progress + 1, binding.fontTools.sbFontSize.getMax()));
        }
    }

    private void onFontSizeChanged(int size) {
        // The reduce icon is highlighted above 20 and the add icon below 100.
        binding.fontTools.ivFontReduce.setImageDrawable(ContextCompat.getDrawable(activity, size > 20 ? R.mipmap.ic_font_reduce_selected : R.mipmap.ic_font_reduce_normal));
        binding.fontTools.ivFontAdd.setImageDrawable(ContextCompat.getDrawable(activity, size < 100 ? R.mipmap.ic_font_add_selected : R.mipmap.ic_font_add_normal));
        // The field size must change before measuring, because measureLineHeight copies the
        // field's text size. The new lineHeight then drives the rebuild.
        binding.etContent.setTextSize(size);
        lineHeight = measureLineHeight()[1];
        fillVerticalTexts(binding.etContent.getContent(), true);

        isFontLarge = (size > 20);
        updateWordIcon();

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The watcher is detached while the columns rebuild and attached again afterwards.
        binding.etContent.removeTextChangedListener(this);
        String text = editable.toString();
        // Uses the same limit as restoreInputText: a length at or over maxLength cuts the column
        // text to maxLength and shows the toast.
        if (text.length() >= maxLength) {
            text = text.substring(0, maxLength);
            ToastUtils.showLongToast(activity, String.format(getString(R.string.txt_treasure_box_total_num_hint), maxLength));
        }
        fillVerticalTexts(text, true);
        binding.etContent.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public View getContentView() {
        // Returns the column container only while the field has content, otherwise null.
        return TextUtils.isEmpty(binding.etContent.getContent()) ? null : binding.verticalTextContainer;
    }

    @Override
    public TextStyleFragmentBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return TextStyleFragmentBinding.inflate(inflater, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String text = readText(binding.etContent);
        if (hidden) {
            if (!TextUtils.isEmpty(text)) {
                ((TreasureBoxActivity) activity).setSharedText(text);
            }
        } else {
            restoreInputTextDelayed(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same rule as when shown: only an empty field is refilled.
        restoreInputTextDelayed(readText(binding.etContent));
    }
}
