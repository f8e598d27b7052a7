/*
 * A crop screen for one image. The image comes either from a file path, decoded via
 * ThreadUtils.execute in restoreState, or from a Bitmap posted on EventBus, and is shown in
 * cropView with a default frame picture. Buttons move, rotate and zoom the image, and the radio
 * group picks one of six frame pictures. The done button crops via ThreadUtils.execute and posts
 * the resulting Bitmap on EventBus. Every back path, including the one after a crop, posts the
 * CANCEL_CROP_EVENT tag.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.LpImgCropBinding;

/**
 * 裁剪界面
 */
public class LpImgCropActivity extends BaseActivity<LpImgCropBinding> implements RadioGroup.OnCheckedChangeListener {
    /**
     * Path of the source file; saved as "filePath" and replaced by the saved file's path in
     * saveCroppedToFile.
     */
    private String imagePath;
    private Bitmap bitmap = null;
    private boolean nullPic;
    /**
     * Set before the cropped Bitmap is posted, so onEventMainThread(Bitmap) drops that result and
     * any later bitmap.
     */
    private boolean isCropped;
    public static final String CANCEL_CROP_EVENT = "LP_CANCEL_CROP_IMG";

    /**
     * Run through cropView.post after the bitmap is set, so the default frame is applied once the
     * view handles its queued work.
     */
    private void setDefaultSharpeDelayed() {
        binding.cropView.setSharpePicture(R.mipmap.icon_lp360_crop_rb20);
    }

    private void setDefaultSharpe() {
        binding.cropView.setSharpePicture(R.mipmap.icon_lp360_crop_rb20);
    }

    /**
     * A bitmap decoded from file goes through BitmapUtils.prepareBitmap first. showSourceBitmap
     * uses an event bitmap unchanged.
     */
    private void showLoadedBitmap() {
        binding.cropView.setAdjustImageView(binding.adjustImageView);
        bitmap = BitmapUtils.prepareBitmap(bitmap);
        binding.cropView.setImageBitmap(bitmap);
        binding.cropView.post(this::setDefaultSharpeDelayed);
    }

    private void showSourceBitmap() {
        binding.cropView.setAdjustImageView(binding.adjustImageView);
        binding.cropView.setImageBitmap(bitmap);
        binding.cropView.post(this::setDefaultSharpe);
    }

    /**
     * Runs through ThreadUtils.execute, so display is handed back through runOnUiThread. If
     * firstCreate is false, savedInstanceState must be non-null. An empty path leaves bitmap
     * unchanged, so a bitmap set earlier by an event is shown through showLoadedBitmap; a failed
     * decode sets bitmap to null. With bitmap null nothing is shown and nullPic is set.
     */
    private void loadImage(Bundle savedInstanceState) {
        if (firstCreate) {
            Intent intent = this.getIntent();
            if (intent != null) {
                imagePath = intent.getStringExtra("com.pritarel.alphaeggprinter.ui.fragment.device.LpImgCropActivity.MUBAN_TO_CROP_IMG_PATH");
            }
        } else {
            imagePath = savedInstanceState.getString("filePath");
        }
        if (!TextUtils.isEmpty(imagePath)) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        if (bitmap != null) {
            runOnUiThread(this::showLoadedBitmap);
        } else {
            nullPic = true;
        }
    }

    /**
     * Each move button shifts the image by 5 in its direction, negative for left and up.
     */
    private void onMoveLeftClicked(Object o) throws Exception {
        binding.cropView.moveHorizontal(-5);
    }

    private void onMoveUpClicked(Object o) throws Exception {
        binding.cropView.moveVertical(-5);
    }

    private void onMoveRightClicked(Object o) throws Exception {
        binding.cropView.moveHorizontal(5);
    }

    private void onMoveDownClicked(Object o) throws Exception {
        binding.cropView.moveVertical(5);
    }

    private void onRotateLeftClicked(Object o) throws Exception {
        binding.cropView.rotateLeft();
    }

    private void onRotateRightClicked(Object o) throws Exception {
        binding.cropView.rotateRight();
    }

    private void onZoomInClicked(Object o) throws Exception {
        binding.cropView.zoomIn();
    }

    private void onZoomOutClicked(Object o) throws Exception {
        binding.cropView.zoomOut();
    }

    private void onBackClicked(Object o) throws Exception {
        onBackPressed();
    }

    private void onDoneClicked(Object o) throws Exception {
        // Cropping starts once a bitmap is there, from the file or from the event.
        if (bitmap != null) {
            ThreadUtils.execute(this::cropAndReturn);
        }
    }

