/*
 * Hosts the three main tabs and acts as the hub for printer traffic sent over EventBus. String and
 * String[] events drive one static BtPrinterConnection: scanning, connecting to an address,
 * disconnecting, state checks, print settings and OTA transfer. byte[][] events carry the bitmap
 * rows to print on a worker thread. At start it fills CertificateConstants, seeds the material
 * tables from assets in the background, and can post a print-state check after a delay. After a
 * release the connection field is set to null, so ensurePrinterConnection must run before any call
 * that uses it.
 */
package com.pritarel.alphaeggprinter.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import app.api.AppApiService;

import com.alibaba.fastjson.JSON;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;
import com.pritarel.alphaeggprinter.bean.QueryAppCertificateBean;
import com.pritarel.alphaeggprinter.bean.QueryPrinterVersionBean;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.BaseDialog;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.commons.network.ApiObserver;
import com.pritarel.alphaeggprinter.commons.network.CertificateConstants;
import com.pritarel.alphaeggprinter.commons.network.DataResponse;
import com.pritarel.alphaeggprinter.commons.network.RetrofitFactory;
import com.pritarel.alphaeggprinter.dao.MaterialClassifyInfoTableDao;
import com.pritarel.alphaeggprinter.dao.MaterialIconsTableDao;
import com.pritarel.alphaeggprinter.dao.RealmHelper;
import com.pritarel.alphaeggprinter.ui.AppContext;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.BtPrinterConnection;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.main.about.AboutFragment;
import com.pritarel.alphaeggprinter.ui.main.about.PrinterOtaActivity;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceFunctionsFragment;
import com.pritarel.alphaeggprinter.ui.main.device.activity.CreativeDrawingActivity;
import com.pritarel.alphaeggprinter.ui.main.material.MaterialFragment;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.DateUtils;
import com.pritarel.alphaeggprinter.util.LanguageUtils;
import com.pritarel.alphaeggprinter.util.RxTransformers;
import com.pritarel.alphaeggprinter.util.SharedPrefsUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;
import com.pritarel.alphaeggprinter.widget.dialog.PrintErrorDialog;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import logging.AppLog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.OpenCVLoader;

import codec.TextEncoder;

import databinding.ActivityMainBinding;

/**
 * Main Activity
 *
 */
public class MainActivity extends BaseActivity<ActivityMainBinding> {

    // print action ------------------begin----------------------------
    public static final String DISCONNECT_DEVICE_ACTION = "DO_DISCONNECT_DEVICE";
    /**
     * Action strings matched by exact equality in the onEventMainThread switches; a change here
     * must match every value that is posted.
     */
    public static final String BLE_START_SCAN_ACTION = "VSON_BLE_START_SCAN";
    public static final String BLE_START_SCAN_MAC_ACTION = "VSON_BLE_START_SCAN_MAC";
    public static final String BLE_START_CONN_MAC_ACTION = "VSON_BLE_START_CONN_MAC";
    public static final String BLE_NO_RECEIVE_ACTION = "VSON_BLE_NO_RECEIVE";
    public static final String FINAL_PRINT_ACTION = "DO_FINAL_PRINT";
    public static final String FINISH_PRINT_PIC_ACTION = "DO_FINISH_PRINT_PIC";
    public static final String PRINT_FINISH_EXIT_ACTION = "DO_PRINT_FINISH_EXIT";
    public static final String PT_STATE_ERROR_ACTION = "PT_STATE_ERROR";
    public static final String PT_STATE_NORMAL_ACTION = "PT_STATE_NORMAL";
    public static final String BLE_DO_PRINT_CHECK_ACTION = "VSON_BLE_DO_PRINT_CHECK";
    public static final String BLE_SCAN_FINISH_NONE_ACTION = "VSON_BLE_SCAN_FINISH_NONE";

    /**
     * The NG result is posted by this class as a one-element String[] whenever a check, print or
     * OTA request finds no usable connection.
     */
    public static final String BLE_DO_PRINT_CHECK_OK_ACTION = "VSON_BLE_DO_PRINT_CHECK_OK";
    public static final String BLE_DO_PRINT_CHECK_NG_ACTION = "VSON_BLE_DO_PRINT_CHECK_NG";

