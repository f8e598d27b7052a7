/*
 * Shows print progress on a screen whose state is driven by String events delivered on the main
 * thread to onEventMainThread. It opens on a looping hourglass: each time the hourglass finishes a
 * pass, it spins once around its centre and starts again while animationEnabled is true. The
 * transferring event clears that flag and switches to a frame animation. Two finish events show
 * success and close the screen after 2 s; EVENT_FINISH_NOW closes it at once. After the back icon
 * is used, backPressed causes every finish event to be ignored.
 */
package com.pritarel.alphaeggprinter.ui.bt;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.yzy.library.HourglassView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.ActivityStartPrintAnimBinding;

/**
 * 打印动画界面
 */
public class StartPrintAnimActivity extends BaseActivity<ActivityStartPrintAnimBinding> {

    /**
     * 准备打印
     */
    public static final String EVENT_PREPARE = "PRINT_DATA_PREPARE";

    /**
     * 传送数据中
     */
    public static final String EVENT_TRANSFERRING = "PRINT_DATA_TRANSING";

    /**
     * 发送数据成功
     */
    public static final String EVENT_FINISH = "PRINT_DATA_FINISH";

    /**
     * Produces the same success state as EVENT_FINISH but is accepted whatever the value of
     * PrintBitmapHolder.printPending.
     */
    public static final String EVENT_FINISH_SERIAL_PIC = "PRINT_DATA_FINISH_SERIAL_PIC";

    /**
     * 成功，自动关闭Acitivty
     */
    public static final String EVENT_FINISH_NOW = "PRINT_DATA_FINISH_NOW";

    /**
     * 电源锁
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 是否点击了返回
     */
    private boolean backPressed = false;

    /**
     * 是否允许加载动画
     */
    private boolean animationEnabled = true;

    /**
     * 显示传输中,显示传输图片
     */
    private void showTransferring() {
        // Touching outside no longer closes the screen once data is being sent.
        this.setFinishOnTouchOutside(false);
        binding.finishIcon.setVisibility(View.GONE);
        // 停止其他动画
        animationEnabled = false;
        // With animationEnabled now false, neither the hourglass end listener nor the rotate
        // listener can restart the hourglass after it is stopped here.
        binding.hourglassView.clearAnimation();
        binding.hourglassView.stop();
        binding.hourglassView.setVisibility(View.GONE);
        binding.transferLayout.setVisibility(View.VISIBLE);
        // The transfer view's background must be an AnimationDrawable, or the cast below throws
        // ClassCastException.
        binding.statusText.setText(getString(R.string.print_send_data_start));// 传输中
        ((AnimationDrawable) binding.transferAnimView.getBackground()).start();// 启动加载动画
    }

    /**
     * 显示成功，关闭对话框
     */
    private void closeAfterOk() {
        // Runs 2 s after showFinishOk, through the status text's message queue.
        dismissDialogs();
        finish();
    }

    /**
     * 已显示完成状态
     */
    private void showFinishOk() {
        binding.finishIcon.setVisibility(View.VISIBLE);
        binding.hourglassView.setVisibility(View.VISIBLE);
        binding.transferLayout.setVisibility(View.GONE);
        binding.statusText.setText(getString(R.string.print_send_data_ok));// 全部成功
        this.setFinishOnTouchOutside(true);
        binding.hourglassView.stop();
        // The close is posted on statusText, so it runs on the main thread after the success state
        // has been shown for 2000 ms.
        if (binding.statusText != null) {// 延时2s后自动关闭显示窗口
            binding.statusText.postDelayed(this::closeAfterOk, 2000);
        }
    }

    /**
     * 显示串口成功动作后关闭对话框
     */
    private void closeAfterSerialOk() {
        dismissDialogs();
        finish();
    }

    /**
     * 显示串口成功动画
     */
    private void showFinishSerial() {
        binding.finishIcon.setVisibility(View.VISIBLE);
        binding.hourglassView.setVisibility(View.VISIBLE);
        binding.transferLayout.setVisibility(View.GONE);
        binding.statusText.setText(getString(R.string.print_send_data_ok));// 全部成功
        this.setFinishOnTouchOutside(true);
        binding.hourglassView.stop();
        if (binding.statusText != null) {// 延时2s后自动关闭此界面
            // Same 2 s delayed close as showFinishOk, through its own callback.
            binding.statusText.postDelayed(this::closeAfterSerialOk, 2000);
        }
    }

