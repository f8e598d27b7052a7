/*
 * Shows one saved label draft and lets the user delete, edit or print it. initData reads the label
 * settings from the intent extras, or from the saved bundle after recreation, and shows them. It
 * then calls applyPrintSettings to copy them into the static PrintBitmapHolder, and loads the
 * stored preview image from the database. Print copies the preview and flags into
 * PrintBitmapHolder and starts a print check. The check's reply arrives as an OK or NG event and
 * opens print settings, a printer connection step or the connect screen. Leaving with back clears
 * PrintBitmapHolder.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.LabelDraftInfoTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.PrinterDraftDetailBinding;

public class PrinterDraftDetailActivity extends BaseActivity<PrinterDraftDetailBinding> {
    /**
     * This holds the extras currently in use. They are saved in onSaveInstanceState and read back
     * in initData when the screen is recreated.
     */
    private Bundle extras;
    private LabelDraftInfoTable draft;
    /**
     * The default of -1 stays when the extras carry no draft id. The database query then uses
     * "-1".
     */
    private long draftId = -1;

    private String labelName;
    private String deviceType;
    /**
     * This is the width as received. It is used for the size text and the 12mm test, while width
     * and height may be swapped by applyPrintSettings.
     */
    private int originalWidth;
    private int width, height;
    private Bitmap previewBitmap;
    private Constant.LabelPaperType paperType;
    private Constant.LabelPaperGapInterval gapInterval;
    private Constant.LabelPrintRotate rotate;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event) {
        super.onEventMainThread(event);
        switch (event[0]) {
            case LabelDraftsActivity.EVENT_DRAFT_UPDATE:
                // Only the draft and the preview are reloaded. The name, size, device and paper
                // texts set in initData stay as they were.
                draft = DrawTableDao2.queryDraft(event[1]);
                if (draft != null && draft.getImg() != null) {
                    previewBitmap = BitmapUtils.decodeBitmap(draft.getImg());
                    binding.ivPreview.setImageBitmap(previewBitmap);
                }
                break;
            case "VSON_BLE_DO_PRINT_CHECK_OK": {
                String activityClassName = TopActivityHolder
                        .getInstance()
                        .getActivityName();
                // Print check replies are shared by all screens. They are handled only when the
                // top activity name is empty or equals this screen's tag, so other open screens ignore
                // them.
                if (!TextUtils.isEmpty(activityClassName) && !this.tag.equals(activityClassName)) {
                    return;
                }
                // The check is marked as answered before the result is handled.
                printCheckResponded = true;
                if (PrintBitmapHolder.bitmap == null) {
                    activity.showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                } else if (PrintBitmapHolder.paperType == Constant.LabelPaperType.gap) { // 标签纸
                    bleReceiveOk = false;
                    connectPrinter(true, () -> openPrintSettings(), null);
                } else {
                    openActivity(PrinterPrintSetActivity.class);
                }
            }
            break;
            case "VSON_BLE_DO_PRINT_CHECK_NG": {
                String activityClassName = TopActivityHolder
                        .getInstance()
                        .getActivityName();
                if (!TextUtils.isEmpty(activityClassName) && !this.tag.equals(activityClassName)) {
                    return;
                }
                printCheckResponded = true;
                if (PrintBitmapHolder.bitmap == null) {
                    activity.showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                } else {
                    // A failed check with an image present sends the user to pick or connect a
                    // printer.
                    activity.startActivity(new Intent(activity, ConnectPrinterActivity.class));
                }
            }
            break;
        }
    }

    @Override
    public PrinterDraftDetailBinding createBinding() {
        return PrinterDraftDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected boolean useLightStatusBar() {
        return false;
    }

    @Override
    public void initView() {

    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        // Delete posts the delete event first, so the draft list drops its row. It then removes
        // the draft from the database and leaves through onBackPressed, which also clears
        // PrintBitmapHolder.
        throttleClicksById(R.id.ll_label_draft_bottom_delete).subscribe(v -> {
            new CommonDialog.CommonDialogBuilder(this)
                    .setTitle("")
                    .setMessage(R.string.delete_draft)
                    .setConfirmText(getString(R.string.confirm))
                    .setCancelText(getString(R.string.cancel))
                    .setCancelable(true)
                    .setButtonListener(new CommonDialog.ButtonListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            EventBus.getDefault().post(new String[]{LabelDraftsActivity.EVENT_DRAFT_DELETE, String.valueOf(draftId)});
                            DrawTableDao2.deleteById(draft.id);
                            DrawTableDao2.delete(draft);
                            getPresenter().showSuccessToast(getString(R.string.delete_success));
                            onBackPressed();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    })
                    .show();
        });
        throttleClicksById(R.id.ll_label_draft_bottom_edit).subscribe(v -> {
            Intent intent = new Intent(activity, LabelEditActivity.class);
            // The extras this screen received are passed on unchanged, draft id included, so the
            // editor opens the same draft.
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        });
        throttleClicksById(R.id.ll_label_draft_bottom_print).subscribe(v -> {
            // Without a stored preview image, print does nothing.
            if (previewBitmap == null) {
                return;
            }
            // Printing is blocked only when both device types are known, they differ, and the
            // connected type is not "9512". For example, label "9510" on connected "9520" shows
            // the warning, while connected "9512" or an empty type on either side lets it through.
            if (!TextUtils.isEmpty(PrintBitmapHolder.labelDeviceType) &&
                    !TextUtils.isEmpty(PrintBitmapHolder.connectedDeviceType) && !PrintBitmapHolder.connectedDeviceType.equals
                    (PrintBitmapHolder.labelDeviceType)
                    && !PrintBitmapHolder.connectedDeviceType.equals("9512")) {
                getPresenter().showToast(getString(R.string.label_print_device_type_error),
                        ToastDialog.Type.WARN);
                return;
            } else {
                PrintBitmapHolder.isLabel = true;
            }
            PrintBitmapHolder.labelSizeSet = true;
            // The holder takes the preview as the image to print, along with the draft's SN flag.
            // startPrintCheck then leads to the OK or NG event handled above.
            PrintBitmapHolder.snView = draft.isSNView();
            PrintBitmapHolder.bitmap = previewBitmap;
            startPrintCheck();
        });
    }

    private void openPrintSettings() {
        openActivity(PrinterPrintSetActivity.class);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On first creation the extras come from the intent. After recreation they come from the
        // bundle saved by onSaveInstanceState.
        if (firstCreate) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState.getBundle("bundle");
        }
        // Missing keys fall back as follows: the name becomes the default title, the device
        // becomes "", width and height become 0, and the id stays -1.
        labelName = extras.getString("label_create_name",
                getString(R.string.label_create_settings_title));
        deviceType = extras.getString("label_create_device", "");
        originalWidth = width = extras.getInt("label_create_width");
        height = extras.getInt("label_create_height");
        draftId = extras.getLong("label_edit_draft_id", draftId);
        paperType = (Constant.LabelPaperType) extras.get("label_create_paper_type");
        gapInterval = (Constant.LabelPaperGapInterval) extras.get("label_create_paper_gap_interval");
        rotate = (Constant.LabelPrintRotate) extras.get("label_create_rotate");
        binding.tvName.setText(labelName);
        // The size uses the width as received. A 12×40 label reads "12×40mm" even when the stored
        // sizes are swapped below.
        binding.tvSize.setText(String.format("%s×%smm", originalWidth, height));
        binding.tvDevice.setText(deviceType);
        // Any paper type other than continuous, null included, shows the gap text.
        binding.tvPaperType.setText(getString(paperType == Constant.LabelPaperType.continuous ?
                R.string.label_create_paper_type_continuous : R.string.label_create_paper_type_gap));
        // The settings go into PrintBitmapHolder before the draft is loaded, so they are in place
        // before print can be pressed.
        applyPrintSettings();
        draft = DrawTableDao2.queryDraft(String.valueOf(draftId));
        // If no draft is found or it has no image, previewBitmap stays null and the print button
        // does nothing.
        if (draft != null && draft.getImg() != null) {
            previewBitmap = BitmapUtils.decodeBitmap(draft.getImg());
            binding.ivPreview.setImageBitmap(previewBitmap);
        }
    }

    /**
     * This method changes the width and height fields in place. It is called once, from initData.
     */
    private void applyPrintSettings() {
        if (gapInterval == null) {
            // A missing gap interval defaults to gap9, which gives a labelGap of 8.5.
            gapInterval = Constant.LabelPaperGapInterval.gap9;
        }
        PrintBitmapHolder.labelDeviceType = deviceType;
        switch (gapInterval) {
            case gap2:
                PrintBitmapHolder.labelGap = 2.0f;
                break;
            case gap9:
                PrintBitmapHolder.labelGap = 8.5f;
                break;
            case gap10:
                PrintBitmapHolder.labelGap = 10.0f;
                break;
        }
        // Both holder paper fields get the same value. Only gap stays gap, and null or continuous
        // becomes continuous.
        PrintBitmapHolder.paperType = PrintBitmapHolder.labelPaperType = (paperType == Constant.LabelPaperType.gap) ? Constant.LabelPaperType.gap : Constant.LabelPaperType.continuous;
        PrintBitmapHolder.is9510 = "9510".equals(PrintBitmapHolder.labelDeviceType);
        // 9510和9520在标签宽度为12mm时，需要对宽高进行调换
        if (("9510".equals(PrintBitmapHolder.labelDeviceType) || "9520".equals(PrintBitmapHolder.labelDeviceType)) && originalWidth == 12) {
            int temp = width;
            width = height;
            height = temp;
        }
        // For 9510 the sizes are exchanged again when stored. A 12×40 label therefore becomes
        // labelWidth 12 and labelHeight 40 on a 9510, but labelWidth 40 and labelHeight 12 on a
        // 9520.
        if (PrintBitmapHolder.is9510) {
            PrintBitmapHolder.labelWidth = height;
            PrintBitmapHolder.labelHeight = width;
        } else {
            PrintBitmapHolder.labelWidth = width;
            PrintBitmapHolder.labelHeight = height;
        }
        // labelSizeSet marks the label size in PrintBitmapHolder as filled in.
        PrintBitmapHolder.labelSizeSet = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Shared print state is cleared on each back press, so the next screen does not print this
        // draft's settings.
        PrintBitmapHolder.clear();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // This bundle is read back in initData when firstCreate is false.
        outState.putBundle("bundle", extras);
        super.onSaveInstanceState(outState);
    }
}
