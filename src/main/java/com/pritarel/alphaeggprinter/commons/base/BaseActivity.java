/*
 * Base activity that every screen extends: it builds the view binding, runs a fixed chain of
 * set-up hooks, and manages dialogs, permissions, the keyboard, the status bar and a Bluetooth
 * print check. onCreate creates the presenter, dialog helper and message handler, registers with
 * EventBus and ActivityStack, then calls the hooks in order. onPause and onDestroy release the
 * presenter and dialogs, and getPresenter builds a new presenter on demand. A print check posts an
 * EventBus string and schedules a timeout on the message handler. An OK or NG reply arriving
 * through onEventMainThread cancels that timeout. A static counter across all instances tells a
 * LifecycleListener when the app comes to the foreground or goes to the background.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritarel.alphaeggprinter.binding.BindingHolder;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.jakewharton.rxbinding3.view.RxView;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.AppContext;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.util.PermissionHelper;
import com.pritarel.alphaeggprinter.util.ToastUtils;
import com.pritarel.alphaeggprinter.util.ActivityStack;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import contract.LifecycleListener;
import contract.ListenerBinder;
import contract.MessageHandler;
import contract.ThemeProvider;
import contract.ToastCallback;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import logging.AppLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VB is the binding type returned by createBinding. The class is its own title-bar listener and
 * global-layout listener. It also supplies the ThemeProvider, ToastCallback and ListenerBinder
 * hooks that the screens override.
 */
