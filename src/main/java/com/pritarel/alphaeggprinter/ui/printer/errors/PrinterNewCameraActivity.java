/*
 * Runs a Camera2 capture screen: the preview is drawn on a TextureView, taps set an autofocus
 * region, and the shutter captures one YUV frame that is saved and handed to a crop activity,
 * while the album button sends a picked image to cropping instead. Control starts when the
 * TextureView surface becomes available: camera permission is requested, openCamera opens the
 * device, startPreview builds a session with both preview and image surfaces, and autofocus
 * results from a repeating request drive the focus indicator through handleFocusState. A shutter
 * press stops the preview and sends a single capture; the ImageReader callback saves the frame on
 * a worker thread, releases the camera and opens cropping on the UI thread. cameraDevice,
 * captureSession and previewRequestBuilder are shared by these callbacks, which null-check them,
 * and releaseCamera nulls them so a later openCamera starts over. Toggling the flash rebuilds the
 * whole preview, and accelerometer readings show or dismiss a guide popup.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.airbnb.lottie.LottieAnimationView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.printer.PtOcrCropActivity;
import com.pritarel.alphaeggprinter.util.PermissionHelper;
import com.pritarel.alphaeggprinter.util.ImagePickerHelper;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.cameranew.CameraHelper;
import com.pritarel.alphaeggprinter.widget.cameranew.OrientationListener;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import java.util.Arrays;
import java.util.List;

import databinding.CameraActivityBinding;
import logging.AppLog;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PrinterNewCameraActivity extends BaseActivity<CameraActivityBinding> {

    public static final String USE_CAMERA_TAKE_VIDEO_KEY = "com.wuwei.lecollection.ui.luckypi.activity.Take3DPicActivity.USE_CAMERA_TAKE_VIDEO";

    private static final int REQUEST_CAMERA_PERMISSION =  10001;
    public static final int MSG_STOP_ANIMATION =  100;
    public static final int MSG_RESERVED =  101;
    public static final int MSG_PREPARE_ANIMATION =  102;
    public static final int MSG_START_ANIMATION =  103;
    /**
     * Looked up with deviceOrientation, which openCamera takes from Configuration.orientation; in
     * portrait that value is 1, so takePicture computes 0 + 90 = 90 degrees.
     */
    private static final SparseIntArray ROTATION_DEGREES;
    static {
        ROTATION_DEGREES = new SparseIntArray();
        ROTATION_DEGREES.append(0, 90);
        ROTATION_DEGREES.append(1, 0);
        ROTATION_DEGREES.append(2, 270);
        ROTATION_DEGREES.append(3, 180);
    }


    String cameraId;
    private CameraDevice cameraDevice ; //代表系统的一个摄像头设备
    private CameraCaptureSession captureSession; //代表与系统摄像头的一次拍摄会话
    private CaptureRequest.Builder previewRequestBuilder; // 用于自定义拍摄请求的类
    CameraManager cameraManager;
    private ImageReader imageReader;
    private Size previewSize;

    private boolean takingPicture =  false;
    // 设备方向
    private int deviceOrientation;
    private Surface previewSurface;

    /**
     * Set on the first shutter press only; later presses leave the first timestamp in place.
     */
    private long pressTime = 0;

    private SensorManager sensorManager;
    // 裁剪类型
    private int cropType =  5000;

    /**
     * Non-null only between initView and back or destroy; onOrientationChanged and showGuidePopup
     * both check it, so nulling it stops the guide popup from reappearing.
     */
    private OrientationListener orientationListener;
    /**
     * Written by processCapturedImage on a worker thread and read by openCropActivity on the UI
     * thread; it keeps its previous value, null at first, when saving throws.
     */
    private String imagePath;
    private Surface imageSurface;
    /**
     * Computed by takePicture and passed to CameraHelper.saveImage once the frame arrives.
     */
    private int jpegOrientation;

    private PopupWindow guidePopup;
    private LottieAnimationView guideAnimation;

    /**
     * Null until the first touch; showAnimationOnMove repositions the focus view only once it is
     * set, and startFocus sends it as the AF region.
     */
    private MeteringRectangle[] meteringRegions;


    /**
     * Screen coordinates of the latest touch, used as left and top margins to centre the focus
     * view on the finger.
     */
    private int touchRawX;
    private int touchRawY;
    private ScaleAnimation scaleAnimation;
    /**
     * Bound to the main looper and given to focusView in initView, so messages sent to it change
     * the focus indicator on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STOP_ANIMATION:
                    if (binding.focusView != null) {
                        // A stop with no payload hides the indicator outright; with an Integer
                        // payload it hides only while that id still matches focusView.animationId,
                        // so a stop meant for an earlier animation is ignored.
                        if (msg.obj == null) {
                            binding.focusView.hide();
                            return;
                        } else {
                            Integer indicatorId = (Integer) msg.obj;
                            if (binding.focusView != null
                                    && binding.focusView.animationId == indicatorId) {
                                binding.focusView.hide();
                                return;
                            }
                        }
                    }
                    break;
                case MSG_PREPARE_ANIMATION:
                    break;
                case MSG_START_ANIMATION:
                    if (binding.focusView != null) {
                        binding.focusView.stop();
                    }
                    break;
            }
        }
    };
    /**
     * Created without a looper, so it binds to the thread that instantiates the activity, the main
     * thread; capture callbacks and focus retries posted here therefore run on the UI thread and
     * may touch views.
     */
    private Handler backgroundHandler =  new Handler();
    /**
     * 初始化相机参数
     */
    private void initCameraInfo() {
        // The preview size is chosen from the TextureView's current width and height, so this runs
        // only after the view is laid out, which holds because openCamera is reached from the
        // surface-available callback or a later reopen.
        cameraManager = CameraHelper.getInstance().getCameraManager();
        cameraId = CameraHelper.getInstance().getCameraId();
        previewSize = CameraHelper.getInstance().getPreviewSize(cameraId, binding.textureView.getWidth(), binding.textureView.getHeight());
    }

    private void initOrientationListener() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        orientationListener = new OrientationListener((orientation) -> {
            onOrientationChanged(orientation);
        });
        // Accelerometer readings feed OrientationListener, which reports an orientation value to
        // onOrientationChanged; onBackPressed and onDestroy unregister it.
        sensorManager.registerListener(orientationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }



    private void setupImageReader() {
        // Reused if one exists; releaseCamera nulls it, so each reopen builds a fresh reader. It
        // is sized to the preview, YUV, with room for one image, so the captured still has the
        // preview's resolution.
        if (imageReader == null)
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 1);
        // With a null handler the listener runs on the calling thread's looper; onImageAvailable
        // moves the saving work to a worker thread.
        imageReader.setOnImageAvailableListener((ImageReader reader) -> {
            onImageAvailable(reader);
        }, null);
        imageSurface = imageReader.getSurface();
    }

    /**
     * Time of the last accepted startFocus call, used to drop calls less than 200 ms apart.
     */
    private long lastFocusTime = 0;
    /**
     * Set by stopAnimation once focus is reached and cleared by a touch or a new preview; while
     * set, startFocus and the initial trigger do nothing.
     */
    private boolean focusPaused = false; //是否对焦暂停
    /**
     * Last AF state seen, so handleFocusState reacts only when the state changes.
     */
    private int focusState = CameraMetadata.CONTROL_AF_STATE_INACTIVE;
    /**
     * Keeps the indicator from being started or played twice; stopAnimation clears it.
     */
    private boolean animationShown = false; // 是否显示动画

    /**
     * Called with the AF state of every completed preview frame. Acting only on a change avoids
     * restarting the indicator on each frame. An unfocused result plays the indicator once and
     * retries startFocus 200 ms later, and startFocus drops that retry if focus is paused or
     * another call came within 200 ms.
     */
    private void handleFocusState(Integer afState) {
        if (null != afState && afState != focusState) {
            focusState = afState;
            if (binding.focusView != null) {
                switch (focusState) {
                    case CameraMetadata.CONTROL_AF_STATE_INACTIVE:
                        hideAnimation();
                        break;
                    case CameraMetadata.CONTROL_AF_STATE_PASSIVE_SCAN:
                    case CameraMetadata.CONTROL_AF_STATE_ACTIVE_SCAN:
                        showAnimationOnMove();
                        break;
                    case CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                    case CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED:
                        stopAnimation();
                        break;
                    case CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                    case CameraMetadata.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                        showAnimationOnce();
                        backgroundHandler.postDelayed(this::startFocus, 200); // 重新对焦
                        break;
                }
            }
        }
    }

    private void playAnimation() {
        binding.focusView.playOnce();
    }
    /**
     * For the values 1 and 9 the guide popup is shown, provided the listener is still registered
     * and the activity is not finishing; any other value dismisses a showing popup.
     */
    private void onOrientationChanged(int orientation) {
        if (orientation == 1 || orientation == 9) {
            if (null != orientationListener) {
                if (activity != null && !activity.isFinishing()) {
                    showGuidePopup(binding.textureView);
                }
            }
        } else {
            if (guidePopup != null && guidePopup.isShowing()) {
                guidePopup.dismiss();
            }
        }
    }

    /**
     * Runs on the UI thread after the save attempt, with the camera already released. An empty
     * path means saving failed, so an error toast is shown and the activity stays open. Crop type
     * 5003 goes to PtOcrCropActivity and every other type to PtCameraCropActivity with cropType
     * passed along; in both cases this activity then finishes.
     */
    private void openCropActivity() {
        takingPicture = false;
        if (TextUtils.isEmpty(imagePath)) {
            getPresenter().showToast(getString(R.string.albumPreview_at_picinfos_error), ToastDialog.Type.ERROR);
            return;
        }
        if (cropType ==  5003) {
            Intent intent = new Intent(activity, PtOcrCropActivity.class);
            intent.putExtra("imgPath", imagePath);
            intent.putExtra("DO_TYPE", 5003);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, PtCameraCropActivity.class);
            intent.putExtra("imgPath", imagePath);
            intent.putExtra("DO_TYPE", cropType);
            activity.startActivity(intent);
        }

        activity.finish();
    }

    /**
     * Runs on a ThreadUtils worker. Saving uses the orientation from takePicture and the picture
     * size the TextureView recorded when its surface appeared. The camera is released whether or
     * not saving succeeded, and the crop step is then posted to the UI thread.
     */
    private void processCapturedImage(ImageReader reader) {
        try {
            imagePath = CameraHelper.getInstance().saveImage(jpegOrientation, binding.textureView, previewSize, binding.textureView.getFinalPicSize(), reader);
        } catch (Exception e) {
            logError(e.toString());
        }
        releaseCamera();
        runOnUiThread(this::openCropActivity);
    }

    private void onImageAvailable(ImageReader reader) {
        ThreadUtils.execute(() -> processCapturedImage(reader));
    }

    /**
     * Raw coordinates are recorded for every event, but a metering region is built only on
     * ACTION_DOWN. The touch point is scaled from view to sensor coordinates less the region size,
     * clamped to the sensor bounds, and an 800-wide square with weight 800 is stored. Example: x
     * 540 in a 1080-wide view on a sensor 4000 wide gives (540*4000-800)/1080 = 1999, so the
     * region spans 1999 to 2799.
     */
    private void handleTouchFocus(MotionEvent event) {
        // 记录触摸的坐标
        touchRawX = (int) (event.getRawX());
        touchRawY = (int) (event.getRawY());

        if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
            // 调整坐标到传感器坐标系
            CameraCharacteristics characteristics = CameraHelper.getInstance().getCameraCharacteristics(cameraId);
            if (characteristics == null) return;

            // 获取传感器信息
            Rect sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (sensorArraySize == null) return;

            int sensorWidth = sensorArraySize.right;
            int sensorHeight = sensorArraySize.bottom;
            int previewWidth = binding.textureView.getWidth();
            int previewHeight = binding.textureView.getHeight();

            // 计算测光区域
            int areaSize = 800; // 定义测光区域大小
            int targetX = ((int) event.getX() * sensorWidth - areaSize) / previewWidth;
            int targetY = ((int) event.getY() * sensorHeight - areaSize) / previewHeight;
            int finalX = clamp(targetX, 0, sensorWidth);
            int finalY = clamp(targetY, 0, sensorHeight);

            // 创建测光区域
            Rect focusRect = new Rect(finalX, finalY, finalX + areaSize, finalY + areaSize);
            meteringRegions = new MeteringRectangle[]{new MeteringRectangle(focusRect, 800)};

            // 设置对焦区域并启动对焦
            if (previewRequestBuilder != null) {
                // Clearing the pause lets startFocus run again after an earlier lock paused it.
                focusPaused = false;
                showAnimationOnMove();
                startFocus();
            }
        }
    }
    /**
     * Used after a return with request code 0; any exception while opening releases the camera and
     * closes the screen.
     */
    private void reopenCamera() {
        try {
            if (binding.textureView != null) {
                openCamera();
            }
        } catch (Exception e) {
            releaseCamera();
            finish();
        }
    }
    private void onGuideKnowClicked(View view) {
        if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
        }
    }

    private void onGuideDismissed() {
        BaseActivity.setWindowAlpha(activity, 1.0f);
        guideAnimation.cancelAnimation();
    }

    /**
     * showGuidePopup builds the popup focusable and sets it not outside-touchable, so this
     * forwards each touch straight to the content view and returns true, which keeps the popup
     * from dispatching the same event again.
     */
    private boolean onGuideTouch(View v, MotionEvent event) {
        if (!guidePopup.isOutsideTouchable()) {
            View popupContentView = guidePopup.getContentView();
            if (popupContentView != null) {
                popupContentView.dispatchTouchEvent(event);
            }
        }
        return guidePopup.isFocusable() && !guidePopup.isOutsideTouchable();
    }

    private void clearAnimationView() {
        binding.focusView.clearAnimation();
    }

    private void hideFlashButton() {
        binding.ivLightSwitch.setVisibility(View.GONE);
    }
    private void onBackClicked(Object event) throws Exception {
        onBackPressed();
    }

    private void onTakePicClicked(Object event) throws Exception {
        if(0 == pressTime){
            pressTime = System.currentTimeMillis();
        }
        takePicture();
    }

    /**
     * The camera is released before the picker opens; onActivityResult either passes the picked
     * path to cropping or backs out of this screen.
     */
    private void onAlbumClicked(Object event) throws Exception {
        releaseCamera();
        ImagePickerHelper.pickImages(activity,false);
    }

    private void onFlashClicked(Object event) throws Exception {
        toggleFlash(binding.ivLightSwitch);
    }


    /**
     * A non-null cameraDevice means a device is already open, so a repeat call returns without
     * opening again. The StateCallback gets no handler, so it runs on the calling thread's looper.
     * onOpened stores the device and builds the preview; disconnect and error release everything,
     * leaving cameraDevice null so a later reopen can proceed.
     */
    @SuppressLint({"MissingPermission"})
    private void openCamera() {
        try {
            if (null != cameraDevice) {
                AppLog.log("null != cameraDevice");
                return;
            }
            if (binding.textureView == null) {
                finish();
                return;
            }
            initCameraInfo();
            // This configuration value is what takePicture later looks up in ROTATION_DEGREES.
            deviceOrientation = getResources().getConfiguration().orientation;
            binding.textureView.setAspectRation(previewSize.getHeight(), previewSize.getWidth());
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onDisconnected(CameraDevice cameraDevice) {
                    AppLog.log("相机已断开连接");
                    releaseCamera();
                }

                @Override
                public void onError(CameraDevice cameraDevice, int error) {
                    AppLog.log("相机打开出错");
                    releaseCamera();
                }

                @Override
                public void onOpened(CameraDevice cameraDevice) {
                    PrinterNewCameraActivity.this.cameraDevice = cameraDevice;
                    startPreview();
                }
            }, null);
        } catch (CameraAccessException e) {
            releaseCamera();
            logError("openCamera--->" + e.toString());
        }
    }

    /**
     * Exceptions anywhere here are logged, not thrown, so it can be called from callbacks, the
     * worker thread and lifecycle methods alike. The focus indicator is cleared on the UI thread,
     * and repeating captures are stopped before the reader, session and device are closed.
     */
    private void releaseCamera() {
        try {
            if (binding.focusView != null) {
                runOnUiThread(this::clearAnimationView);
            }
            if (null != captureSession) {
                // A session already closed (camera disconnected or in error) throws here; the
                // reader, session and device are closed all the same.
                try {
                    captureSession.abortCaptures();
                    captureSession.stopRepeating();
                } catch (Exception e) {
                    AppLog.log("releaseCamera-->>" + e.toString());
                }
            }
            CameraHelper.closeImageReader(imageReader);
            CameraHelper.closeCaptureSession(captureSession);
            CameraHelper.closeCameraDevice(cameraDevice);
            // Nulling these lets openCamera open again and makes pending callbacks, which check
            // them, return early.
            cameraDevice = null;
            captureSession = null;
            imageReader = null;
        } catch (Exception e) {
            AppLog.log("releaseCamera-->>" + e.toString());
        }
    }

    /**
     * Called twice per preview build: in startPreview, where the AF mode set here is then
     * overwritten with continuous-picture, and again in onConfigured, so the repeating request
     * ends with the mode chosen here: auto when CameraHelper reports autofocus support,
     * continuous-picture otherwise.
     */
    private void applyBaseRequestSettings() {
        previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        if (CameraHelper.getInstance().isAutoFocusSupported()) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        } else {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        }
    }

    /**
     * Each value is derived from a range the camera reports; a range the camera does not report
     * leaves that setting out of the request.
     */
    private void applyExposureSettings() {
        CameraCharacteristics characteristics = CameraHelper.getInstance().getCameraCharacteristics(cameraId);
        if (characteristics != null) {
            // 调整曝光补偿，不支持曝光补偿时范围为空
            Range<Integer> aeRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            if (aeRange != null && aeRange.getUpper() > aeRange.getLower()) {
                int maxExposure = aeRange.getUpper();
                int minExposure = aeRange.getLower();
                // Example with a range of -12 to 12: 100/24 = 4, 50/4 = 12, 12 - 12 = 0, which
                // then lies inside the range and is kept; a range whose bounds are equal skips
                // this block.
                int exposureCompensation = 50 / (100 / (maxExposure - minExposure)) - maxExposure; // 计算曝光补偿
                if (exposureCompensation > maxExposure) {
                    exposureCompensation = maxExposure;
                } else if (exposureCompensation < minExposure) {
                    exposureCompensation = minExposure;
                }
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
            }

            // 调整曝光时间
            Range<Long> exposureTimeRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            if (exposureTimeRange != null) {
                long maxExposureTime = exposureTimeRange.getUpper();
                long minExposureTime = exposureTimeRange.getLower();
                // Forty percent of the way through the range; for 100 to 1100 this is 100 +
                // 1000*40/100 = 500.
                long exposureTime = minExposureTime + ((maxExposureTime - minExposureTime) * 40) / 100; // 计算曝光时间
                previewRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
            }

            // 调整ISO
            Range<Integer> isoRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            if (isoRange != null) {
                int maxIso = isoRange.getUpper();
                int minIso = isoRange.getLower();
                // Sixty percent of the way through the range; for 100 to 1600 this is 100 +
                // 1500*60/100 = 1000.
                int iso = minIso + ((maxIso - minIso) * 60) / 100; // 计算ISO
                previewRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
            }
        }
    }

    private int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Reuses the preview builder, which already targets previewSurface, adding imageSurface so the
     * single capture also writes into the ImageReader. Both triggers are reset to idle so this
     * capture does not restart metering or the AF trigger left set by startFocus. The capture has
     * no callback, and exceptions such as a released session are only logged.
     */
    private void takePicture() {
        try {
            // In portrait deviceOrientation is 1, which maps to 0, giving 90.
            jpegOrientation = ROTATION_DEGREES.get(deviceOrientation) + 90;
            previewRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);
            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            previewRequestBuilder.addTarget(imageSurface);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            if (captureSession != null) {
                // 停止预览后拍照，结果由 imageReader 接收
                captureSession.stopRepeating();
                if (previewRequestBuilder != null && captureSession != null) {
                    captureSession.capture(previewRequestBuilder.build(), null, null);
                }
            }
        } catch (Exception e) {
            AppLog.log("doTakePicAction--->>>" + e.toString());
        }
    }

    /**
     * Plays the indicator at most once until stopAnimation clears the flag; the play is posted to
     * the UI thread.
     */
    private void showAnimationOnce() {
        if (!animationShown) {
            runOnUiThread(this::playAnimation);
            animationShown = true;
        }
    }

    /**
     * Reached both from a touch and from AF scanning results. FrameLayout params built from margin
     * params carry no gravity, so after a move the view is placed by its left and top margins
     * rather than the centred gravity initView set.
     */
    private void showAnimationOnMove() {
        if (meteringRegions != null) {
            // 将对焦动画移动到触摸位置
            int width = binding.focusView.getWidth();
            int height = binding.focusView.getHeight();
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(binding.focusView.getLayoutParams());
            marginParams.setMargins(touchRawX - width / 2, touchRawY - height / 2, marginParams.rightMargin, marginParams.bottomMargin);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(marginParams);
            binding.focusView.setLayoutParams(frameParams);
        }
        if (!animationShown) {
            binding.focusView.start();
            animationShown = true;
        }
    }

    private void hideAnimation() {
        binding.focusView.hide();
    }

    /**
     * Reached on a focused result; pausing keeps later unfocused states and retries from calling
     * startFocus until a touch or a new preview clears the flag.
     */
    private void stopAnimation() {
        if (animationShown) {
            binding.focusView.stop();
            animationShown = false;
        }
        focusPaused = true;
    }

    /**
     * Rebuilds the whole capture pipeline and is also called by toggleFlash, so any existing
     * session is torn down first. A fresh request builder drops targets, triggers and regions left
     * by earlier captures. The session is created with both surfaces because a capture can target
     * only surfaces configured in its session. Returns quietly while the texture or device is not
     * ready.
     */
    private void startPreview() {
        try {
            if (binding.textureView == null) {
                return;
            }
            SurfaceTexture texture = binding.textureView.getSurfaceTexture();
            if (texture == null || cameraDevice == null) {
                return;
            }
            hideAnimation();
            if (captureSession != null) {
                captureSession.abortCaptures();
                captureSession.stopRepeating();
                captureSession.close();
                captureSession = null;
            }
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, CameraHelper.getInstance().getFpsRange(cameraId));
            focusPaused = false;
            // Resetting the cached AF state makes the first result of the new session count as a
            // change.
            focusState = CameraMetadata.CONTROL_AF_STATE_INACTIVE;
            applyBaseRequestSettings();
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            applyExposureSettings();
            updateFlashMode();
            setupImageReader();
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    AppLog.log("会话注册失败");
                }

                // Sends one AF start trigger to the new session unless focus is paused; the
                // trigger stays set in the builder until a later step sets another value.
                private void triggerInitialFocus() {
                    if (binding.textureView == null) {
                        return;
                    }
                    if (focusPaused) {
                        return;
                    }
                    try {
                        if (captureSession == null) {
                            return;
                        }
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                        captureSession.capture(previewRequestBuilder.build(), null, backgroundHandler);
                    } catch (CameraAccessException ex) {

                    }
                }

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    if (cameraDevice == null) {
                        return;
                    }
                    // Stored before any request is built so startFocus and the result callback see
                    // the live session.
                    captureSession = session;
                    try {
                        if (captureSession == null) {
                            return;
                        }
                        applyBaseRequestSettings();
                        // previewSurface is added here, once the session exists; imageSurface is
                        // added only by takePicture.
                        previewRequestBuilder.addTarget(previewSurface);
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                                new CameraCaptureSession.CaptureCallback() {
                                    @Override
                                    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                                        super.onCaptureCompleted(session, request, result);
                                        // Results arriving after releaseCamera has nulled the
                                        // device or session are ignored.
                                        if (null != session && null != cameraDevice && null != captureSession && null != previewRequestBuilder && null != binding.focusView) {
                                            handleFocusState(result.get(CaptureResult.CONTROL_AF_STATE));
                                        }
                                    }
                                }, backgroundHandler);
                        getOrCreateMessageHandler().postDelayed(() -> triggerInitialFocus(), 200);
                    } catch (Exception e) {
                        logError("startPreviewOrRestartPreview--->" + e.toString());
                    }

                }
            }, backgroundHandler);
        } catch (Exception e) {
            logError("startPreviewOrRestartPreview--->" + e.toString());
        }


    }




    /**
     * Checks the device-level flash feature; when it is absent, initView hides the flash button
     * and updateFlashMode leaves flash settings out of the request.
     */
    public boolean hasFlashFeature() {
        PackageManager packageManager = getApplication().getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Sets up the focus indicator with a 200 ms scale from 2x to 1x about its centre, starting
     * hidden and centred, then the orientation listener and flash button, and waits for the
     * TextureView surface before requesting camera permission and opening the camera. Touches on
     * the TextureView go to handleTouchFocus.
     */
    @Override
    public void initView() {
        scaleAnimation = new ScaleAnimation(2f, 1f, 2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100 * 2);
        binding.focusView.setVisibility(View.INVISIBLE);
        binding.focusView.setmMainHandler(messageHandler);
        binding.focusView.setmAnimation(scaleAnimation);

        initOrientationListener();
        if (!hasFlashFeature()) {
            binding.ivLightSwitch.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        binding.focusView.setLayoutParams(layoutParams);
        binding.focusView.prepare();
        CameraHelper.getInstance().setActivity(this);

        binding.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                try {
                    // Records the surface size that processCapturedImage later passes to
                    // saveImage.
                    binding.textureView.setFinalPicSize(width, height);
                    requestCameraPermission(true, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onResult(int returnCode) {
                            openCamera();
                        }
                    });
                } catch (Exception e) {
                    finish();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (texture != null) {
                    try {
                        texture.release();
                    } catch (Exception ex) {
                        AppLog.log(ex.toString());
                    }
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });

        binding.textureView.setCallBack(this::handleTouchFocus);
    }

    @SuppressLint({"CheckResult"})
    @Override
    public void bindEvents() {


        throttleClicksById(R.id.iv_take_pic_back).subscribe(this::onBackClicked);
        throttleClicksById(R.id.bt_take_pic).subscribe(this::onTakePicClicked);
        throttleClicksById(R.id.iv_camera_open_album).subscribe(this::onAlbumClicked);
        throttleClicksById(R.id.iv_light_switch).subscribe(this::onFlashClicked);
    }






    /**
     * Switches flashMode between 2 and 1 and swaps the icon; any other value is left as it is. The
     * setting only reaches the camera when startPreview rebuilds the request, so the preview is
     * restarted on every call.
     */
    public void toggleFlash(final ImageView imageButton) {
        if (flashMode == 2) {
            flashMode = 1;
            imageButton.setImageResource(R.mipmap.btn_flash_on);
        } else if (flashMode == 1) {
            flashMode = 2;
            imageButton.setImageResource(R.mipmap.btn_flash_off);
        }
        startPreview();
    }





    /**
     * FLASH_MODE takes effect only while CONTROL_AE_MODE is ON or OFF, so AE stays ON in both
     * branches; mode 1 uses TORCH, keeping the light on through preview and capture. Without a
     * flash feature no AE or flash key is set and the button is hidden on the UI thread.
     */
    public void updateFlashMode() {
        if (!hasFlashFeature()) {
            AppLog.log("不支持闪光灯");
            runOnUiThread(this::hideFlashButton);
            return;
        }
        if (1 == flashMode) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
    }

    /**
     * Works in two steps: a single capture cancels any running AF, and only when it completes are
     * the metering regions, if CameraHelper reports metering support, and an AF start trigger sent
     * in a second capture. Calls while focus is paused, within 200 ms of the last accepted call,
     * or without a device, session or builder do nothing. Both captures report on
     * backgroundHandler.
     */
    public void startFocus() {
        if (focusPaused || (System.currentTimeMillis() - lastFocusTime < 200)) {
            return;
        }
        lastFocusTime = System.currentTimeMillis();

        try {
            if (cameraDevice == null || captureSession == null || previewRequestBuilder == null) return;

            // 取消当前对焦
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            captureSession.capture(previewRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    try {
                        if (session == null || cameraDevice == null || captureSession == null || previewRequestBuilder == null) return;

                        // 重复设置测光区域和对焦请求
                        if (CameraHelper.getInstance().isMeteringSupported()) {
                            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRegions);
                        }
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

                        captureSession.capture(previewRequestBuilder.build(), null, backgroundHandler);
                    } catch (CameraAccessException ignored) {

                    }
                }
            }, backgroundHandler);
        } catch (Exception e) {
            logError("startFocus--->" + e.toString());
        }
    }


    /**
     * On first creation the crop type comes from the DO_TYPE extra, defaulting to 5000; on
     * recreation it comes from the value onSaveInstanceState wrote. Type 5003 hides the album
     * button, leaving only the camera path, which openCropActivity routes to OCR cropping.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                cropType = intent.getIntExtra("DO_TYPE", 5000);
            }
        } else {
            cropType = savedInstanceState.getInt("doPtType");
        }
        if (cropType == 5003) {
            findViewById(R.id.iv_camera_open_album).setVisibility(View.GONE);
        }
    }

    @Override
    public CameraActivityBinding createBinding() {
        return CameraActivityBinding.inflate(getLayoutInflater());
    }

    @Override
    public int getLayoutId() {
        return 0;
    }


    /**
     * For the picker, the first picked path, if any, goes to PtCameraCropActivity with the album
     * flag set; whether or not a picture was chosen, onBackPressed then releases everything and
     * leaves. Request code 0 reopens the camera after 500 ms.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImagePickerHelper.REQUEST_CODE_PICK) {
            if (Activity.RESULT_OK == resultCode) {
                List<String> pickedPaths = ImagePickerHelper.getPickedPaths(data);
                String imagePath = pickedPaths.isEmpty() ? null : pickedPaths.get(0);
                if (imagePath != null) {
                    Intent intent = new Intent(activity, PtCameraCropActivity.class);
                    intent.putExtra("imgPath", imagePath);
                    intent.putExtra("DO_TYPE", cropType);
                    intent.putExtra("DO_TYPE_FROM_ALBUM", true);
                    activity.startActivity(intent);
                }
            }
            activity.onBackPressed();
        } else if (requestCode == 0) {
            if (null != binding.textureView) {
                getOrCreateMessageHandler().postDelayed(() -> reopenCamera(), 500);
            }
        }
    }

    /**
     * Releases the camera and unregisters the sensor listener before leaving; nulling
     * orientationListener keeps onDestroy from unregistering it again and stops the guide popup
     * from showing.
     */
    @Override
    public void onBackPressed() {
        releaseCamera();
        backgroundHandler.removeCallbacks(null);
        if (orientationListener != null) {
            sensorManager.unregisterListener(orientationListener);
            orientationListener = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersiveFlags();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        // The same cleanup as onBackPressed, for exits that skip it; the null check makes the
        // unregister happen once.
        if (orientationListener != null) {
            sensorManager.unregisterListener(orientationListener);
            orientationListener = null;
        }
        super.onDestroy();
    }


    /**
     * Stores cropType under the key initData reads when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("doPtType", cropType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setImmersiveFlags();
    }


    /**
     * Builds the popup and its looping animation on first use, inflating with the activity from
     * TopActivityHolder; later calls reuse it and return early while it is showing. Each show dims
     * the window to 0.6, which onGuideDismissed restores to 1.0 while cancelling the animation.
     * The popup closes through its button or through onOrientationChanged.
     */
    public void showGuidePopup(View view) {

        if (orientationListener != null) {
            if (guidePopup == null) {
                LayoutInflater inflater = LayoutInflater.from(TopActivityHolder.getInstance().getActivity());
                final View popContentV = inflater.inflate(R.layout.pop_cam_guid, null);
                guidePopup = new PopupWindow(popContentV, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                guidePopup.setContentView(popContentV);

                guideAnimation = popContentV.findViewById(R.id.cam_preview_lottieAnimationView);
                guideAnimation.setImageAssetsFolder("images");
                guideAnimation.setAnimation("lottie/lottie_cam_guide_preview.json");
                guideAnimation.loop(true);

                popContentV.findViewById(R.id.cam_preview_know).setOnClickListener(this::onGuideKnowClicked);
            } else {
                if (guidePopup.isShowing()) {
                    return;
                }
            }
            BaseActivity.setWindowAlpha(activity, 0.6f);

            guidePopup.setOnDismissListener(this::onGuideDismissed);

            guidePopup.setTouchable(true);

            guidePopup.setBackgroundDrawable(new ColorDrawable(0));

            guidePopup.setOutsideTouchable(false);

            guidePopup.setTouchInterceptor(this::onGuideTouch);

            guideAnimation.playAnimation();

            try {
                // Not shown once the activity is finishing; a failure to show is only logged.
                if (guidePopup != null && activity != null && !activity.isFinishing()) {
                    guidePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            } catch (Exception e) {
                AppLog.log("popGuidWindow-->>" + e.toString());
            }

        }
    }


    // 1：闪光灯开，2：闪光灯关
    private int flashMode = 2;
}