    /**
     * 立即显示成功动画
     */
    private void showFinishNow() {
        binding.finishIcon.setVisibility(View.VISIBLE);
        binding.hourglassView.setVisibility(View.VISIBLE);
        binding.transferLayout.setVisibility(View.GONE);
        binding.statusText.setText(getString(R.string.print_send_data_ok));// 全部成功
        this.setFinishOnTouchOutside(true);
        binding.hourglassView.stop();

        // Unlike the other finish states, this closes at once, so the success state is not held on
        // screen.
        dismissDialogs();
        activity.finish();
    }

    private void onBackClicked(final Object obj) throws Exception {
        // Set before onBackPressed so that finish events arriving afterwards are ignored.
        backPressed = true;
        onBackPressed();
    }

    @Override
    public void initView() {
        binding.hourglassView.setStateListener(new HourglassView.StateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // Runs after each hourglass pass. While enabled, it rotates the view 360 degrees
                // in 500 ms around its centre (pivot type 1, Animation.RELATIVE_TO_SELF, at 0.5),
                // and the listener below starts the next pass.
                if (animationEnabled && (binding.hourglassView != null)) {
                    // 旋转动画
                    // 创建RotateAnimation对象
                    final Animation rotateAnimation = new RotateAnimation(0, 360, 1, 0.5F, 1, 0.5F);
                    // 将动画保持到结束状态
                    rotateAnimation.setFillAfter(true);
                    // 设置动画执行的时间
                    rotateAnimation.setDuration(500);
                    // 启动 a normal Animation
                    binding.hourglassView.startAnimation(rotateAnimation);
                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            // start() is called again only while animationEnabled is true and the view
                            // exists; once showTransferring clears the flag, this call stops.
                            if (animationEnabled && (binding.hourglassView != null)) {
                                binding.hourglassView.start();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }
                    });
                }
            }
        });
        // Initial state: the hourglass is visible and running, while the finish icon and transfer
        // area are hidden but keep their layout space (INVISIBLE).
        binding.finishIcon.setVisibility(View.INVISIBLE);
        binding.hourglassView.setVisibility(View.VISIBLE);
        binding.transferLayout.setVisibility(View.INVISIBLE);
        binding.statusText.setText(getString(R.string.print_send_data_prepare));
        binding.hourglassView.start();
        // 可手动取消
        this.setFinishOnTouchOutside(true);
    }

    @Override
    @SuppressLint("CheckResult")
    public void initListener() {
        throttleClicksById(R.id.start_print_img_back).subscribe(this::onBackClicked);
    }

    @Override
    public ActivityStartPrintAnimBinding createBinding() {
        return ActivityStartPrintAnimBinding.inflate(getLayoutInflater());
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        dismissDialogs();
        // Stops both animations so neither keeps running once the screen is destroyed.
        if (binding.transferAnimView != null) {
            ((AnimationDrawable) binding.transferAnimView.getBackground()).stop();
        }
        if (binding.hourglassView != null) {
            binding.hourglassView.stop();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final String commandFlag) {
        if (StartPrintAnimActivity.EVENT_PREPARE.equals(commandFlag)) {
            binding.finishIcon.setVisibility(View.GONE);
            binding.hourglassView.setVisibility(View.VISIBLE);
            binding.transferLayout.setVisibility(View.GONE);
            binding.statusText.setText(getString(R.string.print_send_data_prepare));
            // PREPARE does not set animationEnabled back to true. After a transfer has started,
            // the hourglass therefore runs one pass without the spin-and-restart loop.
            binding.hourglassView.start();
        } else if (StartPrintAnimActivity.EVENT_TRANSFERRING.equals(commandFlag)) {
            // The subscriber already runs on the main thread, so runOnUiThread performs the update
            // immediately.
            this.runOnUiThread(this::showTransferring);
        } else if (StartPrintAnimActivity.EVENT_FINISH.equals(commandFlag)) {
            // A finish is ignored after back was pressed or while PrintBitmapHolder.printPending
            // is true.
            if (!backPressed && !PrintBitmapHolder.printPending) {
                this.runOnUiThread(this::showFinishOk);
            }
        } else if (StartPrintAnimActivity.EVENT_FINISH_SERIAL_PIC.equals(commandFlag)) {
            if (!backPressed) {
                this.runOnUiThread(this::showFinishSerial);
            }
        } else if (StartPrintAnimActivity.EVENT_FINISH_NOW.equals(commandFlag)) {
            // FINISH_NOW also respects backPressed but closes without the 2 s delay.
            if (!backPressed) {
                this.runOnUiThread(this::showFinishNow);
            }
        }
    }
}
