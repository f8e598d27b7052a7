/*
 * Shows a bottom dialog with take-photo, pick-photo, new-canvas and cancel buttons, and starts the
 * camera or the gallery for a result on the activity under REQUEST_CODE_CAPTURE or
 * REQUEST_CODE_PICK. The activity's result handler passes the code and Intent to getResultUri or
 * getPickedPaths, which turn the result into a file Uri or paths and copy picked images into the
 * app's Pictures directory when needsCopy says so. startCamera goes through createCaptureUri,
 * which stores the output file's path and Uri in static Constant fields that getResultUri reads
 * back for captures. A missing permission is requested from the activity, and the launch runs
 * again from the grant callback.
 */
package com.pritarel.alphaeggprinter.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.ui.AppContext;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.draw.NewCanvasDrawActivity;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyPrinterWorksActivity;
import com.pritarel.alphaeggprinter.ui.printer.errors.PrinterFtErrorActivity;
import com.pritarel.alphaeggprinter.ui.printer.label.activity.LabelEditActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.visitingcard.VisitingCardEditActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-sheet dialog that offers camera, gallery and a new canvas, plus static gallery helpers.
 * The dialog and its camera and gallery launches act on the activity the helper was made for.
 */
public class ImagePickerHelper implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; getResultUri and startPickerOrCamera branch
     * on them, so the caller's onActivityResult must compare against these values.
     */
    public static final int REQUEST_CODE_CAPTURE = 6001;
    public static final int REQUEST_CODE_PICK = 6002;
    public static final int DEFAULT_IMAGE_TYPE = 4;
    public static final String IMAGE_TYPE_KEY = "imageType";
    public static final String IMAGE_PATH_KEY = "imagePath";
    public static final String NO_SD_CARD_MESSAGE = "SD卡不存在，无法设置头像";

    /**
     * Built on first use by createDialog and reused afterwards, so its buttons and visibility
     * set-up happen once per helper.
     */
    private Dialog dialog = null;
    /**
     * The activity this helper was made for. get() returns null once that activity is collected.
     */
    private WeakReference<BaseActivity> activityRef;
    /**
     * Set by showDialogWithCallback and never cleared, so after one such call the photo buttons
     * keep going to it even when the dialog is later opened through showDialog.
     */
    private ImageSourceListener callback;

    public ImagePickerHelper(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Goes ahead from API 30 on (the storage request grants at once there, with nothing asked) or
     * if either permission 124 or storage access is present. Otherwise it asks, then calls itself
     * again from the grant callback.
     */
    private void launchGalleryPicker() {
        if (Build.VERSION.SDK_INT < 30 && !PermissionHelper.checkPermission(124)
                && !StorageUtils.hasStorageAccess()) {
            activityRef.get().requestStoragePermission(false, requestCode -> launchGalleryPicker());
            return;
        }
        // Single-image pick from shared media images. The chooser title is Chinese or English
        // according to the activity's language, and the result arrives under REQUEST_CODE_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        String title = LanguageUtils.isChinese(activityRef.get()) ? "选择图片" : "Select Picture";
        activityRef.get().startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE_PICK);
    }

    /**
     * Static counterpart of launchGalleryPicker that works for any activity and uses the same
     * permission gate; the grant callback re-enters with the same arguments.
     */
    public static void pickImages(BaseActivity activity, boolean allowMultiple) {
        if (Build.VERSION.SDK_INT < 30 && !PermissionHelper.checkPermission(124)
                && !StorageUtils.hasStorageAccess()) {
            activity.requestStoragePermission(false, requestCode -> pickImages(activity, allowMultiple));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Multi-select sets EXTRA_ALLOW_MULTIPLE. On devices whose manufacturer is "google" the
        // action is switched to ACTION_GET_CONTENT and the image type stays the same;
        // getPickedPaths reads either kind of result.
        if (allowMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            if (Build.MANUFACTURER.equalsIgnoreCase("google")) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
        }
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        String title = LanguageUtils.isChinese(activity) ? "选择图片" : "Select Picture";
        activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE_PICK);
    }

    public static List<String> getPickedPaths(Intent intent) {
        List<String> paths = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            // At most three items are taken. Picking five gives paths for the first three, and
            // fewer if a copy fails or a path resolves empty, since those items are skipped.
            // Without ClipData the single pick goes through getResultUri, which may itself copy
            // the image.
            int count = Math.min(clipData.getItemCount(), 3);
            for (int i = 0; i < count; i++) {
                ClipData.Item item = clipData.getItemAt(i);
                String path = FileNameUtils.getFilePath(item.getUri());
                if (needsCopy(path)) {
                    // The copy keeps the picked file's name: "/storage/emulated/0/DCIM/IMG_1.jpg"
                    // gives "IMG_1.jpg". With no slash, lastIndexOf returns -1 and the whole
                    // string is used.
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    File file = FileUtils.copyUriToFile(item.getUri(), Environment.DIRECTORY_PICTURES, name, AppContext.getInstance());
                    path = file == null ? null : file.getAbsolutePath();
                }
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        } else {
            String path = FileNameUtils.getFilePath(getResultUri(REQUEST_CODE_PICK, intent));
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * For picks on API 29+ without legacy storage, the image is copied and a file Uri to the copy
     * is returned, or null when there is no picture to copy. For captures, the result comes from
     * the static paths set by createCaptureUri, not from data. Any other code gives null.
     */
    public static Uri getResultUri(int requestCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK) {
            Uri uri = data != null ? data.getData() : null;
            if (Build.VERSION.SDK_INT >= 29 && !Environment.isExternalStorageLegacy()) {
                String path = FileNameUtils.getFilePath(uri);
                if (path == null) {
                    return null;
                }
                String name = path.substring(path.lastIndexOf("/") + 1);
                File file = FileUtils.copyUriToFile(uri, Environment.DIRECTORY_PICTURES, name, AppContext.getInstance());
                return file == null ? null : Uri.fromFile(file);
            }
            // Below API 29, or with legacy storage, the picked Uri is returned unchanged, and it
            // can be null.
            return uri;
        } else if (requestCode == REQUEST_CODE_CAPTURE) {
            String path;
            // Below API 24 the path comes from CAPTURE_URI when that is set and otherwise from
            // APP_DATA_PATH. From API 24 on it comes from APP_DATA_PATH alone. createCaptureUri
            // writes both fields.
            if (Build.VERSION.SDK_INT < 24) {
                if (Constant.CAPTURE_URI != null) {
                    path = FileNameUtils.normalizePath(FileNameUtils.normalizePath(
                            Constant.CAPTURE_URI.toString()));
                } else {
                    path = Constant.APP_DATA_PATH;
                }
            } else {
                path = FileNameUtils.normalizePath(Constant.APP_DATA_PATH);
            }
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            return Uri.fromFile(new File(path));
        }
        return null;
    }

    /**
     * True only from API 29 with a non-empty path, and then when storage is scoped or the path
     * does not contain the package name. For example, on API 29 with legacy storage
     * "/storage/emulated/0/DCIM/a.jpg" needs a copy, while a path inside the app's package folder
     * does not. Below API 29 the result is false.
     */
    public static boolean needsCopy(String path) {
        return Build.VERSION.SDK_INT >= 29 && !TextUtils.isEmpty(path)
                && (!Environment.isExternalStorageLegacy() || !path.contains(AppContext.getInstance().getPackageName()));
    }

    /**
     * Camera permission callback. It ignores the request code and runs startCamera again, which
     * rechecks the permission before launching.
     */
    private void onPermissionResult(int requestCode) {
        startCamera();
    }

    /**
     * Full-width dialog pinned to the bottom of the window and dismissed by a touch outside it;
     * all four buttons go to onClick.
     */
    @SuppressLint("SetTextI18n")
    private void createDialog() {
        if (dialog == null) {
            dialog = new Dialog(activityRef.get(), R.style.MyDialog);
            dialog.setContentView(R.layout.main_camera_select);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(layoutParams);
            dialog.setCanceledOnTouchOutside(true);
            Button btnTakePhoto = dialog.findViewById(R.id.btn_take_photo);
            Button btnPickPhoto = dialog.findViewById(R.id.btn_pick_photo);
            Button btnNewCanvas = dialog.findViewById(R.id.btn_new_canvas_bt);
            Button btnCancel = dialog.findViewById(R.id.btn_cancel);
            btnTakePhoto.setOnClickListener(this);
            btnPickPhoto.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            btnNewCanvas.setOnClickListener(this);
            // These five activity types hide the new-canvas button and the main_camera_slect_d2
            // view. Because the dialog is built once, the hint appended to the take-photo text for
            // MyPrinterWorksActivity is added once per helper.
            if (activityRef.get() instanceof MainActivity
                    || activityRef.get() instanceof PrinterFtErrorActivity
                    || activityRef.get() instanceof LabelEditActivity
                    || activityRef.get() instanceof VisitingCardEditActivity
                    || activityRef.get() instanceof MyPrinterWorksActivity) {
                dialog.findViewById(R.id.main_camera_slect_d2).setVisibility(View.GONE);
                btnNewCanvas.setVisibility(View.GONE);
                if (activityRef.get() instanceof MyPrinterWorksActivity) {
                    btnTakePhoto.setText(btnTakePhoto.getText()
                            + activityRef.get().getString(R.string.pt_funcs_camera_sys_hint));
                }
            }
        }
    }

    public void openGallery() {
        launchGalleryPicker();
    }

    /**
     * Permission 123 is checked first. If it is missing, the activity asks for it and
     * onPermissionResult retries.
     */
    private void startCamera() {
        if (!PermissionHelper.checkPermission(123)) {
            activityRef.get().requestCameraPermission(true, requestCode -> onPermissionResult(requestCode));
            return;
        }
        // Capture needs mounted external storage. EXTRA_OUTPUT points the camera at the file from
        // createCaptureUri, so the picture is later found through the Constant fields rather than
        // the result Intent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createCaptureUri());
            activityRef.get().startActivityForResult(intent, REQUEST_CODE_CAPTURE);
            return;
        }
        Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.scan_pic_no_sd_hint),
                Toast.LENGTH_LONG).show();
    }

    public boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @SuppressLint("MissingPermission")
    public void startPickerOrCamera(int requestCode) {
        if (requestCode == REQUEST_CODE_PICK) {
            openGallery();
        } else if (requestCode == REQUEST_CODE_CAPTURE) {
            startCamera();
        }
    }

    public void showDialog() {
        if (isSdCardMounted()) {
            createDialog();
            dialog.show();
        } else {
            Toast.makeText(activityRef.get(), NO_SD_CARD_MESSAGE, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The callback is stored only when storage is mounted, so a call that fails leaves any earlier
     * callback in place.
     */
    public void showDialogWithCallback(ImageSourceListener callback) {
        if (isSdCardMounted()) {
            this.callback = callback;
            createDialog();
            dialog.show();
        } else {
            Toast.makeText(activityRef.get(), NO_SD_CARD_MESSAGE, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses one fixed file, alphaeggtemp.jpg in the external cache directory, and deletes and
     * recreates it on each call, so a new capture replaces the last one. When getFileUri gives
     * null, a Uri parsed from the bare absolute path, with no scheme, is used instead.
     */
    public Uri createCaptureUri() {
        File imageFile = new File(activityRef.get().getExternalCacheDir(), "/alphaeggtemp.jpg");
        FileUtils.getInstance().deleteRecursively(imageFile);
        FileUtils.getInstance().createFileWithParents(imageFile);
        Uri imageUri = FileUtils.getFileUri(imageFile);
        Constant.APP_DATA_PATH = imageFile.getAbsolutePath();
        if (imageUri == null) {
            imageUri = Uri.parse(Constant.APP_DATA_PATH);
        }
        Constant.CAPTURE_URI = imageUri;
        return imageUri;
    }

    /**
     * Each handled button dismisses the dialog after acting. The photo buttons defer to the
     * callback when one is set and otherwise launch the camera or gallery directly. Other view ids
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.btn_new_canvas_bt:
                activityRef.get().startActivity(new Intent(activityRef.get(), NewCanvasDrawActivity.class));
                dialog.dismiss();
                break;
            case R.id.btn_take_photo:
                if (callback != null) {
                    callback.onTakePhoto();
                } else {
                    startPickerOrCamera(REQUEST_CODE_CAPTURE);
                }
                dialog.dismiss();
                break;
            case R.id.btn_pick_photo:
                if (callback != null) {
                    callback.onPickPhoto();
                } else {
                    startPickerOrCamera(REQUEST_CODE_PICK);
                }
                dialog.dismiss();
                break;
        }
    }

    /**
     * Receives photo-button taps in place of the built-in launch once it is set through
     * showDialogWithCallback.
     */
    public interface ImageSourceListener {
        void onPickPhoto();

        void onTakePhoto();
    }
}
