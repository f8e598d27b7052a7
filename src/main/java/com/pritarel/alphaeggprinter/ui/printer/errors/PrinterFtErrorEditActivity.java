/*
 * Gets one picture into a screen for an error entry and sends it on to printing. The picture comes
 * from the gallery or camera and passes through a crop screen, or arrives as a sticky Bitmap
 * event. Each picture becomes a 576-pixel-wide printBitmap and a screen-wide previewBitmap. A
 * popup lets the user rotate the preview and snapshot it for printing. A print check through
 * doPrintCheck answers with String[] events, and those events put the chosen bitmap in
 * PrintBitmapHolder and open either the print settings or the printer connection screen.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.edit.CtbgTuYaActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.ImagePickerHelper;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImage;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.ActivityPrinterFtErrorEditBinding;

public class PrinterFtErrorEditActivity extends BaseActivity<ActivityPrinterFtErrorEditBinding> {
    /**
     * When true, the next Bitmap delivery is taken as a new picture. It is set from the intent,
     * from saved state or after a crop result, and cleared once that picture is used.
     */
    private boolean cropEditAdd = false;
    /**
     * Chooses the gallery (true) over the camera when the screen starts.
     */
    private boolean doPickPic = false;
    /**
     * Marks snapshotBitmap as the picture to print on the next print-check answer; cleared once it
     * is used.
     */
    private boolean pendingSnapshot = false;
    /**
     * Makes the Bitmap subscriber drop exactly one delivery.
     */
    private boolean skipBitmapEvent = false;
    /**
     * Makes the next Bitmap delivery count as the edited picture from the doodle screen.
     */
    private boolean tuyaPicReady = false;

    /**
     * Picture 576 pixels wide that is handed to PrintBitmapHolder.
     */
    private Bitmap printBitmap;
    /**
     * Copy scaled to the screen width, shown in the page and in the popup.
     */
    private Bitmap previewBitmap;
    /**
     * Rotated copy made from the popup; used only while pendingSnapshot is set.
     */
    private Bitmap snapshotBitmap;
    /**
     * Null whenever the popup is not showing.
     */
    private PopupWindow imagePopup;
    private View popupView;

    /**
     * When a String[] event carries this action, the screen closes.
     */
    public static final String DO_ADD_ERROR_ENTITY_ACTION = "com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorEditActivity.DO_ADD_ERROR_ENTITY";


    private void launchCtbgTuYaEdit() {
        context.startActivity(new Intent(context, CtbgTuYaActivity.class));
        if (printBitmap != null) {
            // The Bitmap subscriber below would otherwise take this screen's own post as a new
            // picture; the flag makes it drop that delivery.
            skipBitmapEvent = true;
            // The bitmap is posted sticky after the delay, so the started screen gets it even when
            // it subscribes later. Nothing is posted when no image exists yet.
            getOrCreateMessageHandler().postDelayed(this::postPrintBitmapAfterCtbg, 50L);
        }
    }

    private void postPrintBitmapAfterCtbg() {
        EventBus.getDefault().postSticky(printBitmap);
    }

    private void launchErrorUpdateSelect() {
        Intent intent = new Intent(activity, PrinterFtErrorUpdateSelectSubActivity.class);
        // The entry text typed so far goes along under "errorMoreContent".
        intent.putExtra("errorMoreContent", binding.printerErrorEditContent.getText().toString());
        activity.startActivity(intent);

        // As in launchCtbgTuYaEdit: posted sticky, and only when an image exists.
        if (printBitmap != null) {
            skipBitmapEvent = true;
            getOrCreateMessageHandler().postDelayed(this::postPrintBitmapAfterSelect, 100L);
        }
    }

    private void postPrintBitmapAfterSelect() {
        EventBus.getDefault().postSticky(printBitmap);
    }

    private void showPreviewBitmap() {
        binding.printerErrorEditImg.setImageBitmap(previewBitmap);
    }

    /**
     * Starts a print check by itself, 200 ms after a new picture is shown.
     */
    private void refreshAfterScale() {
        doPrintCheck();
    }

    /**
     * Shows previewBitmap, which the doodle path has just replaced with its copy.
     */
    private void showSnapshotBitmap() {
        binding.printerErrorEditImg.setImageBitmap(previewBitmap);
    }


    @Override
    public void initViews() {
    }

    @SuppressLint("CheckResult")
    @Override
    public void initListeners() {
        clicks(R.id.printer_error_edit_rgs_f1).subscribe(o -> launchCtbgTuYaEdit());

        clicks(R.id.printer_error_edit_rgs_f2).subscribe(o -> launchErrorUpdateSelect());

        clicks(R.id.printer_error_edit_img).subscribe(o -> popSelectDialog(binding.printerErrorEditImg));
    }

    @Override
    public ActivityPrinterFtErrorEditBinding createBinding() {
        return ActivityPrinterFtErrorEditBinding.inflate(getLayoutInflater());
    }


    @Override
    public void onTitleBarBackClick(TitleBar titleBar) {
        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.showDialog("",
                getString(R.string.pt_ft_error_no_save_quit),
                getString(R.string.string_ok),
                v -> {
                    onBackPressed();
                    dialogHelper.dismissDialogs();
                },
                getString(R.string.string_cancel),
                v -> dialogHelper.dismissDialogs(),
                Boolean.FALSE);
    }

    @Override
    public void onTitleBarRightClick(TitleBar titleBar) {
        doPrintCheck();
    }

    @Override
    public void parseIntentOrState(Bundle savedInstanceState) {
        // On a first start the flags come from the intent; after a recreate they come from the
        // keys written in onSaveInstanceState.
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                doPickPic = intent.getBooleanExtra("doPickPic", false);
                cropEditAdd = intent.getBooleanExtra("PT_CROP_EDIT_ADD", false);
            }
        } else {
            doPickPic = savedInstanceState.getBoolean("doPickPic", false);
            cropEditAdd = savedInstanceState.getBoolean("doCropEditAdd", false);
        }


        // The gallery takes priority over the camera. When cropEditAdd is set, nothing is launched and the
        // image arrives later as a Bitmap event.
        if (doPickPic) {
            new ImagePickerHelper(this).startPickerOrCamera(ImagePickerHelper.REQUEST_CODE_PICK);
        } else {
            if (!cropEditAdd) {
                new ImagePickerHelper(this).startPickerOrCamera(ImagePickerHelper.REQUEST_CODE_CAPTURE);
                return;
            }
        }
    }

    /**
     * Crop grid shows while touching, window starts 16% in from each edge, and output is
     * compressed at quality 90. The result comes back to onActivityResult.
     */
    private void startCrop(Uri source) {
        CropImage.activity(source).setGuidelines(CropImageView.Guidelines.ON_TOUCH).setCropShape(CropImageView.CropShape.RECTANGLE).setOutputCompressQuality(90).setInitialCropWindowPaddingRatio(0.16f).start(this, PrinterErrorImgCropActivity.class);
    }

    /**
     * The picked or taken photo goes to the crop screen; the cropped picture then takes the same
     * path as one handed over by the crop-edit screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or crop leaves the screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ImagePickerHelper.REQUEST_CODE_PICK || requestCode == ImagePickerHelper.REQUEST_CODE_CAPTURE) {
            Uri source = ImagePickerHelper.getResultUri(requestCode, data);
            if (source != null) {
                startCrop(source);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The cropped file is decoded from the result Uri's path; any missing part gives null
            // and nothing more happens.
            Bitmap cropped = result == null || result.getUri() == null ? null : BitmapFactory.decodeFile(result.getUri().getPath());
            if (cropped != null) {
                // Called directly rather than through the bus. The flag is set first so the
                // handler treats the bitmap as a new picture.
                cropEditAdd = true;
                onEventMainThread(cropped);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(String[] re) {
        // re[0] holds the action name.
        if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(re[0])) {
            String currentActivityName = TopActivityHolder.getInstance().getActivityName();
            // Answers count only while this screen is on top, or when no top name is known, so
            // another open screen's check does not start a print from here.
            if (TextUtils.isEmpty(currentActivityName) || tag.equals(currentActivityName)) {
                printCheckResponded = true;
                if (printBitmap == null) {
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                } else {
                    // Prefer the rotated snapshot taken from the preview popup, once
                    Bitmap bitmapToPrint = (snapshotBitmap != null && pendingSnapshot) ? snapshotBitmap : printBitmap;
                    // Clearing the flag makes the snapshot print only once; later checks use
                    // printBitmap until a new snapshot is taken. If the snapshot is null,
                    // printBitmap is used and the flag stays set.
                    if (snapshotBitmap != null && pendingSnapshot) {
                        pendingSnapshot = false;
                    }
                    PrintBitmapHolder.bitmap = bitmapToPrint;
                    PrintBitmapHolder.bitmapReady = true;
                    // On a positive check the bitmap goes to print settings. On a negative one,
                    // the branch below sends the same bitmap to printer connection.
                    openActivity(PrinterPrintSetActivity.class);
                }
            }
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(re[0])) {
            String currentActivityName = TopActivityHolder.getInstance().getActivityName();
            if (TextUtils.isEmpty(currentActivityName) || tag.equals(currentActivityName)) {
                printCheckResponded = true;
                if (printBitmap == null) {
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                } else {
                    Bitmap bitmapToPrint = (snapshotBitmap != null && pendingSnapshot) ? snapshotBitmap : printBitmap;
                    if (snapshotBitmap != null && pendingSnapshot) {
                        pendingSnapshot = false;
                    }
                    PrintBitmapHolder.bitmap = bitmapToPrint;
                    PrintBitmapHolder.bitmapReady = true;

                    openActivity(ConnectPrinterActivity.class);
                }
            }
        } else if (DO_ADD_ERROR_ENTITY_ACTION.equals(re[0])) {
            finish();
        } else if ("com.pritarel.alphaeggprinter.activity.Printer.erroredit.PrintTuYaActivity.READY_SEND_TUYA_PIC".equals(re[0])) {
            // The picture that follows as a Bitmap event is treated as the edited doodle.
            tuyaPicReady = true;
        }
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Keys match those read in parseIntentOrState; the crop flag is saved as "doCropEditAdd",
        // not under its intent name.
        outState.putBoolean("doPickPic", doPickPic);
        outState.putBoolean("doCropEditAdd", cropEditAdd);
        super.onSaveInstanceState(outState);
    }


    public void popSelectDialog(View v) {
        // The popup is built once per open. Every dismiss (the buttons, a tap, Back) nulls it
        // through onPopupDismissed, so the next open rebuilds it with the current previewBitmap.
        if (imagePopup == null) {
            popupView = LayoutInflater.from(context).inflate(R.layout.pop_error_update_show_img, null);
            imagePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            imagePopup.setContentView(popupView);

            PhotoView pvPop = popupView.findViewById(R.id.pv_error_update_show_pop);
            View ivRgs = popupView.findViewById(R.id.iv_error_update_show_pop_ror);
            View ivPrint = popupView.findViewById(R.id.iv_error_update_show_pop_print);
            View ivDismiss = popupView.findViewById(R.id.iv_error_update_show_pop_dismiss);

            // The popup holds the previewBitmap from the moment it is built.
            pvPop.setImageBitmap(previewBitmap);
            ivRgs.setOnClickListener(view -> {
                // Each tap turns the view a further 90 degrees.
                pvPop.setRotationBy(90);
            });

            ivPrint.setOnClickListener(view -> takeSnapshot(pvPop, view));

            ivDismiss.setOnClickListener(view -> dismissPopup(view));
            pvPop.setOnPhotoTapListener((view, x, y) -> onPhotoTapDismiss(view, x, y));
        }
        // Dims the screen behind the popup; onPopupDismissed sets it back to 1.
        BaseActivity.setWindowAlpha(activity, 0.6f);
        imagePopup.setOnDismissListener(() -> onPopupDismissed());
        imagePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        imagePopup.setTouchable(true);
        // Outside taps do not close the popup; it closes through its dismiss button, a photo tap
        // or Back.
        imagePopup.setOutsideTouchable(false);
        imagePopup.setFocusable(true);
        imagePopup.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    private void takeSnapshot(PhotoView pvPop, View view) {
        // A check runs only while printCheckStartTime is 0. It is set here, so further taps do
        // nothing until it is back at 0.
        if (printCheckStartTime == 0L) {
            printCheckStartTime = System.currentTimeMillis();
            // The shown bitmap is redrawn through the view's image matrix, so the popup's rotation
            // carries into the printed copy.
            snapshotBitmap = pvPop.getImageDrawable();
            if (snapshotBitmap != null) {
                snapshotBitmap = Bitmap.createBitmap(snapshotBitmap, 0, 0, snapshotBitmap.getWidth(), snapshotBitmap.getHeight(), pvPop.getImageMatrix(), false);
            }
            pendingSnapshot = true;
            doPrintCheck(3000L);
        }
    }

    private void dismissPopup(View view) {
        if (imagePopup != null) {
            imagePopup.dismiss();
            // onPopupDismissed, run by dismiss(), also nulls this and restores the window alpha.
            imagePopup = null;
        }
    }

    private void onPhotoTapDismiss(View view, float x, float y) {
        if (imagePopup != null) {
            imagePopup.dismiss();
            imagePopup = null;
        }
    }

    private void onPopupDismissed() {
        // Runs on every kind of dismiss, so the dimming is always undone.
        BaseActivity.setWindowAlpha(activity, 1f);
        imagePopup = null;
    }


    /**
     * The crop screen posts its picture sticky; MAIN_ORDERED delivers it after onCreate, once
     * cropEditAdd is read, when it is waiting at registration. It is taken off the bus once used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEventMainThread(Bitmap bitmap) {
        // Drops the echo of this screen's own sticky post and clears the flag for the next one.
        if (skipBitmapEvent) {
            skipBitmapEvent = false;
            return;
        }
        if (cropEditAdd) {
            // Removing the sticky event stops the same picture from being delivered again on a
            // later registration.
            EventBus.getDefault().removeStickyEvent(bitmap);
            cropEditAdd = false;
            if (bitmap.getWidth() != 576) {
                // Width becomes 576 and height keeps the ratio with integer division, e.g.
                // 1080×1440 → 576×768, and 1000×333 → 576×191. A picture already 576 wide is used
                // as is, without toPrintBitmap.
                printBitmap = Bitmap.createScaledBitmap(bitmap, 576, bitmap.getHeight() * 576 / bitmap.getWidth(), true);
                printBitmap = BitmapUtils.toPrintBitmap(576, printBitmap, 180, false);
            } else {
                printBitmap = bitmap;
            }
            // Scaled again to the screen width with the same ratio, e.g. 576×768 on a 1080-pixel
            // screen → 1080×1440.
            previewBitmap = Bitmap.createScaledBitmap(printBitmap, ScreenUtil.getScreenWidth(activity),
                    printBitmap.getHeight() * ScreenUtil.getScreenWidth(activity) / printBitmap.getWidth(), true);

            // Posting runs the display and the delayed check after this event returns.
            getOrCreateMessageHandler().post(this::showPreviewBitmap);
            getOrCreateMessageHandler().postDelayed(this::refreshAfterScale, 200L);
        }

        if (tuyaPicReady) {
            tuyaPicReady = false;
            if (bitmap != null) {
                // A mutable copy becomes the preview, and printBitmap is built from it without the
                // 576-width test above.
                previewBitmap = bitmap.copy(bitmap.getConfig(), true);
                printBitmap = BitmapUtils.toPrintBitmap(576, previewBitmap, 180, false);
            }
            getOrCreateMessageHandler().post(this::showSnapshotBitmap);
        }
    }


}