    // 蓝牙开启状态
    private boolean btEnabled = false;

    // first level fragments：0-device/1-material/2-about us
    private int currentTab = 0;
    /**
     * Holds 0 or 1: onKeyDown sets it to 1 on the first back press and a delayed task clears it
     * after 3000 ms.
     */
    private int exitPressCount = 0;

    /**
     * The last requested printer address, compared in the scan and connect actions to tell a
     * repeat request from a new device. A disconnect sets it to null, which TextUtils.isEmpty
     * treats as empty.
     */
    private String printerAddress = "";
    /**
     * Updated by FINAL_PRINT_ACTION and read by printData when the next bitmap is sent.
     */
    private int printCopies = 1;
    /**
     * Preset "2" in FINAL_PRINT_ACTION uses this value as its base density before the cut-space
     * reduction.
     */
    private int maxPrintValue = 39;
    private int printDensity = 39;

    /**
     * Pop-up window
     */
    private BaseDialog dialog;

    /**
     * Acquired on the main thread from onResume and released in onPause; a null value means none
     * is held.
     */
    private PowerManager.WakeLock wakeLock;

    private DeviceFunctionsFragment deviceFragment;
    private BaseFragment[] fragments;

    /**
     * Static, so PrintOtaCallback can reach it through getPrinterConnection; every instance of
     * this activity shares the same field.
     */
    private static BtPrinterConnection printerConnection;

    /**
     * 获取BLE连接
     */
    static BtPrinterConnection getPrinterConnection() {
        // Returns null after any action that releases the connection.
        return printerConnection;
    }

    /**
     * 保证每个动作使用唯一的连接对象
     */
    private void ensurePrinterConnection() {
        // An existing object is reused; a new one is only obtained after a release has set the
        // field to null.
        if (printerConnection == null) {
            printerConnection = BtPrinterConnection.getInstance();
        }
    }

    /**
     * 加载 素材资源表
     */
    private void loadMaterialTables() {
        // Runs on a worker thread, started from initViews.
        int classifyCount = RealmHelper.getClassifyCount();
        int iconsCount = RealmHelper.getIconsCount();

        // classify
        boolean isClassifyExist = classifyCount != 0 && RealmHelper.queryFirst(MaterialClassifyInfoTable.class, MaterialClassifyInfoTableDao.Properties.ClassifyID.eq(1049)) != null;
        if (!isClassifyExist) {
            // The asset is a JSON object whose "RECORDS" field holds the array of rows.
            String classifyJson = JSON.parseObject(LanguageUtils.readAssetFile("material/classifyInfo.json", context)).getString("RECORDS");
            List<MaterialClassifyInfoTable> classifyList = JSON.parseArray(classifyJson, MaterialClassifyInfoTable.class);
            // A null or empty parse result inserts nothing.
            if (!BaseActivity.isListEmpty(classifyList)) {
                for (MaterialClassifyInfoTable classifyInfo : classifyList) {
                    RealmHelper.insert(classifyInfo);
                }
            }
        }

        // icons
        boolean isIconsExist = iconsCount != 0 && RealmHelper.queryFirst(MaterialIconsTable.class, MaterialIconsTableDao.Properties.Id.eq(1785)) != null;
        if (!isIconsExist) {
            String iconsJson = JSON.parseObject(LanguageUtils.readAssetFile("material/iconsTable.json", context)).getString("RECORDS");
            List<MaterialIconsTable> iconsList = JSON.parseArray(iconsJson, MaterialIconsTable.class);
            if (!BaseActivity.isListEmpty(iconsList)) {
                for (MaterialIconsTable iconsInfo : iconsList) {
                    RealmHelper.insert(iconsInfo);
                }
            }
        }
    }

    private void initMaterials() {
        loadMaterialTables();
    }

