/*
 * Lets the user set the copy count, print density and print height for the image held in
 * PrintBitmapHolder, then writes these values back to PrintBitmapHolder and opens
 * PrinterShowPrintPicActivity. initView reads the printer settings, may show a label-only notice,
 * and calls updateHeightDisplay, which derives the allowed height range from the bitmap and fills
 * the height field. When the keyboard hides, the entered height is clamped into that range and may
 * be saved as the default. updateCopyCount keeps copies between 1 and a model-dependent maximum,
 * and onPrintClick turns the final height text back into a dot count.
 */
package com.pritarel.alphaeggprinter.ui.printer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.util.KeyboardVisibilityDetector;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import java.util.Locale;

import databinding.PrinterPrintSetBinding;

public class PrinterPrintSetActivity extends BaseActivity<PrinterPrintSetBinding> implements View.OnFocusChangeListener {
    /**
     * Copied from PrintBitmapHolder.bitmap in updateHeightDisplay and written back when printing.
     */
    private Bitmap previewBitmap;
    /**
     * Replaced in initView by PrintBitmapHolder.defaultPrintWidth before updateHeightDisplay uses
     * it.
     */
    private int printWidth = 384;
    private int copies = 1;
    /**
     * updateHeightDisplay sets this to 0 for label-only printing. It is added into the maximum
     * height and subtracted again in onPrintClick.
     */
    private int headOffset = PrintBitmapHolder.getHeadOffset();
    /**
     * Height bounds are kept at ten times the value shown in the height field, so 30 is shown as
     * "3.0".
     */
    private float minHeight = 30;
    private float maxHeight = 900;
    /**
     * Index 0 holds 1 when the default height is switched on, and index 1 holds the stored height.
     * It is loaded only when PrintBitmapHolder.isDefaultHeightEnabled is set.
     */
    private float[] defaultHeights;

