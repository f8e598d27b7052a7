/*
 * Wraps the Camera2 CameraManager for the camera screen as one shared instance. setActivity must
 * run first, because every lookup goes through the stored context. getCameraId picks the camera
 * and keeps its id in a field that isAutoFocusSupported and isMeteringSupported read, so those two
 * need getCameraId to have run; getPreviewSize and getFpsRange take the id as an argument.
 * saveImage is the capture path: an ImageReader frame is packed as NV21, taken through JPEG to a
 * Bitmap, rotated, centre-cropped and written to a file.
 */
package com.pritarel.alphaeggprinter.widget.cameranew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;

import com.pritarel.alphaeggprinter.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Camera2 helper of the camera screen: picks the back camera and its preview size, reports what it
 * supports, and turns a captured YUV frame into a JPEG file cut to the preview's shape.
 */
public class CameraHelper {
    /** Largest preview side taken, to keep the captured frame small enough to process. */
    private static final int MAX_PREVIEW_SIDE = 1920;

    /**
     * Created lazily by the synchronized getInstance, so all callers share one context and one
     * cameraId.
     */
    private static CameraHelper instance;
    private Context context;
    private String cameraId;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        // Only the application context is kept, so this long-lived instance holds no reference to
        // the activity.
        this.context = activity.getApplicationContext();
    }

    public CameraManager getCameraManager() {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** The back camera, else the first one; null without cameras. */
    public String getCameraId() {
        // Reset first, so a failed lookup returns null rather than an id from an earlier call.
        cameraId = null;
        try {
            String[] ids = getCameraManager().getCameraIdList();
            for (String id : ids) {
                Integer facing = getCameraManager().getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            // Fallback when no camera reports LENS_FACING_BACK, e.g. a device with only a front
            // camera.
            if (cameraId == null && ids.length > 0) {
                cameraId = ids[0];
            }
        } catch (Exception ignored) {
        }
        // Any exception from the camera service is swallowed and leaves cameraId at null, or at
        // the id already picked before the failure.
        return cameraId;
    }

    public CameraCharacteristics getCameraCharacteristics(String id) {
        try {
            // A null id gives null without calling the camera service; lookup errors also give
            // null, which every caller here treats as nothing listed.
            return id == null ? null : getCameraManager().getCameraCharacteristics(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The preview size whose shape is closest to the view's (the sensor is landscape, the view is
     * usually portrait), the largest such size up to 1920 a side.
     */
    public Size getPreviewSize(String id, int viewWidth, int viewHeight) {
        CameraCharacteristics characteristics = getCameraCharacteristics(id);
        StreamConfigurationMap map = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (sizes == null || sizes.length == 0) {
            // With no size list the view's own size is returned with the long side first, in the
            // sensor's landscape order.
            return new Size(Math.max(viewWidth, viewHeight), Math.min(viewWidth, viewHeight));
        }
        // The target is long side over short side, so portrait and landscape shapes compare alike;
        // a view not yet laid out falls back to 4:3.
        float target = viewWidth > 0 && viewHeight > 0
                ? Math.max(viewWidth, viewHeight) / (float) Math.min(viewWidth, viewHeight) : 4f / 3f;
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Size size : sizes) {
            if (Math.max(size.getWidth(), size.getHeight()) > MAX_PREVIEW_SIDE) {
                continue;
            }
            float ratio = Math.max(size.getWidth(), size.getHeight()) / (float) Math.min(size.getWidth(), size.getHeight());
            float diff = Math.abs(ratio - target);
            // Ratios within 0.01 of the best count as equal, and the larger area wins. For a
            // 1080x1920 view the target is 1.778: 1920x1080 (diff 0) beats 1440x1080 (diff 0.444),
            // and 2560x1440 is skipped by the size cap.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
                bestDiff = diff;
            }
        }
        // best is null only when every size exceeds the cap; the last listed size is then taken.
        return best != null ? best : sizes[sizes.length - 1];
    }

    /** The frame-rate range with the highest top (the steadiest of those), 15-30 if none is listed. */
    public Range<Integer> getFpsRange(String id) {
        CameraCharacteristics characteristics = getCameraCharacteristics(id);
        Range<Integer>[] ranges = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Range<Integer> best = null;
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                // Example: of [15,30], [30,30] and [7,24], [30,30] wins, since 30 beats 24 and,
                // between the two tops of 30, the bottom of 30 beats 15.
                if (best == null || range.getUpper() > best.getUpper()
                        || (range.getUpper().equals(best.getUpper()) && range.getLower() > best.getLower())) {
                    best = range;
                }
            }
        }
        return best != null ? best : new Range<>(15, 30);
    }

    public boolean isAutoFocusSupported() {
        CameraCharacteristics characteristics = getCameraCharacteristics(cameraId);
        int[] modes = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (modes != null) {
            for (int mode : modes) {
                // Only CONTROL_AF_MODE_AUTO counts; a camera that lists only continuous focus
                // modes reports false.
                if (mode == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMeteringSupported() {
        CameraCharacteristics characteristics = getCameraCharacteristics(cameraId);
        Integer regions = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        // True when the camera accepts at least one autofocus region; a missing key counts as
        // none.
        return regions != null && regions > 0;
    }

    /**
     * Reads the latest YUV_420_888 frame, turns it by jpegOrientation, cuts it to the shape of
     * finalSize (the preview view) and writes it as "Le_<time>.jpg" in the app's DCIM folder.
     * Returns the file path.
     */
    public String saveImage(int jpegOrientation, CameraTextureView view, Size previewSize, Size finalSize, ImageReader reader) throws Exception {
        Bitmap frame;
        // try-with-resources closes the Image as soon as its bytes are copied out, returning it to
        // the reader before the slower bitmap work.
        try (Image image = reader.acquireLatestImage()) {
            if (image == null) {
                throw new IllegalStateException("No captured frame");
            }
            // The planes are repacked because YuvImage takes NV21, not the three-plane YUV_420_888
            // layout.
            byte[] nv21 = toNv21(image);
            YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            yuv.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 95, jpeg);
            byte[] bytes = jpeg.toByteArray();
            // The JPEG round trip is the route from YUV data to a Bitmap that can be rotated and
            // cropped.
            frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (frame == null) {
            throw new IllegalStateException("Frame cannot be decoded");
        }
        // Multiples of 360, including 0, skip the extra bitmap copy; other values, negative ones
        // too, rotate by that many degrees.
        if (jpegOrientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(jpegOrientation);
            // filter true smooths the turned pixels; for 90 or 270 degrees width and height swap.
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        }
        // Without a usable finalSize, e.g. when setFinalPicSize never ran on the view, the whole
        // rotated frame is saved.
        if (finalSize != null && finalSize.getWidth() > 0 && finalSize.getHeight() > 0) {
            float target = finalSize.getWidth() / (float) finalSize.getHeight();
            int w = frame.getWidth();
            int h = frame.getHeight();
            // A frame wider than the target loses equal strips left and right, otherwise top and
            // bottom. Example: a 1080x1920 frame with finalSize 1080x1440 (target 0.75) is
            // narrower, so ch = round(1080 / 0.75) = 1440 and the crop starts at y = (1920 - 1440)
            // / 2 = 240.
            if (w / (float) h > target) {
                int cw = Math.round(h * target);
                frame = Bitmap.createBitmap(frame, (w - cw) / 2, 0, cw, h);
            } else {
                int ch = Math.round(w / target);
                frame = Bitmap.createBitmap(frame, 0, (h - ch) / 2, w, ch);
            }
        }
        File dir = new File(FileUtils.getAlphaEggDir());
        // The folder is created only when missing; if that fails the method throws before any file
        // is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
        // Built as the crop screens expect it when they delete the temporary photo.
        String path = FileUtils.getAlphaEggDir() + File.separator + "Le_" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The stream is closed by try-with-resources even if compress throws.
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return path;
    }

    /** Copies the three planes of a YUV_420_888 image into NV21 order (Y, then V/U pairs). */
    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // NV21 holds a full-size Y plane followed by one V/U pair per 2x2 block, hence
        // width*height*3/2 bytes; e.g. 640x480 gives 307200 Y bytes plus 153600 chroma bytes.
        byte[] out = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        copyPlane(planes[0], width, height, out, 0, 1);
        // Plane 2 (V) fills the even chroma slots from width*height and plane 1 (U) the odd slots
        // one byte later, giving the V,U,V,U order NV21 uses.
        copyPlane(planes[2], width / 2, height / 2, out, width * height, 2);
        copyPlane(planes[1], width / 2, height / 2, out, width * height + 1, 2);
        return out;
    }

    private static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int step) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int pos = offset;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // rowStride skips row padding and pixelStride skips bytes between samples; e.g. a
                // chroma plane with pixelStride 2 is read at every second byte.
                int index = row * rowStride + col * pixelStride;
                // An index at or past the buffer's limit writes 0 instead of throwing.
                out[pos] = index < buffer.limit() ? buffer.get(index) : 0;
                pos += step;
            }
        }
    }

    /**
     * These close helpers accept null, so teardown can pass whichever of reader, session and
     * device were created.
     */
    public static void closeImageReader(ImageReader reader) {
        if (reader != null) {
            reader.close();
        }
    }

    public static void closeCaptureSession(CameraCaptureSession session) {
        if (session != null) {
            session.close();
        }
    }

    public static void closeCameraDevice(CameraDevice device) {
        if (device != null) {
            device.close();
        }
    }
}