    /**
     * isCropped is set before the result goes to the UI thread, so when returnBitmap posts it the
     * Bitmap subscriber below ignores it.
     */
    private void cropAndReturn() {
        Bitmap result = binding.cropView.cropBitmap();
        isCropped = true;
        runOnUiThread(() -> returnBitmap(result));
    }

    /**
     * The Bitmap is posted first; onBackPressed then closes the screen and posts
     * CANCEL_CROP_EVENT, so listeners get the crop result before the cancel tag.
     */
    private void returnBitmap(Bitmap result) {
        EventBus.getDefault().post(result);

        // 关闭当前页面
        onBackPressed();
    }

    @Override
    public void initView() {
        binding.rgSharpe.setOnCheckedChangeListener(this);
    }

    @SuppressLint("CheckResult")
    @Override
    public void initListeners() {
        throttleClicksById(R.id.rb_crop_move_left)
                .subscribe(this::onMoveLeftClicked);

        throttleClicksById(R.id.rb_crop_move_up)
                .subscribe(this::onMoveUpClicked);

        throttleClicksById(R.id.rb_crop_move_right)
                .subscribe(this::onMoveRightClicked);

        throttleClicksById(R.id.rb_crop_move_down)
                .subscribe(this::onMoveDownClicked);

        throttleClicksById(R.id.rb_crop_move_rotate_left)
                .subscribe(this::onRotateLeftClicked);

        throttleClicksById(R.id.rb_crop_move_rotate_right)
                .subscribe(this::onRotateRightClicked);

        throttleClicksById(R.id.rb_crop_move_big)
                .subscribe(this::onZoomInClicked);

        throttleClicksById(R.id.rb_crop_move_small)
                .subscribe(this::onZoomOutClicked);

        throttleClicksById(R.id.iv_lp360_crop_back)
                .subscribe(this::onBackClicked);

        throttleClicksById(R.id.iv_lp360_crop_done)
                .subscribe(this::onDoneClicked);
    }

    @Override
    public LpImgCropBinding createBinding() {
        return LpImgCropBinding.inflate(getLayoutInflater());
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        ThreadUtils.execute(() -> loadImage(savedInstanceState));
    }

    /**
     * Saves the crop view's result under "IMG_LE_" plus the current milliseconds and keeps the
     * returned path in imagePath; with no result it sets RESULT_CANCELED. Either way the screen
     * finishes.
     */
    public void saveCroppedToFile() {
        Bitmap cropped = binding.cropView.getResultBitmap();
        if (cropped != null) {
            imagePath = BitmapUtils.saveBitmap(this, "IMG_LE_" + System.currentTimeMillis(), true, cropped);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and the cancel tag is posted on every back, including
        // the one after a crop.
        super.onBackPressed();
        // 发出事件，通知之前的界面
        EventBus.getDefault().post(new String[]{CANCEL_CROP_EVENT});
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each of the six radio ids sets its own frame picture; rb1_sharpe2 sets the same picture
        // as the default applied on load.
        switch (checkedId) {
            case R.id.rb1_sharpe1:
                binding.cropView.setSharpePicture(R.mipmap.icon_lp360_crop_rb10);
                break;
            case R.id.rb1_sharpe2:
                binding.cropView.setSharpePicture(R.mipmap.icon_lp360_crop_rb20);
                break;
            case R.id.rb1_sharpe3:
                binding.cropView.setSharpePicture(R.mipmap.icon_lp360_crop_rb30);
                break;
            case R.id.rb1_sharpe4:
                binding.cropView.setSharpePicture(R.mipmap.icon_lp360_crop_rb40);
                break;
            case R.id.rb1_sharpe5:
                binding.cropView.setSharpePicture(R.mipmap.icon_lp360_crop_rb50);
                break;
            case R.id.rb1_sharpe6:
                binding.cropView.setSharpePicture(R.mipmap.icon_lp360_crop_rb60);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bitmap sourceBitmap) {
        // Null bitmaps are ignored, and so is every bitmap once a crop has been made, including
        // the one this screen posts itself.
        if (isCropped || sourceBitmap == null) {
            return;
        }
        this.bitmap = Bitmap.createBitmap(sourceBitmap);
        isCropped = false;
        runOnUiThread(this::showSourceBitmap);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the path is saved, not an image that came by event, so after recreation loadImage
        // can only reload from a path.
        outState.putString("filePath", imagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }
}