    @Override
    public void initViews() {
        // Loaded first so CertificateConstants is filled before any request made from this
        // activity.
        loadCertificate();

        binding.tabBar.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than the device and right buttons maps to tab 1.
                int index = 1;
                switch (i) {
                    case R.id.main_device:
                        index = 0;
                        break;
                    case R.id.main_right:
                        index = 2;
                        break;
                    default:
                        break;
                }
                switchTab(index);
            }
        });

        // The runnable checks firstCreate when it runs, not when it is posted; it only clears
        // printCheckResponded and posts the check when firstCreate is false by then.
        getOrCreateMessageHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!firstCreate) {
                    printCheckResponded = false;
                    EventBus.getDefault().post(BLE_DO_PRINT_CHECK_ACTION);
                }
            }
        }, firstCreate ? 3000L : 500L);

        // Seeding reads assets and inserts rows one at a time, so it runs off the main thread.
        ThreadUtils.execute(this::initMaterials);
    }

    @Override
    public int getLayoutId() {
        // The layout comes from createBinding, so no resource id is returned here.
        return 0;
    }

    @Override
    public ActivityMainBinding createBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    public void setupFragments(Bundle savedInstanceState) {
        // Kept so a shared item that arrives with the launch intent is forwarded after the
        // fragments are set up.
        Intent intent = getIntent();
        // Only the current tab's fragment is added now; switchTab adds the others when they are
        // first opened. Checking the radio button triggers the listener, and switchTab returns
        // early because the index already equals currentTab.
        if (firstCreate) {
            // first create
            fragments = new BaseFragment[3];
            fragments[0] = deviceFragment = new DeviceFunctionsFragment();
            fragments[1] = new MaterialFragment();
            fragments[2] = new AboutFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragments[currentTab])
                    .show(fragments[currentTab]).commit();
            // current selected index
            int index = currentTab == 1 ? 1 : currentTab;
            ((RadioButton) binding.tabBar.tabGroup.getChildAt(index)).setChecked(true);
        } else {
            // On a recreate the device fragment is kept if present and the other two are new.
            // switchTab(currentTab) only rechecks the radio button, because the index equals
            // currentTab.
            if (deviceFragment == null) {
                deviceFragment = new DeviceFunctionsFragment();
            }
            fragments = new BaseFragment[3];
            fragments[0] = deviceFragment;
            fragments[1] = new MaterialFragment();
            fragments[2] = new AboutFragment();
            switchTab(currentTab);
        }

        // receive sharedata from other apps
        handleSendIntent(intent);
    }

    /**
     * query app latest Certificate
     */
    protected void refreshCertificate() {
        // Called from checkPrinterVersion when the server replies with code 405. It fetches the
        // current certificate, stores it and reloads it into CertificateConstants.
        RetrofitFactory.createRxService(AppApiService.class)
                .queryAppCertificate()
                .compose(RxTransformers.applySchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ApiObserver<DataResponse<QueryAppCertificateBean>>(this, false) {
                    @Override
                    public void onSuccess(DataResponse<QueryAppCertificateBean> response) {

                        // Only a response with retCode 0 and a non-null result is stored; anything
                        // else leaves the saved certificate as it is.
                        if (response.getRetCode() == 0) {
                            if (response.getResult() != null) {
                                QueryAppCertificateBean certificate = response.getResult();
                                // The result object is stamped with today's date in yyyy-MM-dd
                                // form before it is saved.
                                certificate.setLastUpdateTime(DateUtils.formatNow("yyyy-MM-dd"));
                                // Uses the same preference file and key that loadCertificate
                                // reads, so the call that follows picks up the new value.
                                SharedPrefsUtils.putSerializable(MainActivity.this, "appCertificate", "jsonObject", response.getResult());
                                loadCertificate();
                                AppLog.error("更新证书成功！");
                            }
                        }
                    }
                });

    }

    /**
     * Handle data shared from other apps
     */
    public void handleSendIntent(Intent intent) {

        // Launch or new intents with no action are ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // Only ACTION_SEND is forwarded. The same intent is redirected so its shared extras reach
        // CreativeDrawingActivity, and REORDER_TO_FRONT brings an existing instance forward
        // instead of stacking a new one.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            intent.setClass(activity, CreativeDrawingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    public void switchTab(int index) {
        // Reselecting the current tab only restores its radio button; no transaction is made.
        if (index == currentTab) {
            // Same tab: restore its checked state
            ((RadioButton) binding.tabBar.tabGroup.getChildAt(currentTab)).setChecked(true);
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        try {
            // Hiding and showing do not move a fragment through pause and resume, so those
            // callbacks are called by hand here.
            if (fragments[currentTab].isAdded()) {
                fragments[currentTab].onPause();

                fragmentTransaction.hide(fragments[currentTab]);
            }
            if (fragments[index].isAdded()) {
                fragments[index].onStart();
                fragments[index].onResume();
            } else {
                // The first visit to a tab adds its fragment to the container.
                fragmentTransaction.add(R.id.fragment_container, fragments[index]);
            }
            fragmentTransaction.show(fragments[index]);
            fragmentTransaction.commit();
            // Updated only after a successful commit; on an exception the error is logged and
            // currentTab keeps its old value.
            currentTab = index;
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    /**
     *  load certificate
     */
    public void loadCertificate() {
        try {
            // May be null when nothing has been stored yet; a value of another type makes the cast
            // throw, and the empty catch below swallows it.
            Object certificate = SharedPrefsUtils.getSerializable(AppContext.getInstance(), "appCertificate", "jsonObject");
            // Chooses which pair of CertificateConstants fields is filled: those for a base URL
            // containing "26082", or the default pair.
            boolean usesAlternateServer = Constant.API_BASE_URL.contains("26082");

            // With no stored certificate or an empty valid time, the built-in constant is decoded
            // in place.
            if (certificate == null || TextUtils.isEmpty(((QueryAppCertificateBean) certificate).getValidTime())) {
                if (usesAlternateServer) {
                    CertificateConstants.alternateCertificate = TextEncoder.decode(CertificateConstants.alternateCertificate);
                } else {
                    CertificateConstants.defaultCertificate = TextEncoder.decode(CertificateConstants.defaultCertificate);
                }
            } else {
                // With a stored certificate, both its valid time and its decoded text replace the
                // constants.
                if (usesAlternateServer) {
                    CertificateConstants.alternateValidTime = ((QueryAppCertificateBean) certificate).getValidTime();
                    CertificateConstants.alternateCertificate = TextEncoder.decode(((QueryAppCertificateBean) certificate).getText());
                } else {
                    CertificateConstants.defaultValidTime = ((QueryAppCertificateBean) certificate).getValidTime();
                    CertificateConstants.defaultCertificate = TextEncoder.decode(((QueryAppCertificateBean) certificate).getText());
                }
            }

            String beginCertificate = "-----BEGIN CERTIFICATE-----\n";
            String endCertificate = "\n-----END CERTIFICATE-----";

            // The PEM header and footer are added only when the header is missing, so repeated
            // loads do not wrap the text twice.
            if (usesAlternateServer) {
                if (!CertificateConstants.alternateCertificate.contains("-----BEGIN CERTIFICATE-----\n")) {
                    CertificateConstants.alternateCertificate = beginCertificate + CertificateConstants.alternateCertificate + endCertificate;
                }
            } else {
                if (!CertificateConstants.defaultCertificate.contains("-----BEGIN CERTIFICATE-----\n")) {
                    CertificateConstants.defaultCertificate = beginCertificate + CertificateConstants.defaultCertificate + endCertificate;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on to the device fragment, which started the requests.
        super.onActivityResult(requestCode, resultCode, data);

        if (deviceFragment != null) {
            deviceFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    // Print receiving area ----------------start -------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        // Handles plain-string actions on the main thread.
        switch (msg) {
            // Warns on the top screen only if the printer was connected, then always releases and
            // clears the connection.
            case "com.pritarel.alphaeggprinter.ui.fragment.MainActivity.BT_DIS_CONN":
                if (printerConnection != null) {
                    if (printerConnection.isConnected()) {
                        if (TopActivityHolder.getInstance() != null) {
                            Activity topActivity = TopActivityHolder.getInstance().getActivity();
                            if (topActivity != null && topActivity instanceof BaseActivity) {
                                ((BaseActivity) topActivity).getPresenter()
                                        .show(topActivity.getString(R.string.bt_draw_disconn_device_hint), ToastDialog.Type.WARN);
                            }
                        }
                    }

                    printerConnection.release();

                    printerConnection = null;
                }
                break;
            // A scan always starts from a new connection object, because the old one is released
            // and cleared first.
            case BLE_START_SCAN_ACTION: {
                if (printerConnection != null) {
                    printerConnection.release();
                    printerConnection = null;
                }

                ensurePrinterConnection();
                startScan();
            }
            break;
            case DISCONNECT_DEVICE_ACTION:
                // Clearing the address makes the next scan or connect request treat any address as
                // new.
                printerAddress = null;
                if (printerConnection != null) {
                    if (printerConnection.isConnected()) {
                        printerConnection.disconnect();
                    }
                    printerConnection.release();
                    printerConnection = null;
                }
                break;
            // Clearing the shared bitmap drops its reference so the print image can be collected.
            case FINISH_PRINT_PIC_ACTION:
                if (printerConnection != null) {
                    printerConnection.onPrintFinished();
                }

                // 释放图片资源
                PrintBitmapHolder.bitmap = null;
                System.gc();
                break;
            // EventBus delivers a MAIN-mode event posted from the main thread synchronously, so
            // BLE_NO_RECEIVE_ACTION releases the connection before the process exits.
            case PRINT_FINISH_EXIT_ACTION:
                // notify, then exit application
                EventBus.getDefault().post(BLE_NO_RECEIVE_ACTION);
                finish();
                System.exit(0);
                break;
            // Releases the connection if there is one; the field is cleared in either case.
            case BLE_NO_RECEIVE_ACTION: {
                if (printerConnection != null) {
                    printerConnection.release();
                }

                // close Ble Connection;
                printerConnection = null;
            }
            break;
            // When connected, resetting lastShowTime to 0 lets the 6-second throttle in
            // PT_STATE_ERROR_ACTION show the next error dialog at once; otherwise NG is posted.
            case BLE_DO_PRINT_CHECK_ACTION: {
                if (printerConnection != null && printerConnection.isConnected()) {
                    // 强制弹出框处理
                    PrintErrorDialog.lastShowTime = 0L;
                    printerConnection.checkPrinterState();
                } else {
                    EventBus.getDefault().post(new String[]{BLE_DO_PRINT_CHECK_NG_ACTION});
                }
            }
            break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(byte[][] bitmapData) {
        // Null data is ignored; with no connection, NG is posted and nothing is printed.
        if (bitmapData == null) {
            return;
        }
        if (printerConnection == null) {
            EventBus.getDefault().post(new String[]{BLE_DO_PRINT_CHECK_NG_ACTION});
            return;
        }

        // Printing runs on a worker thread with the current printCopies and printDensity.
        ThreadUtils.execute(() -> printData(bitmapData));
    }

    private void printData(byte[][] bitmapData) {
        printerConnection.print(printCopies, printDensity, bitmapData);
    }

    private void startScan() {
        ensurePrinterConnection();
        printerConnection.startScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(String[] args) {
        // args[0] selects the action; what the later elements mean depends on that action.
        switch (args[0]) {
            // args[1] is a preset or a raw density, args[2] is the copy count, and an optional
            // args[3] of "0" lowers a preset by 5. For example {"DO_FINAL_PRINT","1","2","0"}
            // gives density 32-5=27 and 2 copies. A raw density ignores the reduction, and a
            // non-numeric value throws NumberFormatException.
            case FINAL_PRINT_ACTION:
                int cutSpace = 0;
                if (args.length == 4) {
                    if ("0".equals(args[3])) {
                        cutSpace = 5;
                    }
                }

                switch (args[1]) {
                    case "0":
                        printDensity = 24 - cutSpace;
                        break;
                    case "1":
                        printDensity = 32 - cutSpace;
                        break;
                    case "2":
                        printDensity = maxPrintValue - cutSpace;
                        break;
                    default:
                        printDensity = Integer.parseInt(args[1]);
                        break;
                }

                printCopies = Integer.parseInt(args[2]);
                break;
            // The firmware check runs only on a change from false to true and only when
            // checkLatest is set. Setting btEnabled to true stops the scan and connect timeouts
            // from releasing the connection.
            case "Constant.BT_STATE_ON":
                if (!btEnabled && PrintBitmapHolder.checkLatest) {
                    checkPrinterVersion(PrintBitmapHolder.modelName, String.valueOf(PrintBitmapHolder.typeCode),
                            String.valueOf(PrintBitmapHolder.subCode), String.valueOf(PrintBitmapHolder.regionCode));
                }
                btEnabled = true;
                break;
            // The dialog only appears when the top screen has focus, is a BaseActivity, is not the
            // connect or print-set screen, and more than 6000 ms have passed since lastShowTime.
            // args[1] to args[4] are parsed as hex, and each one equal to 1 sets its error, so
            // "01" sets it.
            case PT_STATE_ERROR_ACTION:
                Activity topActivity = TopActivityHolder.getInstance().getActivity();
                if (topActivity.hasWindowFocus()) {
                    if (topActivity instanceof BaseActivity) {
                        if (topActivity.getClass() != ConnectPrinterActivity.class && topActivity.getClass() != PrinterPrintSetActivity.class) {
                            if ((System.currentTimeMillis() - PrintErrorDialog.lastShowTime) > 1000L * 6) {
                                // An open dialog is dismissed first, so the field holds at most
                                // one.
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                dialog = new PrintErrorDialog.PrintErrorDialogBuilder(((BaseActivity) topActivity))
                                        .setFirstError(Integer.parseInt(args[1], 16) == 1)
                                        .setSecondError(Integer.parseInt(args[2], 16) == 1)
                                        .setThirdError(Integer.parseInt(args[3], 16) == 1)
                                        .setFourthError(Integer.parseInt(args[4], 16) == 1)
                                        .setListener(new PrintErrorDialog.PrintErrorListener() {
                                            @Override
                                            public void onDismiss(Dialog dialog) {
                                                // Clearing the field on dismiss lets the next error
                                                // build a new dialog.
                                                PrintErrorDialog.dialogShowing = false;
                                                MainActivity.this.dialog = null;
                                            }
                                        }).show();
                            }
                        }
                    }

                }

                break;
            case PT_STATE_NORMAL_ACTION:
                // A normal-state report closes any open error dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                break;
            case BLE_START_SCAN_MAC_ACTION:
                // Exactly two elements are required: the action and the address.
                if (args.length != 2) {
                    break;
                }
                // A new address is stored and a connect follows. For the same address while
                // connected, btEnabled is cleared and the state queried. If no BT_STATE_ON sets it
                // back within 500*4 = 2000 ms, onScanTimeout releases the connection.
                if (!TextUtils.isEmpty(args[1])) {
                    if (TextUtils.isEmpty(printerAddress) || !printerAddress.equals(args[1])) {
                        printerAddress = args[1];
                    } else {
                        if (printerConnection != null && printerConnection.isConnected()) {
                            btEnabled = false;
                            printerConnection.queryState();

                            getOrCreateMessageHandler().postDelayed(this::onScanTimeout, 500L * 4);
                            break;
                        }
                    }
                }

                ensurePrinterConnection();
                // When a link is still open it is dropped, and the reconnect is posted 500 ms
                // later; otherwise the connect starts at once with true as its first argument.
                if (printerConnection.isConnected()) {
                    printerConnection.disconnect();

                    getOrCreateMessageHandler().postDelayed(this::scanPrinterDelayed, 500);
                } else {
                    printerConnection.connect(true, printerAddress);
                }

                break;
            case BLE_START_CONN_MAC_ACTION:
                // Follows the same steps as the scan-by-address case, but connects with false and
                // uses onConnectTimeout.
                if (args.length != 2) {
                    break;
                }
                if (!TextUtils.isEmpty(args[1])) {
                    if (TextUtils.isEmpty(printerAddress) || !printerAddress.equals(args[1])) {
                        printerAddress = args[1];
                    } else {
                        if (printerConnection != null && printerConnection.isConnected()) {
                            btEnabled = false;
                            printerConnection.queryState();

                            getOrCreateMessageHandler().postDelayed(this::onConnectTimeout, 500L * 4);
                            break;
                        }
                    }
                }

                ensurePrinterConnection();
                if (printerConnection.isConnected()) {
                    printerConnection.disconnect();

                    getOrCreateMessageHandler().postDelayed(this::connectPrinterDelayed, 500);
                } else {
                    printerConnection.connect(false, printerAddress);
                }
                break;
            // The array form only acts when args[1] equals the current address: it warns, then
            // releases and clears the connection.
            case "com.pritarel.alphaeggprinter.ui.fragment.MainActivity.BT_DIS_CONN":
                if (printerConnection != null && printerConnection.isConnected()) {
                    if (args.length == 2 && !TextUtils.isEmpty(printerAddress) && printerAddress.equals(args[1])) {
                        if (TopActivityHolder.getInstance() != null) {
                            Activity topActivity1 = TopActivityHolder.getInstance().getActivity();
                            if (topActivity1 != null && topActivity1 instanceof BaseActivity) {
                                ((BaseActivity) topActivity1).getPresenter()
                                        .show(topActivity1.getString(R.string.bt_draw_disconn_device_hint), ToastDialog.Type.WARN);
                            }
                        }

                        if (printerConnection != null) {
                            printerConnection.release();
                            printerConnection = null;
                        }
                    }
                }
                break;
            case "DO_PT_OTA_UPDATE_PATH":
                // args[1] is the firmware file path, and printOtaFirmware parses args[2] as an
                // int. With no connection, NG is posted and the handler returns.
                if (args.length >= 2 && !TextUtils.isEmpty(args[1])) {
                    if (printerConnection == null) {
                        EventBus.getDefault().post(new String[]{BLE_DO_PRINT_CHECK_NG_ACTION});
                        return;
                    }

                    ThreadUtils.execute(() -> printOtaFirmware(args));
                }
                break;
            default:
                break;
        }

    }
    // Print receiving area ----------------end -------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 3000 ms exit. The first shows a hint and sets the count; the
        // second posts BLE_NO_RECEIVE_ACTION, which releases the connection, then exits. Returning
        // true keeps the first press from closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPressCount == 0) {
                showToast(getString(R.string.main_at_exit_app_hint));
                exitPressCount++;
                getOrCreateMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPressCount = 0;
                    }
                }, 3000);
            } else if (exitPressCount == 1) {
                EventBus.getDefault().post(BLE_NO_RECEIVE_ACTION);
                onBackPressed();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance gets later shares here instead of through getIntent.
        handleSendIntent(intent);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onPause() {
        super.onPause();

        // The wake lock and any dialogs are dropped when the activity leaves the foreground;
        // failures are only logged.
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }

            dismissDialogs();
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // OpenCV is started on a worker thread. The wake lock is created through the main-thread
        // handler, so the field is only written on the main thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OpenCVLoader.initDebug(true);
                    if (wakeLock == null) {
                        getOrCreateMessageHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                // Non-reference-counted, so one release frees it; the acquire
                                // timeout of 600000 ms is ten minutes.
                                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, tag);

                                wakeLock.setReferenceCounted(false);
                                wakeLock.acquire(600000);
                            }
                        });
                    }
                } catch (Exception e) {
                    logError("OpenCVLoader--->" + e.toString());
                }
            }
        });
    }

    /**
     * Runs 2000 ms after a state query. If btEnabled is still false, no BT_STATE_ON arrived, so
     * the connection is released and BLE_SCAN_FINISH_NONE_ACTION is posted.
     */
    private void onConnectTimeout() {
        if (!btEnabled) {
            if (printerConnection != null) {
                printerConnection.release();

                printerConnection = null;
            }

            EventBus.getDefault().post(new String[]{BLE_SCAN_FINISH_NONE_ACTION});
        }
    }

    /**
     * Runs 500 ms after a disconnect and ensures a connection first, because a release in the
     * meantime may have cleared the field.
     */
    private void connectPrinterDelayed() {
        ensurePrinterConnection();
        printerConnection.connect(false, printerAddress);
    }

    /**
     * The scan counterpart of onConnectTimeout, with the same test on btEnabled and the same
     * cleanup.
     */
    private void onScanTimeout() {
        if (!btEnabled) {
            if (printerConnection != null) {
                printerConnection.release();

                printerConnection = null;
            }

            EventBus.getDefault().post(new String[]{BLE_SCAN_FINISH_NONE_ACTION});
        }
    }

    /**
     * Makes the same connect(false, printerAddress) call as connectPrinterDelayed.
     */
    private void scanPrinterDelayed() {
        ensurePrinterConnection();
        printerConnection.connect(false, printerAddress);
    }

    /**
     * The file is split into chunks of otaChunkSize. startOta gets args[2] as an int, the file
     * length, the chunk count and a callback that keeps the chunks until the printer confirms.
     */
    private void printOtaFirmware(final String[] args) {
        File otaFile = new File(args[1]);

        final byte[][] chunks = BitmapUtils.splitFile(otaFile, PrintBitmapHolder.otaChunkSize);
        printerConnection.startOta(
                Integer.parseInt(args[2]),
                otaFile.length(),
                chunks.length,
                new PrintOtaCallback(chunks));
    }

    /**
     * Called with modelName, typeCode, subCode and regionCode in that order, plus the current
     * language. A 405 failure starts refreshCertificate.
     */
    private void checkPrinterVersion(final String factory, final String model, final String swTag, final String series) {
        RetrofitFactory.createServiceForUrl(Constant.API_BASE_URL, AppApiService.class)
                .queryNewestPrinterVersion(LanguageUtils.getLanguage(context), factory, model, swTag, series)
                .compose(RxTransformers.applySchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ApiObserver<DataResponse<QueryPrinterVersionBean>>(activity, false, "...") {

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        if (code == 405) {
                            refreshCertificate();
                        }
                    }

                    @Override
                    public void onSuccess(DataResponse<QueryPrinterVersionBean> response) {
                        // An update is offered only when the server's versionCode is greater than
                        // the printer's firmwareVersion.
                        if (response.getRetCode() == 0 && response.getResult() != null) {
                            QueryPrinterVersionBean data = response.getResult();

                            // check new version
                            if (data.getVersionCode() > PrintBitmapHolder.firmwareVersion) {
                                // do update process
                                String downloadUrl = data.getUrl();
                                String newBinVersion = String.valueOf(data.getVersionCode());
                                // The version appears in hex in the file name, so versionCode 26
                                // gives "_V1a.bin".
                                String saveFileName = "WP" + factory + "_" + swTag + "_" + series + "_" + model + "_" + LanguageUtils.getLanguage(MainActivity.this.context) + "_V" + Integer.toHexString(data.getVersionCode()) + ".bin";
                                // A describe field that is digits only, including an empty one,
                                // falls back to the default update message.
                                String message = TextUtils.isDigitsOnly(data.getDescribe()) ?
                                        MainActivity.this.getString(R.string.pt_ota_update_msg) : data.getDescribe();

                                new CommonDialog.CommonDialogBuilder(MainActivity.this.activity)
                                        .setTitle(MainActivity.this.getString(R.string.pt_ota_update_title))
                                        .setMessage(message)
                                        .setPositiveText(MainActivity.this.getString(R.string.pt_ota_update_ok))
                                        .setNegativeText(MainActivity.this.getString(R.string.pt_ota_update_cancel))
                                        .setCancelable(true)
                                        .setButtonListener(new CommonDialog.ButtonListener() {
                                            @Override
                                            public void onPositive(Dialog dialog) {
                                                // Accepting opens PrinterOtaActivity with the
                                                // download details and the current device's name and
                                                // address; cancelling does nothing.
                                                Intent intent = new Intent(MainActivity.this.context, PrinterOtaActivity.class);
                                                intent.putExtra("downloadUrl", downloadUrl);
                                                intent.putExtra("saveFileName", saveFileName);
                                                intent.putExtra("newBinVersion", newBinVersion);
                                                intent.putExtra("name", PrintBitmapHolder.deviceName);
                                                intent.putExtra("address", PrintBitmapHolder.deviceAddress);
                                                MainActivity.this.context.startActivity(intent);
                                            }

                                            @Override
                                            public void onNegative(Dialog dialog) {
                                                // do nothing
                                            }
                                        }).show();
                            }
                        }
                    }
                });

    }
}
