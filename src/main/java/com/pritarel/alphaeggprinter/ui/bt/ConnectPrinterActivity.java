/*
 * Drives the screen that finds and connects a Bluetooth printer, talking to the Bluetooth layer
 * only through EventBus messages. initData restores its mode from the launch intent or saved
 * state. After 100 ms it checks the permission, Bluetooth power and, on Android 10 and later,
 * location services, asking the user through dialogs or system screens and rerunning the check in
 * onActivityResult. startScanning then posts either a direct connect request for a given address
 * or a scan request. Replies arrive as a device-name list, which opens a selection popup, or as
 * string arrays that update the hint, device and retry views, or on connection hand any pending
 * bitmap to PrinterPrintSetActivity and finish.
 */
package com.pritarel.alphaeggprinter.ui.bt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.main.WebViewActivity;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.LanguageUtils;
import com.pritarel.alphaeggprinter.util.PermissionHelper;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog2;

import databinding.ConnectPrinterBinding;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectPrinterActivity extends BaseActivity<ConnectPrinterBinding>
{

    /**
     * Tags carried as the first element of a String[] on EventBus; onEventMainThread(String[])
     * switches on them, and the start-connect and binding tags may carry a device name as a second
     * element.
     */
    public static final String EVENT_BLE_CLOSED_FINISH = "BLE_CLOSED_FINISH";
    public static final String EVENT_BLE_START_CONNECT = "BLE_START_CONNECT";
    public static final String EVENT_BOUND_BLUE_ING = "BOUND_BLUE_ING";
    public static final String EVENT_BOUND_BLUE_TIMEOUT = "BOUND_BLUE_TIMEOUT";
    public static final String EVENT_BOUND_BLUE_FAIL = "BOUND_BLUE_FAIL";
    /**
     * Latest list received from EventBus, read by popSelectDialog when building the device
     * adapter.
     */
    private List<String> deviceNames;
    /**
     * True when the intent asked to connect straight to the address in the conn_mac extra instead
     * of scanning; it also forces connBtOnly.
     */
    private boolean startConnectDirectly = false;
    private String bluetoothName;
    /**
     * When true, a successful connection outside the gap-paper branch shows the success state and
     * closes instead of opening print settings with pendingBitmap.
     */
    private boolean connBtOnly = false;
    /**
     * Copied from PrintBitmapHolder.bitmap in initView and written back there before
     * PrinterPrintSetActivity is opened.
     */
    private Bitmap pendingBitmap; // 待打印的图片
    private PopupWindow popupWindow;
    /**
     * Decides whether dismissing the device popup finishes the activity. popSelectDialog resets it
     * to true, and the popup's own buttons clear it first so that their dismiss does not close the
     * screen.
     */
    private boolean finishOnDismiss = true;

    @Override
    public ConnectPrinterBinding createBinding() {
        return ConnectPrinterBinding.inflate(getLayoutInflater());
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under keys different from the intent extras; initData reads these same keys when
        // firstCreate is false.
        outState.putBoolean("doStartConnectDirectly", startConnectDirectly);
        outState.putBoolean("doConnBtOnly", connBtOnly);
        outState.putString("btName", bluetoothName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (firstCreate)
        {
            if (getIntent() != null)
            {
                startConnectDirectly = getIntent().getBooleanExtra("conn_mac_only", false);
                bluetoothName = getIntent().getStringExtra("btName");
                // A direct-connect launch always implies connect-only mode; otherwise the mode
                // comes from its own extra.
                if (startConnectDirectly)
                    connBtOnly = true;
                else
                    connBtOnly = getIntent().getBooleanExtra("do_conn_mac_only", false);
            }
        } else
        {
            // Assumes savedInstanceState is non-null whenever firstCreate is false.
            startConnectDirectly = savedInstanceState.getBoolean("doStartConnectDirectly", false);
            connBtOnly = savedInstanceState.getBoolean("doConnBtOnly", false);
            bluetoothName = savedInstanceState.getString("btName");
        }
        if (!TextUtils.isEmpty(bluetoothName))
            showDeviceIcon(bluetoothName);
        // The permission and Bluetooth checks start 100 ms later through the message handler
        // rather than inside initData.
        getOrCreateMessageHandler().postDelayed(this::onDelayedStart, 100);
    }

    private void onDelayedStart() {
        checkPermissionAndStart();
    }

    @Override
    public void initView() {
        // setFinishOnTouchOutside(false) keeps touches outside the window from finishing the
        // activity.
        pendingBitmap = PrintBitmapHolder.bitmap;
        setFinishOnTouchOutside(false);
    }

    @Override
    @SuppressLint("CheckResult")
    public void bindListeners() {
        throttleClicksById(R.id.connect_printer_img_back)
                .subscribe(this::onBackClicked);
    }

    public void checkPermissionAndStart() {
        // Permission state is checked with code 125. When it is not granted, the explanation
        // dialog offers to request it, and its result path reruns checkBluetoothAndConnect.
        if (PermissionHelper.isGranted(125)) {
            checkBluetoothAndConnect();
        } else {
            showPermissionDialog(false);
        }
    }

    private void onBackClicked(Object v) throws Exception {
        onBackPressed();
    }

    private void checkBluetoothAndConnect() {
        // With Bluetooth off, the system enable request starts under code 10086 and
        // EVENT_BLE_CLOSED_FINISH is posted right away. onEventMainThread(String[]) handles that
        // tag by stopping the animation, disconnecting and finishing.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, 10086);
            EventBus.getDefault().post(new String[]{EVENT_BLE_CLOSED_FINISH});
        } else {
            // From Android 10 on, this code also requires location services before scanning;
            // otherwise the dialog opens in its location mode, which sends the user to location
            // settings under code 10087.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !LanguageUtils.isLocationEnabled(context)) {
                showPermissionDialog(true);
            } else {
                startScanning();
            }
        }
    }

    private void showDeviceIcon(String name) {

        // Both branches set device_icon_printer, so every name currently shows the same icon.
        if (TextUtils.isEmpty(name)) {
            // 显示默认图标
            binding.deviceImage.setImageResource(R.mipmap.device_icon_printer);
            return;
        }

        binding.deviceImage.setImageResource(R.mipmap.device_icon_printer);
    }

    private void showPermissionDialog(boolean needOpenGps) {

        // One dialog serves two cases: with needOpenGps, confirm opens location settings,
        // otherwise it requests the permission; cancel finishes the activity.
        new CommonDialog2.Builder(activity)
                .setTitle(getString(R.string.agentweb_tips))
                .setMessage(getString(R.string.ble_scan_need_permission))
                .setLinkUrl(LanguageUtils.isChinese(getApplicationContext()) ? "https://developer.android.google.cn/reference/android/bluetooth/le/BluetoothLeScanner?hl=zh-cn#startScan(android.bluetooth.le.ScanCallback)"
                        : "https://developer.android.google.cn/reference/android/bluetooth/le/BluetoothLeScanner?hl=en#startScan(android.bluetooth.le.ScanCallback)")
                .setLinkText(getString(R.string.know_detail_click_link))
                .setIconRes(R.mipmap.ic_ble_scan_api)
                .setPositiveText(getString(R.string.dialog_confirm))
                .setNegativeText(getString(R.string.string_cancel))
                .setCallback(new CommonDialog2.Callback() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        if (needOpenGps) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 10087);
                        } else {
                            // checkBluetoothAndConnect runs whatever result the request returns,
                            // and the dialog is dismissed afterwards.
                            requestPermission(true, new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onResult(int result) {
                                    checkBluetoothAndConnect();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onLink() {
                        // Opens the same language-specific page as the dialog's link, in
                        // WebViewActivity with FLAG_ACTIVITY_SINGLE_TOP.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", LanguageUtils.isChinese(getApplicationContext()) ? "https://developer.android.google.cn/reference/android/bluetooth/le/BluetoothLeScanner?hl=zh-cn#startScan(android.bluetooth.le.ScanCallback)"
                                : "https://developer.android.google.cn/reference/android/bluetooth/le/BluetoothLeScanner?hl=en#startScan(android.bluetooth.le.ScanCallback)");
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        ConnectPrinterActivity.this.finish();
                    }
                }).show();

    }

    private void startScanning() {
        // Direct mode posts VSON_BLE_START_CONN_MAC with the address from the conn_mac extra;
        // otherwise the plain string VSON_BLE_START_SCAN is posted. Both show the same scanning
        // hint. The loading view's background must be an AnimationDrawable, or the cast after the
        // branch throws.
        if (startConnectDirectly) {
            // 直接连接指定的蓝牙
            EventBus.getDefault().post(new String[]{"VSON_BLE_START_CONN_MAC", getIntent().getStringExtra("conn_mac")});
            binding.hintText.setText(getString(R.string.connect_bt_sanning));
        } else {
            // 选择蓝牙连接
            binding.hintText.setText(getString(R.string.connect_bt_sanning));
            EventBus.getDefault().post("VSON_BLE_START_SCAN");
        }

        ((AnimationDrawable) binding.loadingView.getBackground()).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success, both request codes lead back to checkPermissionAndStart, so the whole chain
        // is checked again from the permission step.
        switch (requestCode)
        {
            case 10086:// 手机蓝牙状态切换
                // A declined Bluetooth request does nothing further here.
                if (resultCode == Activity.RESULT_OK)
                    checkPermissionAndStart();
                break;
            case 10087:
                // Location is read again on return rather than taken from resultCode; if it is
                // still off, an OK dialog explains the refusal.
                if (LanguageUtils.isLocationEnabled(this))
                    checkPermissionAndStart();
                else
                    DialogHelper.showOkDialog(this,getString(R.string.connect_bt_refuse_gps_hint));

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; any open popup is then dismissed and dropped, and the
        // activity finishes explicitly.
        super.onBackPressed();
        if (popupWindow != null)
        {
            popupWindow.dismiss();
            popupWindow = null;
            finish();
        }
    }

    /**
     * Receives a list of device names to show in a selection popup. The generic type is erased at
     * runtime, so the first element is checked, and lists whose first item is not a String are
     * ignored; an empty list passes through.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<String> deviceNames) {

        // 多个匹配设备
        if (!isListEmpty(deviceNames) && !(deviceNames.get(0) instanceof String))
            return;
        this.deviceNames = deviceNames;

        try
        {
            // If building or showing the popup throws, a popup that was already created is
            // dismissed and the activity finishes; otherwise the failure is silent.
            popSelectDialog(binding.resultView);
        } catch (Exception e)
        {
            if (popupWindow != null)
            {
                popupWindow.dismiss();
                popupWindow = null;
                finish();
            }
        }

    }

    /**
     * Dispatches on vs[0], so the array must have at least one element. Unknown tags change
     * nothing.
     */
    @Override
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] vs) {
        // Connected state, matched on the literal string "Constant.BT_STATE_ON"; dialogs of
        // whatever BaseActivity is on top are dismissed first.
        if ("Constant.BT_STATE_ON".equals(vs[0]))
        {
            if (TopActivityHolder.getInstance().getActivity() instanceof BaseActivity)
                ((BaseActivity<?>) TopActivityHolder.getInstance().getActivity()).dismissDialogs();
            // Gap paper without a pending print takes its own path. connectPrinter runs only while
            // the activity is in the foreground: its success callback restores the bitmap and
            // opens print settings, and its failure callback finishes. In the background only the
            // animation stops and the dialogs close.
            if (PrintBitmapHolder.paperType == Constant.LabelPaperType.gap
                    && !PrintBitmapHolder.pendingPrint)
            {
                // 间隙纸且标志未置位：停止动画，交由 connectPrinter 处理后续
                ((AnimationDrawable) binding.loadingView.getBackground()).stop();
                dismissDialogs();
                if (isForeground)
                {
                    connectPrinter(true, new Runnable() {
                        @Override
                        public void run() {
                            PrintBitmapHolder.bitmap = pendingBitmap;
                            openActivity(PrinterPrintSetActivity.class);
                            dismissDialogs();
                            finish();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
                return;
            }
            // Outside connect-only mode, a captured bitmap sends the user straight to print
            // settings; with no bitmap or in connect-only mode, the success view follows.
            if (!connBtOnly)
            {
                // 有待打印的图片时进入打印设置界面
                if (pendingBitmap != null)
                {
                    PrintBitmapHolder.bitmap = pendingBitmap;
                    openActivity(PrinterPrintSetActivity.class);
                    dismissDialogs();
                    finish();
                    return;
                }
            }
            try
            {
                binding.resultView.setVisibility(View.VISIBLE);
                binding.deviceView.setVisibility(View.VISIBLE);
                binding.retryView.setVisibility(View.GONE);
                binding.hintText.setText(getString(R.string.connect_printer_success_hint));
                ((AnimationDrawable) binding.loadingView.getBackground()).stop();
                // The success state stays visible for 2000 ms before dialogs are dismissed and the
                // activity finishes.
                getOrCreateMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                        finish();
                    }
                }, 2000);
                return;
            } catch (Exception e)
            {
                // A failure while updating the views is only logged, and the method returns
                // without scheduling the finish.
                logError("---" + e.toString());

            }
            return;
        } else if ("VSON_BLE_SCAN_FINISH_NONE".equals(vs[0])) // 蓝牙扫描完毕 未找到打印机
        {
            // No printer found: the result and retry views show, while the device view is hidden
            // but keeps its space.
            binding.resultView.setVisibility(View.VISIBLE);
            binding.retryView.setVisibility(View.VISIBLE);
            binding.deviceView.setVisibility(View.INVISIBLE);
            binding.hintText.setText(getString(R.string.connect_printer_no_device_hint));
            return;
        } else if (EVENT_BLE_START_CONNECT.equals(vs[0]))
        {
            binding.hintText.setText(getString(R.string.connect_printer_hint));
            // The device name in vs[1] is used only when exactly two elements are present and it
            // is not empty.
            if (vs.length == 2 && !TextUtils.isEmpty(vs[1]))
                showDeviceIcon(vs[1]);
            binding.deviceView.setVisibility(View.VISIBLE);
            binding.resultView.setVisibility(View.INVISIBLE);
            binding.retryView.setVisibility(View.INVISIBLE);
            return;
        } else if (EVENT_BOUND_BLUE_ING.equals(vs[0])) // 开始绑定蓝牙
        {
            if (vs.length == 2 && !TextUtils.isEmpty(vs[1]))
                showDeviceIcon(vs[1]);
            binding.deviceView.setVisibility(View.VISIBLE);
            binding.resultView.setVisibility(View.INVISIBLE);
            binding.retryView.setVisibility(View.INVISIBLE);
            binding.hintText.setText(getString(R.string.connect_printer_pair_bt_hint));

            return;
        } else if (EVENT_BOUND_BLUE_TIMEOUT.equals(vs[0])) // 绑定蓝牙超时
        {
            // Timeout and failure share the no-device layout and differ only in the hint text.
            binding.resultView.setVisibility(View.VISIBLE);
            binding.retryView.setVisibility(View.VISIBLE);
            binding.deviceView.setVisibility(View.INVISIBLE);
            binding.hintText.setText(getString(R.string.connect_printer_pair_bt_timeout_hint));

            return;
        } else if (EVENT_BOUND_BLUE_FAIL.equals(vs[0])) // 绑定蓝牙失败
        {
            binding.resultView.setVisibility(View.VISIBLE);
            binding.retryView.setVisibility(View.VISIBLE);
            binding.deviceView.setVisibility(View.INVISIBLE);
            binding.hintText.setText(getString(R.string.connect_printer_pair_bt_error_hint));

            return;
        } else if (EVENT_BLE_CLOSED_FINISH.equals(vs[0]))
        {
            ((AnimationDrawable) binding.loadingView.getBackground()).stop();
            dismissDialogs();
            // All connections are dropped through the presenter before the activity finishes.
            getPresenter().disconnectAll();

            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the foreground with the popup open closes both; dismiss triggers the popup's
        // listener, which also calls finish while finishOnDismiss is true and the activity is not
        // yet finishing.
        if (popupWindow != null)
        {
            popupWindow.dismiss();
            popupWindow = null;
            finish();
        }
    }

    public void popSelectDialog(View parent) {
        // Inflated with the top activity's inflater; the popup is focusable and sized to its
        // content.
        View view = LayoutInflater.from(TopActivityHolder.getInstance().getActivity()).inflate(R.layout.pop_scan_bt_result, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setContentView(view);
        RecyclerView recyView = view.findViewById(R.id.pop_scan_bt_result_recyview);
        Button reScan = view.findViewById(R.id.pop_scan_bt_result_rescan);
        TextView tvTitle = view.findViewById(R.id.pop_scan_bt_result_title);
        ImageView dismiss = view.findViewById(R.id.pop_scan_bt_result_dismiss);
        tvTitle.setText(getString(R.string.connect_pt_select_title));
        recyView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        DeviceListAdapter adapter = new DeviceListAdapter(activity, deviceNames);
        recyView.setAdapter(adapter);
        // Reset for every new popup, so a dismissal not caused by one of its own buttons finishes
        // the activity.
        finishOnDismiss = true;
        adapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(String name, String mac, int pos) {
                // Cleared before dismiss so that onDismiss keeps the activity open while the
                // chosen address is sent with VSON_BLE_START_CONN_MAC.
                finishOnDismiss = false;
                if (popupWindow != null)
                {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                binding.hintText.setText(getString(R.string.connect_printer_hint));
                EventBus.getDefault().post(new String[]{"VSON_BLE_START_CONN_MAC", mac});
            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button dismisses dialogs and finishes the activity itself, so the flag
                // is cleared to keep onDismiss from finishing as well.
                finishOnDismiss = false;
                if (popupWindow != null)
                {
                    popupWindow.dismiss();
                }
                dismissDialogs();
                ConnectPrinterActivity.this.finish();
            }
        });
        reScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rescan keeps the activity open and posts VSON_BLE_START_SCAN; a new list event
                // then builds a fresh popup.
                finishOnDismiss = false;
                if (popupWindow != null)
                {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                EventBus.getDefault().post("VSON_BLE_START_SCAN");

            }
        });

        // The activity window is given 0.6 while the popup is up; onDismiss sets it back to 1 only
        // if the activity is not finishing.
        setWindowAlpha(activity, 0.6f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                if (activity != null && !activity.isFinishing())
                {
                    setWindowAlpha(activity, 1f);
                    boolean finish = finishOnDismiss;
                    if (finish)
                        ConnectPrinterActivity.this.finish();
                }
            }
        });
        // 设置好参数之后再show
        popupWindow.setTouchable(true);
        // Transparent background, with outside touches turned off.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Because outside touch is off, each touch reaching the popup is passed to its
                // content view by hand. The method returns true while the popup is focusable,
                // which the constructor set, so the popup's default touch handling is skipped.
                if (!popupWindow.isOutsideTouchable())
                {
                    View contentView = popupWindow.getContentView();
                    if (contentView != null)
                    {
                        contentView.dispatchTouchEvent(event);
                    }
                }
                return popupWindow.isFocusable() && !popupWindow.isOutsideTouchable();
            }
        });
        // Shown centred over the parent passed by the caller, which here is binding.resultView.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