public abstract class BaseActivity<VB extends BindingHolder> extends RxAppCompatActivity implements ThemeProvider, ToastCallback, ListenerBinder, OnTitleBarListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Self reference set in onCreate, or in restoreArguments if still null. Anonymous listeners
     * and the print-check runnable use it to reach this screen.
     */
    protected BaseActivity activity;

    /**
     * Set to this in onCreate. connectPrinter uses it to build and start the connect-printer
     * intent, so it must not be used before onCreate.
     */
    public Context context;
    protected String tag = getClass().getSimpleName();
    /**
     * Created lazily by getPresenter. It is set back to null by releasePresenter, which runs in
     * onBackPressed, onPause and onDestroy, so the next getPresenter call builds a fresh one.
     */
    public PrintPresenter presenter = null;

    /**
     * Notified only by the instance whose onStart takes the static started count from 0 to 1, or
     * whose onStop takes it from 1 to 0. Nothing happens while it is null.
     */
    public LifecycleListener lifecycleListener;

    /**
     * Assigned from createBinding in onCreate before setContentView, and cleared in onDestroy.
     * Views must not be read through it after destruction.
     */
    public VB binding;

    /**
     * Set to false by doPrintCheck. printCheckTimeout shows the no-response tip only if it is
     * still false when the delay ends.
     */
    protected boolean printCheckResponded = false;
    /**
     * Zero means no print check is running. startPrintCheckOnce starts one only when it is zero.
     * The timeout runnable and the OK/NG event both set it back to zero.
     */
    protected long printCheckStartTime = 0;
    /**
     * Screens may set this; EventBus is registered for every screen regardless (see useEventBus).
     */
    protected boolean registerEventBus = true;

    /**
     * An EventBus String[] whose first element equals this value makes onEventMainThread finish
     * the screen.
     */
    public final static String UNCAUGHT_EXCEPTION_ACTION = "com.pritarel.alphaeggprinter.commons.base.BaseActivity.UNCAUGHTEXCEPTION_CATCH";
    public static final String BT_DISCONNECT_ACTION = "com.pritarel.alphaeggprinter.ui.fragment.MainActivity.BT_DIS_CONN";
    /**
     * Created in onCreate, and lazily again by getOrCreateMessageHandler. It is released and
     * nulled in onDestroy, so code that reads the field directly needs onCreate to have run first.
     */
    protected MessageHandler messageHandler;
    /**
     * Cached InputMethodManager. hideSoftKeyboard fills it if it is null, and onDestroy clears it.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Callback of the most recent permission request. It gets onGranted when the permissions are
     * held. It gets onDenied only when it is a PermissionHelper.ResultHandler; otherwise this
     * class shows its own hint dialog.
     */
    private PermissionHelper.PermissionCallback permissionCallback;
    /**
     * Becomes true once the system permission prompt has been requested. After that, a permission
     * whose rationale should be shown leads to the hint dialog instead of another prompt, until a
     * dialog button with finishIfFail false clears it.
     */
    private boolean permissionRequested = false;
    /**
     * Holds the finishIfFail of the pending system request so that onRequestPermissionsResult can
     * pass it back into checkAndRequestPermission.
     */
    private boolean permissionFinishIfFail = true;
    /**
     * Set in onCreate: true when savedInstanceState is null, false when the screen is recreated
     * from saved state.
     */
    protected boolean firstCreate = true; // 是否首次创建
    /**
     * Matched exactly and case-sensitively against Build.MODEL by List.contains, and only on API
     * 29.
     */
    private List<String> problematicModels = Arrays.asList("REDMI 8A", "V1962A", "V1986A", "PDPM00", "V1938CT"); // Android 10 上需要设置 Bundle ClassLoader 的机型

    /*********************************** 状态栏沉浸 start *****************************************************/
    protected ImmersionBar immersionBar;
    /**
     * Chooses the full-screen branch in initImmersionBar. It must be set before initTitleBar runs
     * in onCreate.
     */
    protected boolean transparentStatusBar = false;

    /**
     * Only configures the ImmersionBar; initTitleBar calls init() on the result. The status-bar
     * font follows useLightStatusBar in both branches. Only the non-transparent branch passes
     * keyboardEnable(false, 34).
     */
    private ImmersionBar initImmersionBar() {
        if (transparentStatusBar) {
            immersionBar = ImmersionBar.with(this)
                    .fullScreen(true)
                    .statusBarDarkFont(useLightStatusBar());
        } else {
            immersionBar = ImmersionBar.with(this)
                    .statusBarDarkFont(useLightStatusBar())
                    .keyboardEnable(false, 34);
        }

        // Adds this as a global-layout listener each time the method runs, so onGlobalLayout below
        // is called after layout passes of the decor view.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);

        return immersionBar;
    }

    /**
     * 设置状态栏 / 导航栏可见（退出全屏）
     */
    private void setSystemBarsVisible(boolean visible) {
        // WindowCompat gives one insets controller across API levels. show or hide then covers the
        // status bar and the navigation bar together.
        final WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (visible) {
            insetsController.show(WindowInsetsCompat.Type.systemBars());
        } else {
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * Global-layout callback registered by initImmersionBar. Subclasses can override it to react
     * to layout changes, such as the keyboard opening.
     */
    @Override
    public void onGlobalLayout() {

    }

    /*********************************** 状态栏沉浸 end *****************************************************/

    /**
     * 当前已启动 Activity 数量（用于统计前后台）
     */
    private static int startedActivityCount = 0;

    /**
     * 为 {@code false} 时，表示正在等待连接打印机的弹窗处理
     */
    protected boolean bleReceiveOk = true;

    /**
     * 重置 {@link #bleReceiveOk} 的值为 {@code true}
     *
     * @param ignore {@link DialogInterface}
     */
    private void resetBleReceive(DialogInterface ignore) {
        // Used as the dismiss listener of the "9509" connect dialog, so the flag returns to true
        // however that dialog closes.
        this.bleReceiveOk = true;
    }

    // 设置系统窗口的透明度
    public static void setWindowAlpha(Activity act, float alpha) {
        // Returns without effect on a null activity or a window-less activity. The alpha is
        // applied to the whole window, e.g. 0.5f draws it half transparent.
        if (act == null || act.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = act.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        act.getWindow().setAttributes(layoutParams);
    }

    /**
     * 返回当前Activity中的消息处理器
     *
     * @return 返回当前Activity中的消息处理器
     */
    public MessageHandler getOrCreateMessageHandler() {
        // On the first call it builds a MainMessageHandler bound to this screen; later calls reuse
        // it. If construction throws, the error goes to logError, whose body is empty here, and
        // the method can return null.
        try {
            if (messageHandler == null) {
                messageHandler = new MainMessageHandler(this);
            }
        } catch (Exception e) {
            logError("getMessageHandler--->" + e.toString());
        }
        return messageHandler;
    }

    // 将DialogHelper的对话框也释放了
    public void dismissDialogs() {
        // Dismisses the helper's dialogs but keeps the helper. Show calls made afterwards still
        // work.
        if (dialogHelper == null) {
            return;
        }

        dialogHelper.dismiss();
    }


    /**
     * 判断某list集合为空
     *
     * @param list
     * @param <T>
     * @return boolean
     */
    public static <T> boolean isListEmpty(List<T> list) {
        // Example: null gives true, an empty list gives true, and a list with one element gives
        // false.
        return list == null || list.size() == 0;
    }

    /**
     * 释放presenter
     */
    protected void releasePresenter() {
        // Releases the current presenter, then clears the field so that later callers go through
        // getPresenter and get a new instance.
        if (getPresenter() != null) {
            getPresenter().release();
        }
        presenter = null;
    }

    /**
     * 发送 BLE_CLOSED_FINISH 通知，并交给消息处理器执行完成后的任务
     */
    private void postBleClosedFinish(Runnable completedTask) {
        // Posts a plain String. Subscribers typed on String receive it; onEventMainThread in this
        // class takes String[] and does not.
        EventBus.getDefault().post("BLE_CLOSED_FINISH");

        if (completedTask != null) {
            // The completed task runs on the message handler after the event has been posted, not
            // inline.
            messageHandler.post(completedTask);
        }

        return;
    }

    /**
     * Clears the field as well as dismissing, so showAlertDialog sees that no dialog is open.
     */
    private void dismissAlertDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param editText
     * @param context
     */
    public static void hideKeyboard(EditText editText, Context context) {
        // Uses the given context's input method service and the EditText's window token. It has no
        // effect if the view is not attached to a window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 覆写系统提供的 {@link Activity#getSystemService} 方法。
     * 主要是处理 {@link Context#AUDIO_SERVICE} 的问题。
     */
    @Override
    protected void attachBaseContext(final Context base) {
        // Wraps the base context so that a request for AUDIO_SERVICE is answered by the
        // application context. Every other service name goes to the normal lookup.
        super.attachBaseContext(new ContextWrapper(base) {
            @Override
            public Object getSystemService(@NonNull String name) {
                if (AUDIO_SERVICE.equals(name)) {
                    // Inside the wrapper, getApplicationContext comes from the wrapped base. The
                    // audio manager is therefore tied to the application rather than to this
                    // activity.
                    Context context = getApplicationContext();
                    return context.getSystemService(name);
                } else {
                    return super.getSystemService(name);
                }
            }
        });
    }

    /**
     * True only when the SDK level is exactly Q (API 29) and the model is in problematicModels;
     * any other version returns false.
     */
    private Boolean isProblematicDevice() {
        String deviceModel = Build.MODEL;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && problematicModels.contains(deviceModel)) {
            return true;
        }
        return false;
    }

    void setBundleClassLoader(Context context, Bundle bundle) {
        // onCreate calls this before super.onCreate, so saved state on matched devices is read
        // with the app's class loader. It does nothing for a null bundle.
        if (bundle != null && isProblematicDevice()) {
            bundle.setClassLoader(context.getClassLoader());
        }
    }


    // 请求码：125、126 位置，124 存储，123 相机
    private void checkAndRequestPermission(boolean isRequestFromSys, int requestCode, boolean finishIfFail) {
        // Only request codes 123 to 126 are handled; any other code returns without calling the
        // callback. When every permission for the code is held, the callback gets onGranted at
        // once. A check coming from the system result goes to handlePermissionDenied. A first
        // caller request opens the system prompt and returns, and the outcome comes back through
        // onRequestPermissionsResult.
        if (requestCode == 125
                || requestCode == 124
                || requestCode == 126
                || requestCode == 123
        ) {
            String[] permissions = PermissionHelper.getPermissions(requestCode);

            // 判断当前请求码的权限是否已被授予
            if (!PermissionHelper.hasPermissions(permissions)) {

                if (isRequestFromSys) {
                    // 如果是系统返回，则直接提示失败，并处理权限结果
                    handlePermissionDenied(requestCode, finishIfFail);
                    return;
                } else {
                    // Example: the user denied camera once, so
                    // shouldShowRequestPermissionRationale is true. A second request then shows
                    // the hint dialog instead of the system prompt. A denied permission with no
                    // rationale falls through and is asked for again.
                    if (permissionRequested) {
                        for (String permission : permissions) {
                            if (ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == PackageManager.PERMISSION_DENIED) {
                                // 是否应向用户说明权限用途
                                boolean hasRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                                if (isRequestFromSys && !hasRequest) {
                                    handlePermissionDenied(requestCode, finishIfFail);
                                    return;
                                } else if (hasRequest) {
                                    handlePermissionDenied(requestCode, finishIfFail);
                                    return;
                                }
                            }
                        }
                    }
                    // Records that a prompt was shown, and keeps finishIfFail for the result path,
                    // before handing over to the system.
                    permissionRequested = true;
                    permissionFinishIfFail = finishIfFail;
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    return;   // 等待请求结果
                }
            } else {
                // Already granted: the callback runs synchronously, with no prompt and no dialog.
                if (permissionCallback != null) {
                    permissionCallback.onGranted(requestCode);
                }
            }
        }
    }

    private void handlePermissionDenied(int requestCode, boolean finishIfFail) {
        // A ResultHandler callback receives onDenied and handles the denial itself. Any other
        // callback, or none, gets the hint dialog built below.
        if (!(permissionCallback != null && permissionCallback instanceof PermissionHelper.ResultHandler)) {
            String hintMsg = getString(R.string.permission_denied_hint);
            // The denied hint is a format string; the permission name is inserted into it. Codes
            // 125 and 126 share the location text.
            if (requestCode == 125 || requestCode == 126) {
                hintMsg = String.format(getString(R.string.permission_denied_hint), getString(R.string.permission_txt1_location));
            } else if (requestCode == 124) {
                hintMsg = String.format(getString(R.string.permission_denied_hint), getString(R.string.permission_txt2_storage));
            } else if (requestCode == 123) {
                hintMsg = String.format(getString(R.string.permission_denied_hint), getString(R.string.permission_txt4_camera));
            }
            // Both buttons either finish the screen or clear permissionRequested, depending on
            // finishIfFail. Confirm also opens the app's permission settings first.
            showOkCancelDialog(hintMsg, new CommonDialog.ButtonListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    PermissionHelper.openPermissionSettings(activity);
                    if (finishIfFail) {
                        activity.finish();
                    } else {
                        // Clearing the flag means the next request goes to the system prompt again
                        // instead of straight to this dialog.
                        permissionRequested = false;
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (finishIfFail) {
                        activity.finish();
                    } else {
                        permissionRequested = false;
                    }
                }
            });
        } else {
            ((PermissionHelper.ResultHandler) permissionCallback).onDenied(requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then dialogs are dismissed and the presenter is released.
        super.onBackPressed();
        dismissDialogs();
        releasePresenter();
    }

    @Override
    protected void onResume() {
        // isForeground stays true until onPause. TopActivityHolder then points at this screen as
        // the one on top.
        super.onResume();
        isForeground = true;
        TopActivityHolder.getInstance().setActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is paused, then released, and dialogs are dismissed inside a try block. An
        // exception there is logged and the keyboard is still hidden.
        isForeground = false;

        try {
            if (presenter != null) {
                presenter.pause();
            }

            dismissDialogs();
            // After this line presenter is null. A later sendPrintCommand or getPresenter, e.g.
            // after returning to the screen, builds a new presenter.
            releasePresenter();

        } catch (Exception e) {
            AppLog.error(e.toString());
        }

        hideSoftKeyboard();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // System.gc only asks the runtime for a collection; the runtime may ignore it.
        System.gc();

    }

    @Override
    protected void onDestroy() {
        // Cleanup order: the message handler, the presenter, dialogs, then the references, the
        // ActivityStack entry and the EventBus registration. All of it is inside a try block, so
        // super.onDestroy always runs at the end.
        try {
            if (messageHandler != null) {
                messageHandler.release();
            }

            // getPresenter builds a new presenter if onPause already cleared the field, so release
            // is called on that instance.
            getPresenter().release();
            dismissDialogs();
            releasePresenter();
            messageHandler = null;
            presenter = null;
            inputMethodManager = null;

            binding = null;

            ActivityStack.removeActivity(this);

            // finish() may already have unregistered this object, so the check avoids a second
            // unregister.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            System.gc();
        } catch (Exception e) {
            AppLog.error(e.toString());
        }

        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed. A press on empty
        // space therefore hides the keyboard of whichever view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 辅助弹窗消息显示
     */
    private UiMessageHelper dialogHelper;

    /**
     * 显示进度对话框
     */
    public void showProgressDialog(Activity activity, CharSequence msg, boolean cancelable) {
        // dialogHelper is created in onCreate, so a call before that, or from a subclass field
        // initializer, shows nothing.
        if (dialogHelper == null) {
            return;
        }

        dialogHelper.showProgress(activity, msg, cancelable);
    }

    /**
     * 显示进度对话框，并指定时长
     */
    public void showProgressDialogTimed(Activity activity, CharSequence msg, boolean cancelable, long timeout) {
        // The timeout is passed to the helper, which decides when to close the dialog.
        if (dialogHelper == null) {
            return;
        }
        dialogHelper.showProgressTimed(activity, msg, cancelable, timeout);
    }

    /**
     * Unlike the show methods, this creates the helper if it is missing. It returns the inner
     * helper, not the UiMessageHelper itself.
     */
    public DialogHelper getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new UiMessageHelper(activity);
        }

        return dialogHelper.getHelper();
    }

    /**
     * 显示提示信息对话框
     */
    public void showTipDialog(Activity activity, CharSequence msg) {
        // Same silent no-op as the progress methods while the helper is null.
        if (dialogHelper == null) {
            return;
        }
        dialogHelper.showTip(activity, msg);
    }

    /**
     * 显示提示信息对话框，并指定时长
     */
    public void showTipDialogTimed(Activity activity, CharSequence msg, long timeout) {
        if (dialogHelper == null) {
            return;
        }
        dialogHelper.showTipTimed(activity, msg, timeout);
    }

    /**
     * Shows a dialog with customized ok and cancel buttons.
     *
     * @param onOkItemClick the listener for ok button.
     * @param cancelable    whether the dialog is cancelable.
     */
    public void
    showTwoButtonDialog(String title, String message, String okLabel,
                        DialogInterface.OnClickListener onOkItemClick,
                        String noLabel, DialogInterface.OnClickListener onNoItemClick,
                        Boolean cancelable) {
        // The boxed cancelable is passed to the helper unchanged, so the helper decides what a
        // null value means.
        if (dialogHelper == null) {
            return;
        }
        dialogHelper.showTwoButtonDialog(title, message, okLabel, onOkItemClick, noLabel, onNoItemClick, cancelable);
    }

    /**
     * 关闭键盘事件
     */
    public void hideSoftKeyboard() {
        // The focused view supplies the window token. When nothing has focus the keyboard is left
        // as it is.
        View view = getCurrentFocus();
        if (this.inputMethodManager == null) {
            this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }

        if (view != null && this.inputMethodManager != null) {
            this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the presenter on first use and after each releasePresenter, so callers never have to
     * check the field themselves.
     */
    public PrintPresenter getPresenter() {
        if (presenter == null) {
            presenter = PrintPresenter.create(this);
        }

        return presenter;
    }

    /**
     * 指定校验超时时间
     *
     * @param delay 超时时间
     */
    protected void startPrintCheckOnce(long delay) {
        // Example: a call at time T stores T and starts a check. Further calls are ignored until
        // the timeout or an OK/NG event sets the start time back to 0.
        if (printCheckStartTime == 0) {
            printCheckStartTime = System.currentTimeMillis();
            doPrintCheck(delay);
        }
    }

    /**
     * 一次打印校验
     */
    public void startPrintCheck() {
        // Uses a 3000 ms reply timeout.
        startPrintCheckOnce(3000);
    }

    /**
     * Does not touch printCheckStartTime, so calling it directly bypasses the run-once guard in
     * startPrintCheckOnce.
     */
    protected void doPrintCheck(long delay) {
        printCheckResponded = false;
        EventBus.getDefault().post("VSON_BLE_DO_PRINT_CHECK");
        // Uses the lazy getter, so the timeout can be scheduled even if messageHandler is null.
        // onEventMainThread removes this runnable when a reply arrives.
        getOrCreateMessageHandler().postDelayed(printCheckTimeout, delay);
    }

    /**
     * Default true: the status bar gets dark icons. initImmersionBar and setStatusBarLightMode in
     * onCreate both read it.
     */
    protected boolean useLightStatusBar() {
        return true;
    }

    /**
     * Runs on the message handler when no OK/NG event cancelled it first. It leaves a finishing
     * screen alone, shows a tip only if printCheckResponded is still false, then frees the guard.
     */
    private Runnable printCheckTimeout = new Runnable() {
        @Override
        public void run() {

            // 页面已结束时不处理
            if (null == activity || activity.isFinishing()) {
                return;
            }

            // 未收到响应时提示
            if (!printCheckResponded) {
                showTipDialog(activity, getString(R.string.error_pt_check_fail_no_response));

            }

            // Reset even when no tip was shown, so the next startPrintCheckOnce can start a new
            // check.
            printCheckStartTime = 0;
        }
    };

    /**
     * A null EditText gives "". A size typed with its unit loses the "mm" after trimming, for
     * example " 58mm " → "58"; other text (a name like "Emma") is kept as typed.
     */
    public String getTrimmedText(EditText editText) {
        // The regex must match the whole trimmed text. Example: "58 mm" becomes "58 " and then
        // "58" after the second trim. "mm" on its own becomes "". Text with other characters is
        // not matched and is returned unchanged.
        String text;
        if (editText == null) {
            text = "";
        } else {
            text = editText.getText().toString().trim();
        }

        if (!TextUtils.isEmpty(text)) {
            if (text.matches("[0-9.]*\\s*mm")) {
                text = text.replace("mm", "").trim();
            }
        }

        return text;
    }

    /**
     * 判断某输入是否为空
     */
    public boolean isTextEmpty(EditText editText) {
        // Counts null, blank text and a bare unit as empty. Example: "  mm " is trimmed to "mm",
        // which getTrimmedText turns into "", so the result is true.
        if (editText == null) {
            return true;
        }

        String txt = getTrimmedText(editText);

        return txt.equals("");
    }

    /**
     * Works on the current printer only when selectedType and connectedType are both non-empty and
     * equal. Otherwise the Bluetooth receive flag is cleared and VSON_BLE_NO_RECEIVE is posted.
     * Selected type "9509" then asks the user before connecting; any other type posts timeoutTask
     * and opens the connect screen directly.
     */
    protected void connectPrinter(boolean isOperationCurrentPrinter, Runnable completedTask, Runnable timeoutTask) {
        if (isOperationCurrentPrinter && !TextUtils.isEmpty(PrintBitmapHolder.selectedType) && !TextUtils.isEmpty(PrintBitmapHolder.connectedType) && PrintBitmapHolder.selectedType.equals(PrintBitmapHolder.connectedType)) {
            // Example: with bleReceiveOk true the finish is posted after 1000 ms. While a connect
            // decision is pending (false) it is posted at once.
            getOrCreateMessageHandler().postDelayed(() -> postBleClosedFinish(completedTask), bleReceiveOk ? 1000 : 0);
        } else {
            // Stays false while the connect decision is pending. Every path below sets it back to
            // true: confirm, cancel, dismiss and the direct branch.
            bleReceiveOk = false;
            EventBus.getDefault().post("VSON_BLE_NO_RECEIVE");
            if (!TextUtils.isEmpty(PrintBitmapHolder.selectedType) && "9509".equals(PrintBitmapHolder.selectedType)) {
                new CommonDialog.CommonDialogBuilder(this)
                        .setTitle("")
                        .setMessage(getString(R.string.label_create_settings_type9509_connect_hint))
                        .setConfirmText(getString(R.string.label_create_settings_type_connect_ok))
                        .setCancelText(getString(R.string.label_create_settings_type_connect_cancel)).setCancelable(true)
                        .setListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onConfirm(Dialog commonDialog) {
                                // On confirm, timeoutTask is posted through the messageHandler
                                // field, and then the connect-printer screen is started.
                                if (null != timeoutTask) {
                                    messageHandler.post(timeoutTask);
                                }

                                Intent intent = new Intent(context, ConnectPrinterActivity.class);
                                bleReceiveOk = true;
                                context.startActivity(intent);
                            }

                            @Override
                            public void onCancel(Dialog commonDialog) {
                                // Posts a String[], which goes to String[] subscribers.
                                // onEventMainThread in this class receives it but has no case for
                                // this value.
                                EventBus.getDefault().post(new String[]{"BLE_CLOSED_FINISH"});
                                bleReceiveOk = true;
                            }
                        }).setOnDismissListener((dialogInterface) -> resetBleReceive(dialogInterface))
                        .show();
            } else {
                // For any other type there is no prompt: timeoutTask is queued and the connect
                // screen opens at once.
                if (null != timeoutTask) {
                    messageHandler.post(timeoutTask);
                }

                Intent intent = new Intent(context, ConnectPrinterActivity.class);
                bleReceiveOk = true;
                context.startActivity(intent);
            }
        }
    }

    /**
     * Empty hook that screens override to react when printing has finished.
     */
    public void onPrintDone() {

    }

    /**
     * Empty hook that screens override to react when a print check finds the printer idle.
     */
    public void onPrintCheckIdle() {

    }

    /**
     * 设置全屏
     */
    protected void setImmersiveFlags() {
        // Lays the content out behind the bars and hides the status and navigation bars. With
        // SYSTEM_UI_FLAG_IMMERSIVE the user swipes the bars back in. These flags replace any
        // visibility flags set earlier.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    protected void showOkDialog(String text) {
        // The cancel text is empty, so only the OK button carries a label. Both callbacks just
        // dismiss the dialog.
        new CommonDialog.CommonDialogBuilder(this).setTitle("").setMessage(text).setConfirmText(getString(R.string.string_ok)).setCancelText("")
                .setCancelable(true).setListener(new CommonDialog.ButtonListener() {
            @Override
            public void onConfirm(Dialog commonDialog) {
                commonDialog.dismiss();
            }

            @Override
            public void onCancel(Dialog commonDialog) {
                commonDialog.dismiss();
            }
        }).show();
    }

    /**
     * 确定对话框，仅仅是点击按钮后，由外部处理点击事件
     *
     * @param text     文字
     * @param listener 监听器
     */
    public void showConfirmDialog(String text, CommonDialog.ButtonListener listener) {
        // The caller's listener gets both callbacks and is responsible for dismissing the dialog.
        new CommonDialog.CommonDialogBuilder(this).setTitle("").setMessage(text).setConfirmText(getString(R.string.string_ok)).setCancelText("")
                .setCancelable(true).setListener(listener).show();
    }

    protected void showOkCancelDialog(String text, CommonDialog.ButtonListener listener) {
        // The caller's listener decides what OK and Cancel do; the dialog can also be cancelled
        // from outside.
        new CommonDialog.CommonDialogBuilder(this).setTitle("").setMessage(text).setConfirmText(getString(R.string.string_ok))
                .setCancelText(getString(R.string.string_cancel)).setCancelable(true).setListener(listener).show();
    }

    public void requestBluetoothPermission(boolean finishIfFail, PermissionHelper.PermissionCallback callback) {
        // Location request code 125, with no explanation dialog first. The callback is stored
        // before the check so that the immediate-grant path can reach it.
        this.permissionCallback = callback;
        checkAndRequestPermission(false, 125, finishIfFail);
    }

    public void requestCameraPermission(boolean finishIfFail, PermissionHelper.PermissionCallback callback) {
        // When the helper says to skip the explanation, the camera request goes straight to the
        // check. Otherwise an explanation dialog comes first, and cancelling it only finishes the
        // screen if finishIfFail is true; the callback is not called.
        if (PermissionHelper.shouldSkipExplanation(123)) {
            this.permissionCallback = callback;
            checkAndRequestPermission(false, 123, finishIfFail);
        } else {
            showOkCancelDialog(getString(R.string.permission_explain_camera), new CommonDialog.ButtonListener() {
                @Override
                public void onConfirm(Dialog commonDialog) {
                    // The callback is stored only when the user confirms the explanation.
                    permissionCallback = callback;
                    checkAndRequestPermission(false, 123, finishIfFail);
                }

                @Override
                public void onCancel(Dialog commonDialog) {
                    if (finishIfFail) {
                        activity.finish();
                    }
                }
            });
        }
    }

    public void requestStoragePermission(boolean finishIfFail, PermissionHelper.PermissionCallback callback) {
        if (PermissionHelper.shouldSkipExplanation(124)) {
            this.permissionCallback = callback;
            checkAndRequestPermission(false, 124, finishIfFail);
        } else {
            // On API 30 and above this path reports code 124 as granted without checking or
            // requesting any permission.
            if (Build.VERSION.SDK_INT >= 30) { // Android 11 及以上直接回调
                this.permissionCallback = callback;
                if (this.permissionCallback != null) {
                    this.permissionCallback.onGranted(124);
                }
            } else {
                showOkCancelDialog(getString(R.string.permission_explain_storage), new CommonDialog.ButtonListener() {
                    @Override
                    public void onConfirm(Dialog commonDialog) {
                        permissionCallback = callback;
                        checkAndRequestPermission(false, 124, finishIfFail);
                    }

                    @Override
                    public void onCancel(Dialog commonDialog) {
                        if (finishIfFail) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Because isRequestFromSys is true, any permission still missing goes to
        // handlePermissionDenied; otherwise the callback gets onGranted. A result for a code
        // outside 123 to 126 is ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result path passes on the finishIfFail of the request. A denial then finishes the
        // page, if the caller asked for that, unless the callback is a ResultHandler.
        checkAndRequestPermission(true, requestCode, permissionFinishIfFail);
    }

    /**
     * 打开一个活动页面，并结束当前的
     */
    public void openActivityAndFinish(Class<?> clazz) {
        // Starts the target screen first, then finishes this one.
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        finish();
    }

    protected void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * 打开一个活动页面，并带上附加参数
     */
    public void openActivityWithExtras(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);

        // A null bundle simply opens the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    protected void openActivityForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Same as openActivityForResult, with optional extras; a null bundle adds nothing.
     */
    protected void openActivityForResultWithExtras(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // After super.finish the keyboard is hidden and EventBus is unregistered, so events posted
        // while the screen winds down are not delivered here.
        super.finish();
        hideSoftKeyboard();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public final void finishPage() {
        try {
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // By default the left click goes through onTitleLeftClick and onTitleBarBackClick to
        // onBackPressed.
        onTitleLeftClick(titleBar);
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {
        onTitleRightClick(titleBar);
    }

    // Title bar hooks under the names the screens override; each hands on to the next.
    public void onTitleLeftClick(TitleBar titleBar) { onTitleBarBackClick(titleBar); }
    /**
     * Default back action for the title bar. Overriding it changes the left button without
     * affecting the system back key.
     */
    public void onTitleBarBackClick(TitleBar titleBar) { onBackPressed(); }
    public void onTitleRightClick(TitleBar titleBar) { onTitleBarRightClick(titleBar); }
    public void onTitleBarRightClick(TitleBar titleBar) { }
    public void onTitleBarCreated(TitleBar titleBar) { }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before super.onCreate, which reads the saved bundle.
        setBundleClassLoader(this, savedInstanceState);
        firstCreate = savedInstanceState == null;
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;
        // Registers unconditionally. finish and onDestroy both unregister.
        EventBus.getDefault().register(this);
        ActivityStack.addActivity(this);
        // Builds the presenter eagerly so that the set-up hooks can use it.
        getPresenter();

        // The helpers are created before createBinding and the hooks, so any hook can show dialogs
        // or post to the handler.
        dialogHelper = new UiMessageHelper(this);
        messageHandler = new MainMessageHandler(this);

        // createBinding is abstract; its root view becomes the content view. mBinding and
        // isFirstCreate mirror binding and firstCreate for screens that use those names.
        binding = createBinding();
        mBinding = binding;
        isFirstCreate = firstCreate;
        setContentView(binding.getRoot());

        // Fragments restored by the system are removed so that the set-up hooks rebuild them from
        // scratch. commitAllowingStateLoss lets the commit go through even if state is considered
        // saved.
        if (savedInstanceState != null && getSupportFragmentManager().getFragments().size() > 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
        }

        initOpenCv();
        initFragments();
        initView();
        initViews();
        initView(savedInstanceState);
        initViews(savedInstanceState);
        initData();

        restoreArguments(savedInstanceState);
        initData(savedInstanceState);
        readArguments(savedInstanceState);
        parseIntentOrState(savedInstanceState);
        restoreState(savedInstanceState);
        readTableStyle(savedInstanceState);
        restoreTable(savedInstanceState);
        setupFragments(savedInstanceState);
        // The title bar and immersion are set up after the data hooks and before the listener
        // hooks, so a listener hook can rely on getTitleBar.
        initTitleBar();

        bindListeners();
        bindEvents();
        initListener();
        initListeners();
        bindClicks();
        bindClickEvents();
        requestEditFocus();

        // Applies the same choice as initImmersionBar through the window flags or the insets
        // controller.
        setStatusBarLightMode(useLightStatusBar());

        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        // 确保在创建 Activity 时状态栏和导航栏是可见的
        setSystemBarsVisible(true);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Static count across all instances. Example: A starts (count 1, onForeground), then B
        // starts (2), then A stops (1), then B stops (0, onBackground). Only the instance crossing
        // the threshold calls its own listener.
        startedActivityCount++;
        if (1 == startedActivityCount && lifecycleListener != null) {
            lifecycleListener.onForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedActivityCount--;
        if (0 == startedActivityCount && lifecycleListener != null) {
            lifecycleListener.onBackground();
        }
    }

    protected void setStatusBarLightMode(boolean isLightMode) {
        if (isLightMode) {
            if (Build.VERSION.SDK_INT >= 30) {
                // From API 30 the insets controller sets or clears only the light-status-bar bit.
                // Example: false passes appearance 0 with that mask, which clears it.
                Objects.requireNonNull(getWindow().getInsetsController()).setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else {
                // Before API 30 the whole visibility value is replaced, so the layout-fullscreen
                // flag is set in both branches.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 30) {
                Objects.requireNonNull(getWindow().getInsetsController()).setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    protected void setSuppressDialog(boolean suppress) {
        // Stores the flag in suppressDialog.
        this.suppressDialog = suppress;
    }

    /**
     * 是否抑制对话框
     */
    private boolean suppressDialog = false;
    /**
     * The single alert shown by showAlertDialog and showAlertDialogTimed. dismissAlertDialog
     * clears it.
     */
    private AlertDialog alertDialog;


    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        // Fills the self reference if a subclass used restoreArguments before onCreate assigned
        // it.
        if (activity == null) {
            activity = this;
        }
    }

    @Override
    public void bindListeners() {

    }

    /*
     * Set-up hooks, called by onCreate in this order: initOpenCv, initFragments, initView, initViews,
     * initView(Bundle), initViews(Bundle), initData(), restoreArguments, initData(Bundle), readArguments,
     * parseIntentOrState, restoreState, readTableStyle, restoreTable, setupFragments, (title bar),
     * bindListeners, bindEvents, initListener, initListeners, bindClicks, bindClickEvents, requestEditFocus.
     */
    public void initOpenCv() { }
    public void initFragments() { }
    public void initView() { }
    public void initViews() { }
    public void initView(Bundle savedInstanceState) { }
    public void initViews(Bundle savedInstanceState) { }
    public void initData() { }
    public void initData(Bundle savedInstanceState) { }
    public void readArguments(Bundle savedInstanceState) { }
    public void parseIntentOrState(Bundle savedInstanceState) { }
    public void restoreState(Bundle savedInstanceState) { }
    public void readTableStyle(Bundle savedInstanceState) { }
    public void restoreTable(Bundle savedInstanceState) { }
    public void setupFragments(Bundle savedInstanceState) { }
    public void bindEvents() { }
    public void initListener() { }
    public void initListeners() { }
    public void bindClicks() { }
    public void bindClickEvents() { }
    public void requestEditFocus() { }

    // Declared for the screens that override them; the binding comes from createBinding.
    public int getLayoutId() { return 0; }
    public int getPageType() { return 0; }
    public boolean isSwipeBackEnabled() { return false; }
    public boolean shouldShowTitleBar() { return true; }
    public boolean useEventBus() { return true; }
    public boolean isFullScreen() { return false; }

    /**
     * The return type is inferred from the call site, so callers need no cast. A wrong type fails
     * at run time with ClassCastException.
     */
    public <T extends View> T findView(@IdRes int resId) {
        return findViewById(resId);
    }

    public void finishWithCode(int resultCode) {
        // Sets the result with no data, then finishes.
        finishWithResult(resultCode, null);
    }

    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }


    /**
     * Error sink used by getOrCreateMessageHandler. Its body is empty, so nothing is recorded
     * unless a subclass overrides it.
     */
    public void logError(String error) {
    }

    /****************** Ui 提示信息相关 start ********************/

    @Override
    public void showShortToast(String str) {
        // Uses the application context, so the toast is not tied to this screen's window.
        ToastUtils.showShortToast(activity.getApplicationContext(), str);
    }

    protected void showShortToast(CharSequence text, ToastDialog.Type type) {
        // An in-window ToastDialog shown for 1000 ms, styled by type.
        new ToastDialog.Builder(activity).setDuration(1000).setMessage(text).setType(type).show();
    }

    @Override
    public void showLongToast(String str) {
        ToastUtils.showLongToast(activity.getApplicationContext(), str);
    }

    protected void showLongToast(CharSequence text, ToastDialog.Type type,
                                 DialogInterface.OnDismissListener onDismissListener) {
        // Shown for 3000 ms. The dismiss listener lets the caller chain work after the message
        // closes.
        new ToastDialog.Builder(activity).setDuration(3000).setMessage(text).setType(type)
                .setOnDismissListener(onDismissListener).show();
    }

    protected void showWarnToast(String str, int duration) {
        new ToastDialog.Builder(this).setDuration(duration).setMessage(str)
                .setType(ToastDialog.Type.WARN).show();
    }

    protected void showWarnShortToast(String txt) {
        new ToastDialog.Builder(activity).setDuration(1000).setMessage(txt).setType(ToastDialog.Type.WARN).show();
    }

    /****************** Ui 提示信息相关 end ********************/

    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取焦点并显示软键盘
     */
    public void showKeyboard(View view, Context context) {
        // The keyboard is requested only if the view actually takes focus; SHOW_IMPLICIT lets the
        // system decline.
        if (view.requestFocus()) {
            ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected void showAlertDialog(String txt) {
        // Any previous alert is closed first, so at most one stays on screen.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setIcon(R.mipmap.icon)
                .setMessage(txt).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    protected void showAlertDialogTimed(String txt, long timeMillis) {
        alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setIcon(R.mipmap.icon)
                .setMessage(txt).create();
        alertDialog.show();
        // Touching outside closes it early; otherwise it stays until the timer fires.
        alertDialog.setCanceledOnTouchOutside(true);

        // The Handler uses the calling thread's looper. When it fires, it dismisses whatever
        // alertDialog then holds, which may be a dialog opened by showAlertDialog in the meantime.
        new Handler().postDelayed(() -> dismissAlertDialog(), timeMillis);
    }

    protected void sendPrintCommand(String printCommand) {
        // Goes through getPresenter, so the command still has a presenter to go to after onPause
        // released the old one.
        getPresenter().sendCommand(printCommand);
    }

    @Override
    public void setTitle(CharSequence text) {
        // Keeps the window title and the TitleBar text the same.
        super.setTitle(text);

        TitleBar toolbar = this.getTitleBar();
        if (toolbar != null) {
            toolbar.setTitle(text);
        }
    }

    @Nullable
    public TitleBar getTitleBar() {
        // Returns null when the id is not positive or the view with that id is not a TitleBar.
        // Example: the default R.id.titleBar on a layout without that view gives null.
        if (this.getTitleResId() <= 0
                || !(findViewById(this.getTitleResId()) instanceof TitleBar)) {
            return null;
        }

        return findViewById(this.getTitleResId());
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
        // The immersion bar is initialised even when there is no title bar. setTitleBar then
        // adjusts the bar to the status-bar height before the click listener is attached.
        initImmersionBar().init(); // 初始化状态栏沉浸

        if (this.getTitleResId() <= 0) {
            return;
        }

        ImmersionBar.setTitleBar(this, findView(this.getTitleResId()));

        if (findViewById(this.getTitleResId()) instanceof TitleBar) {
            ((TitleBar) findViewById(this.getTitleResId())).setOnTitleBarListener(this);
            onTitleBarCreated(getTitleBar());
        }
    }

    /**
     * 指定标题栏的视图ID
     *
     * @return 返回标题栏的视图ID
     */
    @Override
    public int getTitleResId() {
        // The id is resolved through getTitleRes, getToolbarId, getTitleBarId, getMenuResId and
        // getMenuId, ending at R.id.titleBar. A screen may override any one of them.
        return getTitleRes();
    }

    // The title bar id under the other names the screens override; each defaults to the next.
    public int getTitleRes() { return getToolbarId(); }
    public int getToolbarId() { return getTitleBarId(); }
    public int getTitleBarId() { return getMenuResId(); }
    public int getMenuResId() { return getMenuId(); }
    public int getMenuId() { return R.id.titleBar; }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);

        // Applies only when a subclass overrides isTranslucent to return true.
        if (this.isTranslucent()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any system font scale is forced back to 1.0 on every call. Example: with the user's text
        // size at 1.3, text in these screens is still drawn at 1.0.
        if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Each screen builds and returns its binding here. onCreate calls it once, before any hook.
     */
    public abstract VB createBinding();

    /** Same as {@link #binding}, under the name some screens use. */
    public VB mBinding;
    /** Same as {@link #firstCreate}, under the name some screens use. */
    protected boolean isFirstCreate = true;
    /** True between onResume and onPause. */
    protected boolean isForeground = false;
    /**
     * Created on the first getLoadingDialog call and reused after that.
     */
    private LoadingDialog loadingDialog;

    public Observable<Object> clicks(@IdRes int id) {
        // Same throttled stream as throttleClicksById.
        return throttleClicksById(id);
    }

    public void printCheck() {
        startPrintCheck();
    }

    protected void doPrintCheck() {
        // The three-second form of doPrintCheck; it also skips the run-once guard.
        doPrintCheck(3000);
    }

    public void showProgressDialog(Activity activity, CharSequence msg, boolean cancelable, long timeout) {
        showProgressDialogTimed(activity, msg, cancelable, timeout);
    }

    public void hideProgressDialog() {
        dismissDialogs();
    }

    public void showTip(Activity activity, CharSequence msg) {
        showTipDialog(activity, msg);
    }

    public void requestPermission(boolean finishIfFail, PermissionHelper.PermissionCallback callback) {
        // Same as requestBluetoothPermission, request code 125.
        requestBluetoothPermission(finishIfFail, callback);
    }

    public PrintPresenter getToastDialog() {
        // Returns the same lazily created presenter as getPresenter.
        return getPresenter();
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    /**
     * 设置点击监听事件
     */
    public Observable<Object> throttleClicksById(@IdRes int id) {
        // throttleFirst lets the first click through and drops the rest for 300 ms. Example: taps
        // at 0, 100 and 350 ms emit at 0 and 350. The stream completes on DESTROY, so subscribers
        // need no manual dispose.
        return RxView.clicks(findView(id)).cast(Object.class)
                // 时间间隔
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                // 发送订阅 接收订阅 绑定生命周期
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * 设置点击监听事件
     */
    public Observable<Object> throttleViewClicks(View view) {
        // Same throttling and lifecycle binding for a view the caller already holds.
        return RxView.clicks(view).cast(Object.class)
                // 时间间隔
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                // 发送订阅 接收订阅 绑定生命周期
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] data) {
        // Only the first element is read, so a zero-length array throws
        // ArrayIndexOutOfBoundsException.
        final String what = data[0];
        switch (what) {
            case "VSON_BLE_DO_PRINT_CHECK_OK":
            case "VSON_BLE_DO_PRINT_CHECK_NG":
                // Either reply cancels the pending timeout and frees the run-once guard, so no tip
                // is shown and a new check may start.
                getOrCreateMessageHandler().removeCallbacks(printCheckTimeout);
                printCheckStartTime = 0;
                break;
            case BaseActivity.UNCAUGHT_EXCEPTION_ACTION:
                // Finishes the screen and returns; any other first element is ignored.
                finish();
                return;
        }
    }
}