    @SuppressLint("CheckResult")
    @Override
    public void bindEvents() {
        throttleClicksById(R.id.printer_show_print_set_back)
                .subscribe(this::onBackClick);

        throttleClicksById(R.id.printer_show_print_set_num_tv)
                .subscribe(this::onNumtvClick);

        throttleClicksById(R.id.printer_show_print_set_sub_img)
                .subscribe(this::onSubtractClick);

        throttleClicksById(R.id.printer_show_print_set_add_img)
                .subscribe(this::onAddClick);

        throttleClicksById(R.id.printer_show_set_print_bt)
                .subscribe(this::onPrintClick);

        binding.defaultHeightToggle.setOnCheckedChangeListener(isChecked ->
                onDefaultHeightToggled(isChecked));

        this.binding.copyCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The watcher detaches itself while it handles a change, so any text set during
                // handling does not call it again.
                binding.copyCountInput.removeTextChangedListener(this);
                String inputString = charSequence.toString();
                // Empty text leaves copies unchanged. The count is clamped without rewriting the
                // field, so typing is not interrupted.
                if (!TextUtils.isEmpty(inputString)) {
                    copies = Integer.parseInt(inputString);
                    updateCopyCount(false);
                }
                binding.copyCountInput.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Clamps copies into 1..maxCopies and shows a tip when either bound is crossed; resetSelection
     * also writes the clamped count back into the input.
     */
    private void updateCopyCount(boolean resetSelection) {
        if (copies < 1) {
            showTipDialog(activity, getString(R.string.pt_print_num_too_little));
            copies = 1;
        }

        // The default cap is 10, or 50 with the extended limit. A model found inside "9510/9523"
        // gets 254 on non-continuous paper. On continuous paper it gets 65535 divided by head
        // offset plus eight times paper width; with offset 0 and width 50 that is 65535 / 400 =
        // 163.
        int maxCopies = PrintBitmapHolder.isExtendedLimit ? 50 : 10;
        if (!TextUtils.isEmpty(PrintBitmapHolder.printerModel) && "9510/9523".contains(PrintBitmapHolder.printerModel)) {
            if (PrintBitmapHolder.paperType == Constant.LabelPaperType.continuous) {
                maxCopies = 65535 / (PrintBitmapHolder.getHeadOffset() + PrintBitmapHolder.paperWidth * 8);
            } else {
                maxCopies = 254;
            }
        }
        if (copies > maxCopies) {
            showTipDialog(activity, getString(R.string.pt_print_num_too_much, maxCopies));
            copies = maxCopies;
        }

        if (resetSelection) {
            binding.copyCountInput.setText(String.valueOf(copies));
        }
    }

    private void updateHeightDisplay() {
        if ((previewBitmap = PrintBitmapHolder.bitmap) == null) {
            return;
        }

        int dotsPerMm = PrintBitmapHolder.getDotsPerMm();

        // Label-only printing fixes the range from a third of the paper width up to the full width
        // and disables manual entry. For example, paper width 60 gives 20 to 60, shown as 2.0 to
        // 6.0.
        if (PrintBitmapHolder.isLabelOnly){
            headOffset = 0;
            minHeight = PrintBitmapHolder.paperWidth / 3f;
            maxHeight = PrintBitmapHolder.paperWidth;
            getPresenter().setHeightHintView(binding.heightHint);
            binding.heightInput.setEnabled(false);
        }else {
            // The maximum is the bitmap height scaled to printWidth, plus headOffset, divided by
            // dots per mm. Example: printWidth 384, a 384×768 bitmap, offset 0 and 8 dots per mm
            // give 768 / 8 = 96, shown as "9.6".
            maxHeight = (printWidth * previewBitmap.getHeight() * 1.0F / previewBitmap.getWidth() + headOffset) / dotsPerMm;
        }

        // Keeps the range non-empty when a small image gives a maximum below the minimum.
        if (minHeight > maxHeight) {
            maxHeight = minHeight;
        }

        String initialHeightText = String.format(Locale.ENGLISH, "%.1f", maxHeight / 10);

        // With the default toggle on, the saved height replaces the computed maximum as the
        // starting value.
        if (PrintBitmapHolder.isDefaultHeightEnabled) {
            if(binding.defaultHeightToggle.isChecked()) {
                binding.heightInput.setText(String.valueOf(defaultHeights[1]));
            } else {
                binding.heightInput.setText(initialHeightText);
            }
        } else {
            binding.heightInput.setText(initialHeightText);
        }

        String minHeightText = String.format(Locale.ENGLISH, "%.1f", minHeight / 10);
        String heightRangeHint = String.format(getString(R.string.pt_print_set_height_hint),
                minHeightText, String.format(Locale.ENGLISH, "%.1f", maxHeight / 10));
        binding.heightHint.setText(heightRangeHint);

        KeyboardVisibilityDetector.attach(binding.heightHint.getRootView(), new KeyboardVisibilityDetector.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardShown() {
            }

            @Override
            public void onKeyboardHidden() {
                // 键盘收起时将输入的高度限制在允许范围内
                float height = minHeight;
                if (binding.heightInput == null) {
                    return;
                }
                if (!TextUtils.isEmpty(binding.heightInput.getText().toString())) {
                    // Multiplying by 10 converts back to mm. With max 96, "20" becomes 200, is
                    // clamped to 96, and is shown as "9.6". Text that is no number counts as empty.
                    try {
                        height = Float.parseFloat(binding.heightInput.getText().toString()) * 10;
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (height > maxHeight) {
                    height = maxHeight;
                }
                if (height < minHeight) {
                    height = minHeight;
                }
                String finalHeightText = String.format(Locale.ENGLISH, "%.1f", height / 10);
                binding.heightInput.setText(finalHeightText);

                // The clamped height is saved as the new default, and defaultHeights is reloaded
                // so that a later toggle-off stores this value.
                if (PrintBitmapHolder.isDefaultHeightEnabled && binding.defaultHeightToggle.isChecked()) {
                    AppUtils.setDefaultHeight(context, true, Float.parseFloat(binding.heightInput.getText().toString()));
                    defaultHeights = AppUtils.getDefaultHeights(context);
                    binding.defaultHeightText.setText(String.format(getString(
                            R.string.pt_print_set_default_height), binding.heightInput.getText().toString()));
                }
                // The copy field is clamped and rewritten here too, since its own watcher never
                // rewrites the text.
                updateCopyCount(true);
                binding.copyCountInput.clearFocus();
            }
        });
    }

    /**
     * Clearing the holder fields after onBackPressed means the next visit starts without the
     * default-height option and without an earlier preview.
     */
    private void onBackClick(Object o) throws Exception {
        onBackPressed();
        PrintBitmapHolder.isDefaultHeightEnabled = false;
        PrintBitmapHolder.previewBitmap = null;
    }

    private void onNumtvClick(Object o) throws Exception {
    }

    private void onSubtractClick(Object o) throws Exception {
        --copies;
        updateCopyCount(true);
    }

    private void onAddClick(Object o) throws Exception {
        ++copies;
        updateCopyCount(true);
    }

    private void onPrintClick(Object o) throws Exception {
        try {
            int density = binding.densitySeekBar.getProgress();

            // Copies are re-read from the field and clamped before being stored, so printCount
            // stays within the current limit.
            copies = Integer.parseInt(this.binding.copyCountInput.getText().toString());
            updateCopyCount(true);

            Intent intent = new Intent(activity, PrinterShowPrintPicActivity.class);

            // Reverses the height conversion: "9.6" × 8 dots per mm × 10 = 768, minus headOffset.
            // A field that fails to parse lands in the catch, which shows the warning toast
            // instead of printing.
            PrintBitmapHolder.maxPrintHeight = (int) (Float.parseFloat(binding.heightInput.getText().toString()) * PrintBitmapHolder.getDotsPerMm() * 10) - headOffset;
            PrintBitmapHolder.printDensity = density;
            PrintBitmapHolder.printCount = copies;
            PrintBitmapHolder.bitmap = previewBitmap;

            activity.startActivity(intent);
            this.finish();
        } catch (Exception e) {
            getPresenter().showToast("请检查输入是否有误！", ToastDialog.Type.WARN);
        }
    }

    /**
     * Switching on saves the field value, or the maximum when the field is empty, as the default
     * and displays it. Switching off resets the field to the maximum and stores the off state
     * along with the earlier stored height.
     */
    private void onDefaultHeightToggled(boolean isChecked) {
        if (isChecked) {
            String currentHeight = binding.heightInput.getText().toString();
            if (TextUtils.isEmpty(currentHeight)) {
                currentHeight = String.format(Locale.ENGLISH, "%.1f", maxHeight / 10);
                binding.heightInput.setText(currentHeight);
            }
            String defaultHeightText = String.format(getString(
                    R.string.pt_print_set_default_height), currentHeight);
            binding.defaultHeightText.setText(defaultHeightText);
            AppUtils.setDefaultHeight(context, true, Float.parseFloat(currentHeight));
        } else {
            String maxHeightText = String.format(Locale.ENGLISH, "%.1f", maxHeight / 10);
            binding.heightInput.setText(maxHeightText);
            AppUtils.setDefaultHeight(context, false, defaultHeights[1]);
        }
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public PrinterPrintSetBinding createBinding() {
        return PrinterPrintSetBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        printWidth = PrintBitmapHolder.defaultPrintWidth;
        binding.copyCountInput.setCursorVisible(false);
        binding.copyCountInput.setOnFocusChangeListener(this);
        if (PrintBitmapHolder.isDefaultHeightEnabled) {
            binding.densityLayout.setVisibility(View.VISIBLE);
            defaultHeights = AppUtils.getDefaultHeights(context);
            // The toggle is set before updateHeightDisplay runs, because that method reads the
            // checked state to choose the starting height.
            binding.defaultHeightToggle.setChecked(defaultHeights[0] == 1);
            binding.defaultHeightText.setText(String.format(getString(
                    R.string.pt_print_set_default_height), String.valueOf(defaultHeights[1])));
        }

        // For model "9510" outside label-only mode, a notice offers to continue or leave; only the
        // negative button closes the screen.
        if (!PrintBitmapHolder.isLabelOnly && !TextUtils.isEmpty(PrintBitmapHolder.printerModel) && "9510".equals(PrintBitmapHolder.printerModel)) {
            new CommonDialog.CommonDialogBuilder(this)
                    .setTitle(getString(R.string.permission_disagree_title))
                    .setMessage(getString(R.string.dialog_support_pt_label_only))
                    .setPositiveButton(getString(R.string.dialog_support_pt_label_only_ok))
                    .setNegativeButton(getString(R.string.dialog_support_pt_label_only_cancel))
                    .setCancelable(true)
                    .setButtonListener(new CommonDialog.ButtonListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {

                        }

                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            finish();
                        }
                    }).show();
        }
        updateHeightDisplay();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The cursor shows only while the view with id printer_show_print_set_num_tv has focus.
        this.binding.copyCountInput.setCursorVisible(view.getId() == R.id.printer_show_print_set_num_tv && hasFocus);
    }
}
