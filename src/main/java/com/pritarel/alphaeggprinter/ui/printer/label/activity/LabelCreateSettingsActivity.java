/*
 * Drives the settings screen shown before a label is edited. It sets the label name, device type,
 * paper kind (gap or continuous), width and height in millimetres, gap interval and print
 * rotation. Start-up values come from the launching intent, or from the saved argument bundle when
 * the activity is recreated. On gap paper, sizes are picked from fixed per-width tables; on
 * continuous paper they are typed in and clamped when focus leaves the field. Pressing done either
 * opens the editor directly or first waits for a printer check that is reported back through
 * event-bus string events. Then it forwards the chosen settings to the label editor, or returns
 * them to the caller.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.Constant.LabelPaperGapInterval;
import com.pritarel.alphaeggprinter.ui.Constant.LabelPaperType;
import com.pritarel.alphaeggprinter.ui.Constant.LabelPrintRotate;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.util.DensityUtils;
import com.pritarel.alphaeggprinter.util.KeyboardHelper;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.LabelCreateSettingsBinding;

public class LabelCreateSettingsActivity extends BaseActivity<LabelCreateSettingsBinding> {
    /**
     * Widths offered by the size picker for the current device type. It is replaced whenever the
     * device changes.
     */
    private List<Integer> widthOptions;
    /**
     * Allowed heights per width, kept in insertion order. The first entry of each list is the
     * fallback height when the current one is not offered.
     */
    private Map<Integer, List<Integer>> heightsByWidth;
    private List<String> deviceTypes;
    /**
     * Device type to allowed widths. It is filled in initOptions and read by updateSizeInputs and
     * refreshDeviceView.
     */
    private Map<String, List<Integer>> widthsByDeviceType = new LinkedHashMap<>();

    private OptionsPickerView devicePicker;
    private OptionsPickerView sizePicker;
    private String deviceType = "TY";

    /**
     * Values from the launching bundle. They serve as the start sizes and as the hints shown when
     * a size field is left empty.
     */
    private int defaultWidth = 30;
    private int defaultHeight = 20;

    private int labelWidth = 30;
    private int labelHeight = 20;
    private LabelPaperType paperType = LabelPaperType.gap;
    private LabelPaperGapInterval paperGapInterval = LabelPaperGapInterval.gap9;
    private LabelPrintRotate printRotate = LabelPrintRotate.left;
    private boolean isCreateMode = true;
    /**
     * The extras this screen was started with. They are kept so onSaveInstanceState can hand the
     * same arguments back on recreation.
     */
    private Bundle argsBundle;

    /**
     * Set when done is pressed, so that a later Bluetooth-on event carries on with opening the
     * editor, and cleared once it does.
     */
    private boolean pendingPrint = false;

    private void updateSizeInputs(boolean gapPaper) {
        // Typing is allowed only on continuous paper. Gap paper takes its
        // sizes from the pickers instead.
        binding.widthEdit.setFocusableInTouchMode(!gapPaper);
        binding.heightEdit.setFocusableInTouchMode(!gapPaper);
        // The fields normally hold text such as "30mm", so the current values are only replaced
        // here when the field has text.
        if (!isTextEmpty(binding.widthEdit)) {
            labelWidth = Integer.parseInt(getTrimmedText(binding.widthEdit));
        }
        if (!isTextEmpty(binding.heightEdit)) {
            labelHeight = Integer.parseInt(getTrimmedText(binding.heightEdit));
        }
        if (gapPaper) {
            // On gap paper a width outside the device's list falls back to that list's first
            // entry. For example, on "TY" (widths [48]) a width of 30 becomes 48, and then a
            // height of 12, which 48 does not offer, becomes 20.
            if (widthsByDeviceType != null && !widthsByDeviceType.isEmpty() && widthsByDeviceType.containsKey(deviceType) && !widthsByDeviceType.get(deviceType).contains(labelWidth)) {
                labelWidth = widthsByDeviceType.get(deviceType).get(0);
            }
            if (heightsByWidth != null && !heightsByWidth.isEmpty() && heightsByWidth.containsKey(labelWidth) && !heightsByWidth.get(labelWidth).contains(labelHeight)) {
                labelHeight = heightsByWidth.get(labelWidth).get(0);
            }
        }
        binding.widthEdit.setText(String.format("%smm", labelWidth));
        binding.heightEdit.setText(String.format("%smm", labelHeight));
    }

    private void openEditOrReturn() {
        bleReceiveOk = false;
        // In create mode, if a device is already connected and its type differs from the type
        // picked here, it warns and stays on this screen.
        if (isCreateMode && !TextUtils.isEmpty(PrintBitmapHolder.connectedDeviceType) && !PrintBitmapHolder.selectedType.equals(PrintBitmapHolder.connectedDeviceType)) {
            getToastDialog().showMessage(getString(R.string.label_print_device_type_error), ToastDialog.Type.WARN);
            return;
        }

        Intent intent = new Intent(this, LabelEditActivity.class);
        intent.putExtra("label_create_device", deviceType);
        intent.putExtra("label_create_name", getTrimmedText(binding.nameEdit));
        intent.putExtra("label_create_width", labelWidth);
        intent.putExtra("label_create_height", labelHeight);
        intent.putExtra("label_create_paper_type", paperType);
        intent.putExtra("label_create_paper_gap_interval", paperGapInterval);
        intent.putExtra("label_create_rotate", printRotate);

        // Create mode starts the editor. Settings mode hands the same extras back as the result.
        // Either way the screen then closes.
        if (isCreateMode) {
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);

        }
        finish();
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    public void initData() {
        deviceTypes = new ArrayList<>();

        // initOptions must run first so that deviceTypes has an entry for get(0).
        initOptions();

        deviceType = deviceTypes.get(0);
        binding.deviceText.setText(deviceType);

        // The size fields start read-only. Typing is enabled only when continuous paper is chosen.
        PrintBitmapHolder.labelMode = true;
        binding.widthEdit.setFocusableInTouchMode(false);
        binding.heightEdit.setFocusableInTouchMode(false);
    }

    private void initOptions() {
        deviceTypes.add("TY");

        // label width (mm) -> heights (mm) offered for that width
        heightsByWidth = new LinkedHashMap<>();
        heightsByWidth.put(30, Arrays.asList(12, 20));
        heightsByWidth.put(40, Arrays.asList(20, 25, 30, 60));
        heightsByWidth.put(48, Arrays.asList(20, 30, 40, 60));
        heightsByWidth.put(50, Arrays.asList(20, 30, 40, 60));
        heightsByWidth.put(55, Arrays.asList(20, 30, 40, 60));

        // Only "TY" is listed, so only the first branch runs. It limits that type to width 48. Any
        // other type would get every width key in table order (30, 40, 48, 50, 55).
        for (int i = 0; i < deviceTypes.size(); i++) {
            if ("TY".equals(deviceTypes.get(i))) {
                widthsByDeviceType.put(deviceTypes.get(i), Collections.singletonList(48));
            } else {
                Integer[] widths = new Integer[heightsByWidth.size()];
                heightsByWidth.keySet().toArray(widths);
                widthsByDeviceType.put(deviceTypes.get(i), Arrays.asList(widths));
            }
        }
        // Reads the deviceType field as it stands before initData reassigns it, so this relies on
        // that value having a map entry.
        widthOptions = widthsByDeviceType.get(deviceType);
    }

    /**
     * Unlike updateSizeInputs, this only shows the current sizes and does not check them against
     * the picker tables.
     */
    private void applyPaperState(boolean gapPaper) {
        PrintBitmapHolder.selectedType = deviceType;
        binding.widthEdit.setFocusableInTouchMode(!gapPaper);
        binding.heightEdit.setFocusableInTouchMode(!gapPaper);
        binding.widthEdit.setText(String.format("%smm", labelWidth));
        binding.heightEdit.setText(String.format("%smm", labelHeight));
    }

    @Override
    @SuppressLint("CheckResult")
    public void bindListeners() {
        binding.backButton.setOnClickListener(this::onBackClick);
        throttleClicksById(R.id.tv_label_create_drafts).subscribe(this::onDraftsClick);
        binding.deviceText.setOnClickListener(this::onDeviceClick);
        binding.widthEdit.setOnClickListener(this::onWidthClick);
        binding.widthEdit.setOnFocusChangeListener(this::onWidthFocusChange);
        binding.heightEdit.setOnClickListener(this::onHeightClick);
        binding.heightEdit.setOnFocusChangeListener(this::onHeightFocusChange);
        // Hiding the keyboard clears focus from both size fields, which runs their focus-loss
        // handlers and so commits and clamps whatever was typed.
        KeyboardHelper.with(activity).setListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
            }

            @Override
            public void onKeyboardHidden() {
                if (binding.widthEdit != null) {
                    binding.widthEdit.clearFocus();
                    binding.heightEdit.clearFocus();
                }
            }
        });
        binding.paperTypeGroup.setOnCheckedChangeListener(this::onPaperTypeChanged);
        binding.gapIntervalGroup.setOnCheckedChangeListener(this::onGapIntervalChanged);
        binding.rotateGroup.setOnCheckedChangeListener(this::onRotateChanged);
        binding.doneButton.setOnClickListener(this::onPrintClick);
    }

    private void onBackClick(View v) {
        if (isCreateMode) {
            // Shared print state is reset only when leaving a fresh creation, not when backing out
            // of editing settings.
            PrintBitmapHolder.reset();
        }
        finish();
    }

    private void onDraftsClick(Object o) throws Exception {
        openActivity(LabelDraftsActivity.class);
    }

    private void onPrintClick(View v) {
        // Moving focus to the name field makes a focused size field lose focus first, so its typed
        // value is committed before the sizes are sent on.
        binding.nameEdit.requestFocus();
        pendingPrint = true;

        PrintBitmapHolder.labelMode = true;
        PrintBitmapHolder.selectedType = deviceType;

        // Gap paper needs a printer check first. Its result arrives as a CHECK_OK or CHECK_NG
        // event, which decides what happens next. Continuous paper goes straight on.
        if (paperType == LabelPaperType.gap) {
            startPrintCheckOnce(7000L);
        } else {
            openEditOrReturn();
        }
    }

    private void onDeviceClick(View v) {
        showDevicePicker();
    }

    private void onWidthClick(View v) {
        // Continuous paper is typed in, so a click opens no picker.
        if (paperType == LabelPaperType.continuous) return;
        showSizePicker(true);
    }

    private void onWidthFocusChange(View v, boolean hasFocus) {
        // Gaining focus empties the field and its hint so a plain number can be typed.
        if (hasFocus) {
            showKeyboard(v, context);
            binding.widthEdit.setText(null);
            binding.widthEdit.setHint(null);
        } else {
            // Leaving the field empty keeps the previous labelWidth and only shows the default as
            // a hint.
            if (isTextEmpty(binding.widthEdit)) {
                binding.widthEdit.setHint(String.format("%smm", defaultWidth));
            } else {
                labelWidth = Integer.parseInt(getTrimmedText(binding.widthEdit));
                // Values of 10 or less, and values over 57, become 57; for example 5 gives 57, 80
                // gives 57 and 40 stays 40. For "9510", anything of 200 or more becomes 200.
                if (labelWidth <= 10) labelWidth = 57;
                if ("9510".equals(deviceType) && labelWidth >= 200) {
                    labelWidth = 200;
                } else if (labelWidth > 57) {
                    labelWidth = 57;
                }
                binding.widthEdit.setText(String.format("%smm", labelWidth));
            }
        }
    }

    private void onHeightClick(View v) {
        if (paperType == LabelPaperType.continuous) return;
        showSizePicker(false);
    }

    private void onHeightFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showKeyboard(v, context);
            binding.heightEdit.setText(null);
            binding.heightEdit.setHint(null);
        } else {
            if (isTextEmpty(binding.heightEdit)) {
                binding.heightEdit.setHint(String.format("%smm", defaultHeight));
            } else {
                labelHeight = Integer.parseInt(getTrimmedText(binding.heightEdit));
                // Device "9510" always gets a 12 mm height. Otherwise non-positive values become
                // the default height and values above 480 are capped at 480; for example 600
                // becomes 480.
                if ("9510".equals(deviceType)) labelHeight = 12;
                if (labelHeight <= 0) labelHeight = defaultHeight;
                if (labelHeight > 480) labelHeight = 480;
                binding.heightEdit.setText(String.format("%smm", labelHeight));
            }
        }
    }

    private void onPaperTypeChanged(RadioGroup group, int checkedId) {
        hideSoftKeyboard();
        // Any id other than the gap button counts as continuous paper. RadioGroup.check calls in
        // readArguments and refreshDeviceView also reach this handler when they change the
        // selection.
        boolean gapPaper = checkedId == R.id.rb_label_create_paper_type_gap;
        paperType = gapPaper ? LabelPaperType.gap : LabelPaperType.continuous;
        updateSizeInputs(gapPaper);
    }

    private void onGapIntervalChanged(RadioGroup group, int checkedId) {
        // The three buttons map in order to gap2, gap9 and gap10. Any other id leaves the interval
        // unchanged.
        switch (checkedId) {
            case R.id.rb_label_create_paper_type_gap1:
                paperGapInterval = LabelPaperGapInterval.gap2;
                break;
            case R.id.rb_label_create_paper_type_gap2:
                paperGapInterval = LabelPaperGapInterval.gap9;
                break;
            case R.id.rb_label_create_paper_type_gap3:
                paperGapInterval = LabelPaperGapInterval.gap10;
                break;
        }
    }

    private void onRotateChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rg_label_create_rotate_no:
                printRotate = LabelPrintRotate.no;
                break;
            case R.id.rg_label_create_rotate_left:
                printRotate = LabelPrintRotate.left;
                break;
            case R.id.rg_label_create_rotate_btm:
                printRotate = LabelPrintRotate.btm;
                break;
            case R.id.rg_label_create_rotate_right:
                printRotate = LabelPrintRotate.right;
                break;
        }
    }

    @Override
    public LabelCreateSettingsBinding createBinding() {
        return LabelCreateSettingsBinding.inflate(getLayoutInflater());
    }

    @Override
    public void readArguments(Bundle bundle) {
        // On recreation it reads the bundle that onSaveInstanceState stored, so the original start
        // arguments are restored rather than later edits.
        if (firstCreate) {
            argsBundle = getIntent().getExtras();
        } else {
            argsBundle = bundle.getBundle("bundle");
        }
        // If the flag is missing, the screen defaults to create mode.
        isCreateMode = argsBundle.getBoolean("label_create_or_settins", true);
        binding.titleText.setText(isCreateMode ? getString(R.string.label_create_settings_title) : getString(R.string.label_create_settings_title_set));

        deviceType = argsBundle.getString("label_create_device", deviceType);
        binding.deviceText.setText(deviceType);

        // A missing name falls back to the title text. Only an explicitly empty name leaves the
        // field blank with a hint.
        String labelInfo = argsBundle.getString("label_create_name", getString(R.string.label_create_settings_title));
        if (TextUtils.isEmpty(labelInfo)) {
            binding.nameEdit.setHint(getString(R.string.label_create_settings_label_name));
        } else {
            binding.nameEdit.setText(labelInfo);
        }

        findViewById(R.id.tv_label_create_drafts).setVisibility(isCreateMode ? View.VISIBLE : View.GONE);
        defaultWidth = argsBundle.getInt("label_create_width", defaultWidth);
        defaultHeight = argsBundle.getInt("label_create_height", defaultHeight);
        labelWidth = defaultWidth;
        labelHeight = defaultHeight;

        // Device "9510" overrides the passed height with 12 mm, as the height handlers also do.
        if ("9510".equals(deviceType)) {
            labelHeight = 12;
        }
        paperType = (LabelPaperType) argsBundle.get("label_create_paper_type");
        paperGapInterval = (LabelPaperGapInterval) argsBundle.get("label_create_paper_gap_interval");
        if (paperGapInterval == null) {
            paperGapInterval = LabelPaperGapInterval.gap9;
        }
        // A missing paper type casts to null and is treated as continuous paper.
        boolean gapPaper = paperType == LabelPaperType.gap;
        binding.paperTypeGroup.check(gapPaper ? R.id.rb_label_create_paper_type_gap : R.id.rb_label_create_paper_type_continuous);
        // Runs after the radio check so that the displayed sizes end up as the values read from
        // the bundle.
        applyPaperState(gapPaper);

        // This is the reverse of onGapIntervalChanged: each interval selects the button that maps
        // back to it.
        switch (paperGapInterval) {
            case gap2:
                binding.gapIntervalGroup.check(R.id.rb_label_create_paper_type_gap1);
                break;
            case gap9:
                binding.gapIntervalGroup.check(R.id.rb_label_create_paper_type_gap2);
                break;
            case gap10:
                binding.gapIntervalGroup.check(R.id.rb_label_create_paper_type_gap3);
                break;
        }

        // A missing rotation defaults to left, which matches the field's initial value.
        printRotate = (LabelPrintRotate) argsBundle.get("label_create_rotate");
        if (printRotate == null) {
            printRotate = LabelPrintRotate.left;
        }
        switch (printRotate) {
            case no:
                binding.rotateGroup.check(R.id.rg_label_create_rotate_no);
                break;
            case left:
                binding.rotateGroup.check(R.id.rg_label_create_rotate_left);
                break;
            case btm:
                binding.rotateGroup.check(R.id.rg_label_create_rotate_btm);
                break;
            case right:
                binding.rotateGroup.check(R.id.rg_label_create_rotate_right);
                break;
        }

        binding.doneButton.setText(getString(isCreateMode ? R.string.label_create_settings_done1 : R.string.label_create_settings_done2));
    }

    private void showDevicePicker() {
        if (BaseActivity.isListEmpty(deviceTypes)) return;
        hideSoftKeyboard();
        // Pre-selects the current device's position. The chosen index is resolved in
        // onDeviceSelected.
        devicePicker = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            onDeviceSelected(options1, options2, options3, v);
        }).setSelectOptions(deviceTypes.indexOf(deviceType)).isDialog(true).setTitleText(getString(R.string.label_create_settings_device_type)).setLineSpacingMultiplier(3.0F).build();
        Dialog dialog = devicePicker.getDialog();
        if (dialog != null) {
            // The dialog content is anchored to the bottom at full width and slides in over a
            // light dim.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            devicePicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }
        devicePicker.setPicker(deviceTypes);
        devicePicker.show();
    }

    private void showSizePicker(boolean isWidth) {
        // Only gap paper with a non-empty width list gets a picker.
        if (BaseActivity.isListEmpty(widthOptions) || paperType != LabelPaperType.gap)
            return;
        hideSoftKeyboard();

        OptionsPickerBuilder builder = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            onSizeSelected(isWidth, options1, options2, options3, v);
        });
        // The start row is the current width's index in widthOptions, or the current height's
        // index in the height list for the current width.
        sizePicker = builder.setSelectOptions(isWidth ? widthOptions.indexOf(labelWidth) : heightsByWidth.get(labelWidth).indexOf(labelHeight)).isDialog(true).setTitleText(getString(isWidth ? R.string.label_create_settings_label_with : R.string.label_create_settings_label_height)).setLineSpacingMultiplier(3.0F).setLabels(" mm", "", "").build();
        Dialog dialog = sizePicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 200.0F), Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            sizePicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }
        // Heights come from the current width's table entry, except that "9510" is offered only
        // 12.
        sizePicker.setPicker(isWidth ? widthOptions : "9510".equals(deviceType) ? Arrays.asList(12) : heightsByWidth.get(labelWidth));
        sizePicker.show();
    }

    private void onDeviceSelected(int options1, int options2, int options3, View v) {
        deviceType = deviceTypes.get(options1);
        refreshDeviceView();
    }

    private void onSizeSelected(boolean isWidth, int options1, int options2, int options3, View v) {
        if (isWidth) {
            // A new width resets the height to the first entry for that width; for example,
            // choosing 40 gives height 20. When a height is picked, options1 indexes the list of
            // the current width.
            labelWidth = widthOptions.get(options1);
            binding.widthEdit.setText(String.format("%smm", widthOptions.get(options1)));
        }
        // a new width resets the height to the first one offered for it
        labelHeight = heightsByWidth.get(labelWidth).get(isWidth ? 0 : options1);
        binding.heightEdit.setText(String.format("%smm", labelHeight));
    }

    private void refreshDeviceView() {
        binding.deviceText.setText(deviceType);
        // "TY" switches to gap paper and any other type to continuous paper. The sizes are then
        // refit or unlocked to match.
        if ("TY".equals(deviceType)) {
            binding.paperTypeGroup.check(R.id.rb_label_create_paper_type_gap);
            updateSizeInputs(true);
        } else {
            binding.paperTypeGroup.check(R.id.rb_label_create_paper_type_continuous);
            updateSizeInputs(false);
        }
        // This is updated after updateSizeInputs, which reads widthsByDeviceType directly and so
        // does not need it.
        widthOptions = widthsByDeviceType.get(deviceType);
        PrintBitmapHolder.selectedType = deviceType;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event) {
        super.onEventMainThread(event);
        // event[0] names the event. Check results are ignored when another activity with a known
        // name is on top.
        if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(event[0])) {
            String activityName = TopActivityHolder.getInstance().getActivityName();
            if (!TextUtils.isEmpty(activityName) && !tag.equals(activityName)) return;
            // Marks the pending check as answered for the shared print-check logic.
            printCheckResponded = true;
            // A passed check on gap paper in create mode connects to the printer first, and opens
            // the editor once connected.
            if (paperType == LabelPaperType.gap && isCreateMode) {
                connectPrinter(true, this::openEditOrReturn, null);
            } else {
                openEditOrReturn();
            }
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(event[0])) {
            String activityName = TopActivityHolder.getInstance().getActivityName();
            if (!TextUtils.isEmpty(activityName) && !tag.equals(activityName)) return;
            printCheckResponded = true;
            // A failed check on gap paper in create mode shows the scan tips instead of
            // continuing. In other cases the flow proceeds anyway.
            if (paperType == LabelPaperType.gap && isCreateMode) {
                showScanTipsDialog();
            } else {
                openEditOrReturn();
            }
        } else if ("Constant.BT_STATE_ON".equals(event[0])) {
            // This acts only when a print is pending and auto-connect applies. Clearing both flags
            // makes it fire once per done press.
            if (bleReceiveOk && PrintBitmapHolder.autoConnect && pendingPrint) {
                bleReceiveOk = false;
                pendingPrint = false;
                if (paperType == LabelPaperType.gap && isCreateMode) {
                    connectPrinter(true, this::openEditOrReturn, null);
                } else {
                    openEditOrReturn();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the start arguments under the key that readArguments looks for on recreation.
        outState.putBundle("bundle", argsBundle);
        super.onSaveInstanceState(outState);
    }

    private void showScanTipsDialog() {
        new CommonDialog.CommonDialogBuilder(activity).setTitle(R.string.message_dialog_title).setMessage(getString(R.string.message_dialog_scan_tips_msg)).setConfirmText(getString(R.string.message_dialog_scan_tips_confirm)).setCancelText(getString(R.string.message_dialog_scan_tips_cancel)).setCancelable(true).setButtonListener(new CommonDialog.ButtonListener() {
            @Override
            public void onConfirm(Dialog d) {
                // Confirming starts a printer connection with no follow-up action, so the user has
                // to press done again. Cancelling does nothing.
                connectPrinter(false, null, null);
            }

            @Override
            public void onCancel(Dialog d) {
            }
        }).show();
    }
}
