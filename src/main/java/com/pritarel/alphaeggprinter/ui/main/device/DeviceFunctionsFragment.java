/*
 * Serves as the device tab: each function tile either opens a screen directly or records a pending
 * request code and shows an image picker, and handleActivityResult later routes the picked path to
 * a crop, edit, flip or printer flow. Printer readiness is checked by posting a string on EventBus
 * and waiting for an "_OK" or "_NG" String[] reply. The reply handler reads isPrinterStateCheck,
 * imageSelectPending and the static pendingImagePath to choose between updating the status icon,
 * opening the picker, opening the connect screen, or loading the pending image on a worker thread.
 * The same handler keeps a JSON list of image paths stored under the key FEED_INFO through
 * LanguageUtils.
 */
package com.pritarel.alphaeggprinter.ui.main.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.NoteSubjectTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.AppContext;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.bt.ScanActivity;
import com.pritarel.alphaeggprinter.ui.draw.FlipPhotoActivity;
import com.pritarel.alphaeggprinter.ui.draw.NewCanvasDrawActivity;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.main.device.activity.CreativeDrawingActivity;
import com.pritarel.alphaeggprinter.ui.main.device.activity.LpEditImgActivity;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyDrawWorksActivity;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyPrinterWorksActivity;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.PtOcrCropActivity;
import com.pritarel.alphaeggprinter.ui.printer.errors.PrinterNewCameraActivity;
import com.pritarel.alphaeggprinter.ui.printer.errors.PtCameraCropActivity;
import com.pritarel.alphaeggprinter.ui.printer.label.activity.LabelCreateSettingsActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateFactoryActivity;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxActivity;
import com.pritarel.alphaeggprinter.ui.scanpic.ScanFilesActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.FileNameUtils;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.util.ImagePickerHelper;
import com.pritarel.alphaeggprinter.util.LanguageUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.DeviceFragmentBinding;

/**
 * 设备Tab：各功能入口与打印机状态检测。
 */
public class DeviceFunctionsFragment extends BaseFragment<DeviceFragmentBinding> {

    /**
     * These codes are only stored in pendingRequestCode and matched in handleActivityResult's
     * switch. They are not passed to the picker, which reports its own capture or pick code.
     */
    private static final int REQUEST_CONNECT_PIC = 1002;
    private static final int REQUEST_PRINT_CROP = 1001;
    private static final int REQUEST_PRINT_CAMERA = 1003;
    private static final int REQUEST_UNUSED_1401 = 1401;
    private static final int REQUEST_LP_EDIT = 1405;
    private static final int REQUEST_OCR_CROP = 1406;
    private static final int REQUEST_FLIP_PHOTO = 1407;

    /**
     * Static fields belong to the class, so a re-created fragment instance still sees the flow and
     * path set before the picker opened. pendingRequestCode goes back to 0 after a routed or
     * cancelled result. pendingImagePath is cleared by whichever loader consumes it.
     */
    private static int pendingRequestCode = 0;
    private static String pendingImagePath = null;

    /**
     * Posted 3 seconds after each check. If no reply has arrived by then, it drops the manual-pick
     * request so a late OK does not pop up the picker. It clears only imageSelectPending.
     */
    private Runnable printCheckTimeout = new Runnable() {
        @Override
        public void run() {
            //检测超时
            imageSelectPending = false;
        }
    };

