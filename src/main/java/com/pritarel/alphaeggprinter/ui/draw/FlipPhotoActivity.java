/*
 * Shows a photo loaded from a path, lets the user switch between it and a black-on-white line
 * drawing made with OpenCV, and save, share, edit or crop the image. initData reads the type and
 * path from the intent or the restored bundle, loads and shows the bitmap, and on first create
 * opens the automatic crop screen after 500 ms. A bitmap arriving on the event bus replaces the
 * source, clears the cached drawing and switches to a fresh drawing 300 ms later. sourceBitmap,
 * flippedBitmap, currentBitmap and showOriginal are shared: edit and share write currentBitmap,
 * while save picks flippedBitmap or sourceBitmap by showOriginal.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyDrawWorksActivity;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.widget.customviews.ShareDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import databinding.FlipPhotoBinding;

public class FlipPhotoActivity extends BaseActivity<FlipPhotoBinding> {
    /**
     * The image as loaded or as received from the event bus; the drawing is built from it, and
     * save writes it while the original is shown.
     */
    private Bitmap sourceBitmap;
    private Bitmap flippedBitmap = null;//翻转之后的白底黑线图片，缓存一下提高效率
    private boolean showOriginal = true;//默认初始显示原图
    /**
     * Path of the last successful save, posted on the event bus.
     */
    private String savedPath;
    /**
     * The type and path come from the intent or the restored bundle, and are passed on to the crop
     * screen.
     */
    private int imageType;
    private String imagePath;
    /**
     * Whichever bitmap is on screen; edit and share save this one.
     */
    private Bitmap currentBitmap;

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void initOpenCv() {
        // Loads the native OpenCV library so the Mat calls in createSketchBitmap can run.
        OpenCVLoader.initDebug();
    }

    @Override
    public FlipPhotoBinding createBinding() {
        return FlipPhotoBinding.inflate(getLayoutInflater());
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindEvents() {
        // Each button's click stream is subscribed to its handler; the returned subscription is
        // not kept, hence the CheckResult suppression.
        throttleClicksById(R.id.crop_edit_image).subscribe(this::onEditClicked);
        throttleClicksById(R.id.crop_flip_image).subscribe(this::onFlipClicked);
        throttleClicksById(R.id.crop_crop_image).subscribe(this::onCropClicked);
        throttleClicksById(R.id.crop_share_image).subscribe(this::onShareClicked);
    }

    @Override
    public void onTitleLeftClick(TitleBar titleBar) {
        // Leaving asks for confirmation: cancel only dismisses, OK dismisses and then goes back
        // through onExitConfirmed.
        DialogHelper helper = new DialogHelper((Activity) context);
        helper.showConfirmDialog("",
                getString(R.string.flip_photo_back_hint),
                getString(R.string.string_cancel),
                (view) -> helper.dismissDialogs(),
                getString(R.string.string_ok),
                (view) -> onExitConfirmed(helper, view),
                false);

    }

    @Override
    public void onTitleRightClick(TitleBar titleBar) {
        saveImage();
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // On a fresh start the values come from the intent and a progress dialog is shown; on
        // recreation they come from the bundle written by onSaveInstanceState.
        if (firstCreate) {
            Intent intent = getIntent();
            if (null != intent) {
                showProgressDialog(activity, getString(R.string.crop_image_auto_reco), true);
                imageType = intent.getIntExtra("imageType", 0);
                imagePath = intent.getStringExtra("imagePath");
            }
        } else {
            imageType = savedInstanceState.getInt("imageType", 0);
            imagePath = savedInstanceState.getString("imagePath");
        }
        //读取图片
        currentBitmap = BitmapUtils.loadBitmap(this, imagePath);
        // When loading fails only a tip is shown, and sourceBitmap stays unset.
        if (currentBitmap == null) {
            showTipDialog(activity, getString(R.string.albumPreview_at_picinfos_error));
        } else {
            currentBitmap = BitmapUtils.prepareBitmap(currentBitmap);
            binding.photoView.setImageBitmap(currentBitmap);
            sourceBitmap = currentBitmap;
            onPrintDone();
            // The automatic crop starts 500 ms after the image is shown, on the first create only.
            // It uses the original path.
            if (firstCreate) {
                getOrCreateMessageHandler().postDelayed(this::launchAutoRecognizeCrop, 500L);
            }
        }
    }


    /**
     * Resets to the original view with no cached drawing; since showOriginal is then true, the
     * delayed toggleFlip builds and shows a new drawing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bitmap bitmap) {
        sourceBitmap = bitmap;
        currentBitmap = bitmap;
        flippedBitmap = null;
        showOriginal = true;
        binding.photoView.setImageBitmap(bitmap);
        getOrCreateMessageHandler().postDelayed(this::toggleFlipDelayed, 300L);
    }

    private void launchAutoRecognizeCrop() {
        Intent intent = new Intent(this, FlipCropImageActivity.class);
        intent.putExtra("imageType", imageType);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("auto_recognize", true);
        startActivity(intent);
    }

    private void toggleFlipDelayed() {
        toggleFlip();
    }

    private void onExitConfirmed(DialogHelper helper, View view) {
        helper.dismissDialogs();
        onBackPressed();
    }

    private void recycleAndOpenDrawWorks() {
        // The bitmap is recycled before leaving, so nothing may draw it afterwards.
        if (sourceBitmap != null) {
            // The screen closes right after, so the source is no longer shown.
            sourceBitmap.recycle();
        }
        openActivityAndFinish(MyDrawWorksActivity.class);
    }

    private void openFlipDraw(String path) {
        BitmapUtils.startActivityWithPath(context, FlipDrawActivity.class, path);
        finish();
    }

    private void saveAndOpenEditor() {
        // Runs on a worker thread; opening the drawing screen is posted back to the handler rather
        // than done here.
        String imagePath = BitmapUtils.saveBitmap(context, "alphaeggedit", true, currentBitmap);
        getOrCreateMessageHandler().post(() -> openFlipDraw(imagePath));
    }

    private void onEditClicked(Object object) throws Exception {
        // The progress dialog covers the background save started on the next line.
        showProgressDialog(activity, "", false, 1500L);
        ThreadUtils.execute(this::saveAndOpenEditor);
    }

    private void onFlipClicked(Object o) throws Exception {
        toggleFlip();
    }

    /**
     * Manual crop sends the same extras as the automatic one, but with auto_recognize false.
     */
    private void onCropClicked(Object o) throws Exception {
        Intent intent = new Intent(this, FlipCropImageActivity.class);
        intent.putExtra("imageType", imageType);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("auto_recognize", false);
        startActivity(intent);
    }

    private void onShareClicked(Object o) throws Exception {
        // Sharing saves the bitmap on the click's own thread before the dialog opens.
        String path = BitmapUtils.saveBitmap(this, "alphaeggshare", true, currentBitmap);
        new ShareDialog(this, getString(R.string.app_name), path).show();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These two values are what initData reads back when firstCreate is false.
        outState.putInt("imageType", imageType);
        outState.putString("imagePath", imagePath);
        super.onSaveInstanceState(outState);
    }

    /**
     * 保存按钮
     */

    private void saveImage() {
        try {
            // When showOriginal is false, flippedBitmap has already been set by toggleFlip, either
            // built then or taken from the cache.
            if (!showOriginal) {
                // Saved at its own size and proportions, not stretched to the view.
                savedPath = BitmapUtils.saveBitmap(this, BitmapUtils.createImagePath(), flippedBitmap);
            } else {
                savedPath = BitmapUtils.saveBitmap(this, BitmapUtils.createImagePath(), sourceBitmap);
            }
        } catch (Exception e) {
            // On failure a toast is shown and the method returns before any event, tip or
            // navigation.
            showToast(e.toString());
            return;
        }
        // Posts a tag string and the new path as one array so subscribers can add the picture.
        EventBus.getDefault().post(new String[]{"PIC_main.add", savedPath});
        showTipDialog(activity, getString(R.string.save_success));
        // The tip stays visible for one second before the source is recycled and the works list
        // opens.
        getOrCreateMessageHandler().postDelayed(this::recycleAndOpenDrawWorks, 1000L);

    }

    private Bitmap createSketchBitmap() {
        Bitmap bmp = sourceBitmap;
        // The source is copied into a four-channel Mat for the OpenCV steps that follow.
        Mat image = new Mat(bmp.getWidth(), bmp.getHeight(), CvType.CV_8UC4);//图片对应的Mat对象
        BitmapUtils.bitmapToMat(bmp, image);
        //灰度处理
        Mat gray = new Mat();
        Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGBA2GRAY);
        //模糊
        Imgproc.blur(gray, gray, new org.opencv.core.Size(1, 1));
        //取反
        Mat image_invs = new Mat(gray.cols(), gray.rows(), CvType.CV_8UC1);

        // Inverting makes dark strokes bright before the adaptive threshold.
        Core.bitwise_not(gray, image_invs);
        //二值化
        Mat sobel_image = new Mat();
        // Each pixel is compared with the mean of its 13×13 block minus 5: in a flat area the
        // value equals the mean, stays above the limit and becomes 0; only a pixel at least 5
        // below its block mean becomes 255.
        Imgproc.adaptiveThreshold(image_invs, sobel_image, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV, 13, 5);
        //反色
        Core.bitwise_not(sobel_image, sobel_image);
        //加强对比度
        Imgproc.threshold(sobel_image, sobel_image, 254, 255, Imgproc.THRESH_BINARY);
        // Output has the source's size; matToBitmap fills the four-channel bitmap from the
        // single-channel Mat.
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(sobel_image, bitmap);
        return bitmap;
    }

    private void toggleFlip() {
        // The first switch to the drawing builds it, disables the flip button and animates through
        // startFlip; later switches reuse the cached drawing without animation.
        if (showOriginal) {
            showOriginal = false;
            if (flippedBitmap == null) {
                //生成白底黑线图
                showProgressDialog(activity, "", false, Constant.FLIP_TIME);
                currentBitmap = flippedBitmap = createSketchBitmap();
                binding.flipButton.setClickable(false);
                // Hands the flip button to the photo view through its tag while the flip runs.
                binding.photoView.setTag(binding.flipButton);
                binding.photoView.startFlip(flippedBitmap, sourceBitmap);
            } else {
                currentBitmap = flippedBitmap;
                binding.photoView.setImageBitmap(flippedBitmap);
            }
        } else {
            // Switching back always shows sourceBitmap and keeps the cached drawing for the next
            // toggle.
            showOriginal = true;
            currentBitmap = sourceBitmap;
            binding.photoView.setImageBitmap(currentBitmap);
        }
    }
}