    @Override
    public DeviceFragmentBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return DeviceFragmentBinding.inflate(inflater, container, false);
    }

    /**
     * The isRegistered guard matters because EventBus throws if the same subscriber registers
     * twice, and this hook may run again for the same instance.
     */
    @Override
    public void onInitData() {
        //事件通道
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //初始化默认科目
        ThreadUtils.execute(this::initDefaultSubjects);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindClickListeners() {
        // A 2-second throttle stops repeated taps from starting overlapping checks. With the flag
        // set, an OK reply only turns the icon on, and an NG reply opens ConnectPrinterActivity.
        throttledClicks(R.id.iv_main_device_pt_state, 2000L)
                .subscribe(v -> {
                    isPrinterStateCheck = true;
                    startPrintCheck();
                });

        //扫描页面
        clicks(R.id.iv_main_device_pt_scan).subscribe(v -> {
            openActivity(ScanActivity.class);
        });

        //主要功能区域：无数据时提示并跳转到作品页，否则拍照/选图后裁剪打印
        clicks(R.id.ll_device_function_top_main).subscribe(v -> {
            // If no subject rows exist yet, the warning dialog's callback sends the user to the
            // works page instead of starting a capture.
            long rowCount = DrawTableDao2.countSubjects();
            if (rowCount == 0) {
                mActivity.getPresenter().showToastDialog(
                        getString(R.string.pt_funcs_one_null_subjects_hint),
                        ToastDialog.Type.WARN,
                        (dialog) -> {
                            openActivity(MyPrinterWorksActivity.class);
                        });
            } else {
                if (AppUtils.useNewCamera(mActivity)) {
                    //跳转到PrinterNewCameraActivity
                    Intent intent = new Intent(getContext(), PrinterNewCameraActivity.class);
                    // Both branches carry DO_TYPE 5000: the new-camera screen gets it here, and
                    // the crop screen gets it from the REQUEST_PRINT_CROP case in
                    // handleActivityResult.
                    intent.putExtra("DO_TYPE", 5000);
                    getContext().startActivity(intent);
                } else {
                    //选图后跳转到PtCameraCropActivity
                    pendingRequestCode = REQUEST_PRINT_CROP;
                    new ImagePickerHelper((BaseActivity) getActivity()).showDialog();
                }
            }
        });

        //我的打印作品
        clicks(R.id.ll_device_function_tab1).subscribe(v -> {
            openActivity(MyPrinterWorksActivity.class);
        });

        clicks(R.id.ll_device_function_tab2).subscribe(v -> {
            // Same as the main tile but with DO_TYPE 5001 and REQUEST_PRINT_CAMERA, and without
            // the empty-subject check.
            if (AppUtils.useNewCamera(mActivity)) {
                //跳转到PrinterNewCameraActivity
                Intent intent = new Intent(getContext(), PrinterNewCameraActivity.class);
                intent.putExtra("DO_TYPE", 5001);
                getContext().startActivity(intent);
            } else {
                //选图后跳转到PtCameraCropActivity
                pendingRequestCode = REQUEST_PRINT_CAMERA;
                new ImagePickerHelper((BaseActivity) getActivity()).showDialog();
            }
        });

        //新画布绘图
        clicks(R.id.ll_device_function_tab3).subscribe(v -> {
            openActivity(NewCanvasDrawActivity.class);
        });
        //我的绘图作品
        clicks(R.id.ll_device_function_tab4).subscribe(v -> {
            openActivity(MyDrawWorksActivity.class);
        });

        // 点击 手动拍照/手动选图
        throttledClicks(R.id.ll_device_function_tab5, 2000L).subscribe(v -> {
            // 先校验打印机连接状态
            imageSelectPending = true;
            // Does not open the picker here. The OK reply opens it with REQUEST_CONNECT_PIC, and
            // the NG reply opens ConnectPrinterActivity instead.
            startPrintCheck();
        });

        //模版工厂
        clicks(R.id.ll_device_function_tab6).subscribe(v -> {
            openActivity(TemplateFactoryActivity.class);
        });

        //扫描文件
        clicks(R.id.ll_device_function_tab7).subscribe(v -> {
            openActivity(ScanFilesActivity.class);
        });

        //标签创建
        clicks(R.id.ll_device_function_tab8).subscribe(v -> {
            Bundle params = new Bundle();
            // The device name is added only when one is known; the other three extras are always
            // sent.
            if (!TextUtils.isEmpty(PrintBitmapHolder.deviceName)) {
                params.putString("label_create_device", PrintBitmapHolder.deviceName);
            }
            params.putBoolean("label_create_or_settins", true);
            params.putSerializable("label_create_rotate", Constant.LabelPrintRotate.no);
            String title = getString(R.string.txt_device_function_tab8);
            params.putString("title", title);
            openActivityWithExtras(LabelCreateSettingsActivity.class, params);
        });

        //创意绘画
        clicks(R.id.ll_device_function_tab9).subscribe(v -> {
            openActivity(CreativeDrawingActivity.class);
        });

        //百宝箱
        clicks(R.id.ll_device_function_tab10).subscribe(v -> {
            openActivity(TreasureBoxActivity.class);
        });

        //LP图片编辑
        clicks(R.id.ll_device_function_tab11).subscribe(v -> {
            //选图后跳转到 LP 编辑页面
            pendingRequestCode = REQUEST_LP_EDIT;
            // Result is routed to LpEditImgActivity with the path as EXTRA_IMAGE_SAVE_PATH.
            new ImagePickerHelper(mActivity).showDialog();
        });

        //翻转图片(又称镜像)
        clicks(R.id.ll_device_function_tab12).subscribe(v -> {
            //选图后跳转翻转镜像图片页面
            pendingRequestCode = REQUEST_FLIP_PHOTO;
            // Result is routed to FlipPhotoActivity together with the raw camera or album code.
            new ImagePickerHelper(mActivity).showDialog();
        });
    }

    /**
     * isPrinterStateCheck marks a check started by the status icon, and imageSelectPending marks
     * one started by the manual-pick tile. When neither is set, a reply is treated as the re-check
     * after a picked image.
     */
    private boolean isPrinterStateCheck = false;
    private boolean imageSelectPending = false;
    private boolean printerReady = false;

    /**
     * Removing the old timeout first means a new check restarts the 3-second window instead of
     * letting an earlier timeout fire early. The reply comes back as a String[] event handled
     * below.
     */
    private void startPrintCheck() {
        //先校验后续执行
        printerReady = false;
        mActivity.getOrCreateMessageHandler().removeCallbacks(printCheckTimeout);
        EventBus.getDefault().post("VSON_BLE_DO_PRINT_CHECK");
        mActivity.getOrCreateMessageHandler().postDelayed(printCheckTimeout, 3000L);
    }

    /**
     * 连接页展示待展示的图片
     */
    private void showPendingImageConnect() {
        // Called on a worker thread. The bitmap is decoded off the main thread, and navigation is
        // posted back to the UI thread. The path is cleared before that post, so a later NG reply
        // finds it empty and does not load the image a second time.
        Bitmap bitmapSrc = BitmapUtils.loadBitmap(mActivity, pendingImagePath);
        pendingImagePath = null;
        mActivity.runOnUiThread(() -> openConnectPrinterWithBitmap(bitmapSrc));
    }

    /**
     * 打印页展示待展示的图片
     */
    private void loadPendingBitmapForPrintSet() {
        // Same pattern as the connect variant, but reached from an OK reply, so the image goes to
        // the print settings screen.
        Bitmap bitmapSrc = BitmapUtils.loadBitmap(mActivity, pendingImagePath);
        pendingImagePath = null;
        mActivity.runOnUiThread(() -> openPrintSetWithBitmap(bitmapSrc));
    }

    /**
     * 打开 PrinterPrintSetActivity
     *
     * @param bitmapSrc 图片数据
     */
    private void openPrintSetWithBitmap(Bitmap bitmapSrc) {
        // Dismisses the loading dialog shown before the worker started. A null bitmap from a
        // failed load shows the tip and leaves PrintBitmapHolder.bitmap unchanged.
        getLoadingDialog().dismiss();
        if (bitmapSrc == null) {
            mActivity.showTipDialog(mActivity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        // The image is handed over through the static PrintBitmapHolder.bitmap, not through intent
        // extras.
        PrintBitmapHolder.bitmap = bitmapSrc;
        openActivity(PrinterPrintSetActivity.class);
    }

    /**
     * 打开 ConnectPrinterActivity
     *
     * @param bitmapSrc 图片数据
     */
    private void openConnectPrinterWithBitmap(Bitmap bitmapSrc) {
        // Same handoff as openPrintSetWithBitmap, but opens the connection screen. This is used
        // when the printer check failed.
        getLoadingDialog().dismiss();
        if (bitmapSrc == null) {
            mActivity.showTipDialog(mActivity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        PrintBitmapHolder.bitmap = bitmapSrc;
        openActivity(ConnectPrinterActivity.class);
    }

    /**
     * Waits 500 ms before counting. An interrupt during the wait ends the method without seeding.
     * Each table is filled only while its count is 0, so later runs add no duplicates.
     */
    private void initDefaultSubjects() {
        try {
            Thread.sleep(500L);

            //科目表
            long resultCount = DrawTableDao2.countSubjects();
            if (resultCount == 0) {
                // Names pair with icons by index, and the loop runs to names.size(). The string
                // array must therefore have at most 8 entries; a ninth would make icons.get throw.
                List<String> names = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pt_default_subjects)));
                List<Integer> icons = new ArrayList<>();
                icons.add(R.mipmap.study_icon_chinese);
                icons.add(R.mipmap.study_icon_math);
                icons.add(R.mipmap.study_icon_english);
                icons.add(R.mipmap.study_icon_physics);
                icons.add(R.mipmap.study_icon_chemistry);
                icons.add(R.mipmap.study_icon_biology);
                icons.add(R.mipmap.study_icon_history);
                icons.add(R.mipmap.study_icon_politics);
                for (int i = 0; i < names.size(); i++) {
                    // Each row keeps the icon's resource name and its decoded bitmap as bytes, so
                    // the image is stored with the row.
                    SubjectTable subjectTable = new SubjectTable(names.get(i),
                            getResources().getResourceName(icons.get(i)),
                            BitmapUtils.bitmapToBytes(BitmapFactory.decodeResource(getResources(), icons.get(i)))
                    );
                    DrawTableDao2.save(subjectTable);
                }
            }
            //笔记区
            long noteSubjectCount = DrawTableDao2.countNoteSubjects();
            if (noteSubjectCount == 0) {
                List<String> names = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pt_default_subjects)));
                List<Integer> icons = new ArrayList<>();
                icons.add(R.mipmap.study_icon_chinese);
                icons.add(R.mipmap.study_icon_math);
                icons.add(R.mipmap.study_icon_english);
                // This loop runs to icons.size(), which is 3, so only the first three names are
                // used; the array needs at least three entries.
                for (int i = 0; i < icons.size(); i++) {
                    NoteSubjectTable subjectTable = new NoteSubjectTable(names.get(i),
                            getResources().getResourceName(icons.get(i)),
                            BitmapUtils.bitmapToBytes(BitmapFactory.decodeResource(getResources(), icons.get(i)))
                    );
                    DrawTableDao2.save(subjectTable);
                }
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * 删除图片
     *
     * @param events 事件数组，第二项为图片路径
     */
    private void deleteFeedPicture(String[] events) {
        //删除图片
        FileUtils.deleteMediaFile(getActivity(), events[1]);
        //main表中删除记录
        DrawTableDao2.deleteByPicName(events[1]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here because onInitData registered; a destroyed fragment left registered
        // would still receive events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        //蓝牙断开检测
        if ("com.pritarel.alphaeggprinter.ui.fragment.MainActivity.BT_DIS_CONN".equals(event)) {
            // The null and finishing checks keep a late event from touching a view whose activity
            // is gone.
            if (mBinding.ivMainDevicePtState != null && mActivity != null && !mActivity.isFinishing()) {
                mBinding.ivMainDevicePtState.setImageResource(R.mipmap.bt_off);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] events) {
        // Prepends without checking for duplicates. For example, stored ["a","b"] plus "c" becomes
        // ["c","a","b"], and adding "a" again gives ["a","a","b"].
        if ("PIC_main.add".equals(events[0])) {
            //main添加图片
            String feedInfo = LanguageUtils.getString(AppContext.getInstance().getApplicationContext(), "FEED_INFO");
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(feedInfo)) {
                List<String> pathList = JSON.parseArray(feedInfo, String.class);
                if (pathList != null && !pathList.isEmpty()) {
                    list.addAll(pathList);
                }
            }
            list.add(0, events[1]);
            LanguageUtils.putString(AppContext.getInstance(), "FEED_INFO", JSON.toJSONString(list));
        } else if ("PIC_main.delete".equals(events[0])) {
            // main删除图片
            String feedInfo = LanguageUtils.getString(AppContext.getInstance().getApplicationContext(), "FEED_INFO");
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(feedInfo)) {
                List<String> pathList = JSON.parseArray(feedInfo, String.class);
                if (pathList != null && !pathList.isEmpty()) {
                    list.addAll(pathList);
                }
            }
            // remove(Object) drops only the first match. For example, ["c","a","c"] minus "c"
            // becomes ["a","c"]. The list is saved at once while the file and row are deleted on a
            // worker thread.
            list.remove(events[1]);
            ThreadUtils.execute(() -> deleteFeedPicture(events));

            LanguageUtils.putString(AppContext.getInstance(), "FEED_INFO", JSON.toJSONString(list));
        } else if ("PIC_main.refresh".equals(events[0])) {
            // main刷新图片数据列表
            String feedInfo = LanguageUtils.getString(AppContext.getInstance().getApplicationContext(), "FEED_INFO");
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(feedInfo)) {
                List<String> pathList = JSON.parseArray(feedInfo, String.class);
                if (pathList != null && !pathList.isEmpty()) {
                    list.addAll(pathList);
                }
            }
            // Unlike add, refresh prepends only a non-empty path that is not already listed. For
            // example, ["a"] refreshed with "a" stays ["a"].
            if (!TextUtils.isEmpty(events[1]) && !list.contains(events[1])) {
                list.add(0, events[1]);
            }
            LanguageUtils.putString(AppContext.getInstance(), "FEED_INFO", JSON.toJSONString(list));
        } else if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(events[0])) {
            //仅当前台页面为MainActivity时处理
            String name = TopActivityHolder.getInstance().getActivityName();
            // Replies are handled only when MainActivity is on top or no name is recorded, so a
            // check started from another screen does not trigger navigation here.
            if (TextUtils.isEmpty(name) || MainActivity.class.getSimpleName().equals(name)) {
                //检测成功
                printerReady = true;
                //更新状态图标
                if (mBinding.ivMainDevicePtState != null && mActivity != null && !mActivity.isFinishing()) {
                    mBinding.ivMainDevicePtState.setImageResource(R.mipmap.bt_on);
                }

                // In the OK branch the status-icon flag is tested first, and it returns while
                // leaving imageSelectPending as it was.
                if (isPrinterStateCheck) {
                    isPrinterStateCheck = false;
                    //不执行任何操作
                    return;
                }
                if (imageSelectPending) {
                    //手动拍照/手动选图
                    pendingRequestCode = REQUEST_CONNECT_PIC;
                    imageSelectPending = false;
                    // The picked path comes back through handleActivityResult as
                    // REQUEST_CONNECT_PIC, which stores pendingImagePath and checks again. The
                    // second OK finds neither flag set and reaches the branch below.
                    new ImagePickerHelper(mActivity).showDialog();
                } else if (!TextUtils.isEmpty(pendingImagePath)) {
                    //有待处理的图片时，加载后跳转打印设置页
                    getLoadingDialog().show();
                    // The loading dialog shown here is dismissed by openPrintSetWithBitmap after
                    // the worker finishes.
                    ThreadUtils.execute(this::loadPendingBitmapForPrintSet);
                }
            }
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(events[0])) {
            //仅当前台页面为MainActivity时处理
            String name = TopActivityHolder.getInstance().getActivityName();
            if (TextUtils.isEmpty(name) || MainActivity.class.getSimpleName().equals(name)) {
                printerReady = true;
                //更新状态图标
                if (mBinding.ivMainDevicePtState != null && mActivity != null && !mActivity.isFinishing()) {
                    mBinding.ivMainDevicePtState.setImageResource(R.mipmap.bt_off);
                    // In the NG branch the manual-pick flag is tested before the status-icon flag.
                    // Both flag paths are skipped when the view or activity is unavailable.
                    if (imageSelectPending) {
                        imageSelectPending = false;
                        openActivity(ConnectPrinterActivity.class);
                        return;
                    }
                    if (isPrinterStateCheck) {
                        isPrinterStateCheck = false;
                        openActivity(ConnectPrinterActivity.class);
                        return;
                    }
                }
                //检测断开
                imageSelectPending = false;
                if (!TextUtils.isEmpty(pendingImagePath)) {
                    //有待处理的图片时，加载后跳转连接打印机页
                    getLoadingDialog().show();
                    ThreadUtils.execute(this::showPendingImageConnect);
                }
            }
        } else if ("Constant.BT_STATE_ON".equals(events[0])) {
            // Plain adapter-state events only switch the icon and leave the check flags untouched.
            if (mBinding.ivMainDevicePtState != null && mActivity != null && !mActivity.isFinishing()) {
                mBinding.ivMainDevicePtState.setImageResource(R.mipmap.bt_on);
            }
        } else if ("Constant.BT_STATE_OFF".equals(events[0])) {
            if (mBinding.ivMainDevicePtState != null && mActivity != null && !mActivity.isFinishing()) {
                mBinding.ivMainDevicePtState.setImageResource(R.mipmap.bt_off);
            }
        }
    }

    /**
     * The path is derived before the result code is checked. doType stays 0 when the camera code
     * does not match and the album returned no data.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath = "";
        int doType = 0;
        // doType stays 0 if neither the camera nor the album matches, or if the album returns no
        // data.
        if (requestCode == ImagePickerHelper.REQUEST_CODE_CAPTURE) {
            // 系统相机
            doType = ImagePickerHelper.REQUEST_CODE_CAPTURE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above the path comes from APP_DATA_PATH. Below that it comes from
                // CAPTURE_URI when set, otherwise APP_DATA_PATH is used as is.
                imagePath = FileNameUtils.getFilePath(Constant.APP_DATA_PATH);
            } else {
                if (Constant.CAPTURE_URI != null) {
                    imagePath = FileNameUtils.getFilePath(FileNameUtils.getFilePath(Constant.CAPTURE_URI.toString()));
                } else {
                    imagePath = Constant.APP_DATA_PATH;
                }
            }
        } else if (requestCode == ImagePickerHelper.REQUEST_CODE_PICK) {
            // 相册
            if (data != null) {
                doType = ImagePickerHelper.REQUEST_CODE_PICK;
                imagePath = FileNameUtils.getPathFromIntent(data);
            }
        }
        // A cancelled picker resets the flow, so a later result cannot be routed to a stale
        // request.
        if (resultCode != Activity.RESULT_OK) {
            pendingRequestCode = 0;
            return;
        }
        switch (pendingRequestCode) {
            case REQUEST_CONNECT_PIC:
                // Stored before the empty check; an empty path stops the flow with a tip.
                pendingImagePath = imagePath;
                if (TextUtils.isEmpty(imagePath)) {
                    mActivity.showTipDialog(mActivity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }
                // Starts a new check with the path pending. OK then leads to
                // loadPendingBitmapForPrintSet, and NG leads to showPendingImageConnect.
                startPrintCheck();
                break;
            case REQUEST_PRINT_CROP:
                //跳转裁剪页
                Intent intent = new Intent(getActivity(), PtCameraCropActivity.class);
                intent.putExtra("imgPath", imagePath);
                intent.putExtra("DO_TYPE", 5000);
                // True only when the album returned data; a camera capture or a missing intent
                // gives false.
                intent.putExtra("DO_TYPE_FROM_ALBUM", doType == ImagePickerHelper.REQUEST_CODE_PICK);
                mActivity.startActivity(intent);
                break;
            case REQUEST_PRINT_CAMERA:
                Intent cameraIntent = new Intent(getActivity(), PtCameraCropActivity.class);
                cameraIntent.putExtra("imgPath", imagePath);
                cameraIntent.putExtra("DO_TYPE", 5001);
                cameraIntent.putExtra("DO_TYPE_FROM_ALBUM", doType == ImagePickerHelper.REQUEST_CODE_PICK);
                mActivity.startActivity(cameraIntent);
                break;
            case REQUEST_LP_EDIT:
                // LP美图编辑
                Intent lpEditIntent = new Intent(mActivity, LpEditImgActivity.class);
                lpEditIntent.putExtra("EXTRA_IMAGE_SAVE_PATH", imagePath);
                mActivity.startActivity(lpEditIntent);
                break;
            case REQUEST_OCR_CROP:
                //OCR裁剪
                Intent ocrIntent = new Intent(getActivity(), PtOcrCropActivity.class);
                ocrIntent.putExtra("imgPath", imagePath);
                ocrIntent.putExtra("DO_TYPE", 5003);
                ocrIntent.putExtra("DO_TYPE_FROM_ALBUM", doType == ImagePickerHelper.REQUEST_CODE_PICK);
                mActivity.startActivity(ocrIntent);
                break;
            case REQUEST_FLIP_PHOTO:
                //跳转翻转镜像图片页面
                Intent flipIntent = new Intent(getActivity(), FlipPhotoActivity.class);
                // Passes doType unchanged: the capture code, the pick code, or 0.
                flipIntent.putExtra("imageType", doType);
                flipIntent.putExtra("imagePath", imagePath);
                getActivity().startActivity(flipIntent);
                break;
            default:
                break;
        }
        // Reset after every routed case, including default, so the next picker result needs a
        // freshly set code.
        pendingRequestCode = 0;
    }
}
