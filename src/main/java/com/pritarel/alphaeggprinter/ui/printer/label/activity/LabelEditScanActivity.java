/*
 * Runs a camera QR scanner and returns the first non-empty result to the caller. The result is put
 * into the launching intent under "label_edit_scan_result" and sent back with RESULT_OK. onStart
 * starts spotting at once when camera permission is already granted. Otherwise it posts a
 * permission request that starts spotting from its callback. onStop stops the camera and onDestroy
 * releases the view, so each return to the screen starts the scan again. The view's delegate
 * callbacks also restart spotting after an empty decode, and they add or remove a low-light hint
 * in the tip text.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import databinding.LabelEditScanBinding;

public class LabelEditScanActivity extends BaseActivity<LabelEditScanBinding> implements QRCodeView.Delegate {
    /**
     * This tracks the flashlight state that toggleLight last set successfully.
     */
    private boolean lightOn = false;
    // 初始化解码配置
    private final Map<DecodeHintType, Object> hintMap = new EnumMap<>(DecodeHintType.class);


    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    @Override
    public void initView() {
        binding.zxingView.setDelegate(this);
    }

    @Override
    public LabelEditScanBinding createBinding() {
        return LabelEditScanBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onScanQRCodeSuccess(String s) {
        if (TextUtils.isEmpty(s)) {
            // An empty decode result does not close the screen. Spotting simply restarts.
            binding.zxingView.startSpot();
        } else {
            // 把扫描结果带回去
            Intent data = getIntent();
            data.putExtra("label_edit_scan_result", s);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        final String content = binding.zxingView.getScanBoxView().getTipText();
        final String warning = getString(R.string.scan_light_leak_hint);
        if (isDark) {
            // The warning is appended only once, however often a dark frame is reported.
            if (!content.contains(warning)) {
                binding.zxingView.getScanBoxView().setTipText(content + warning);
            }
        } else {
            if (content.contains(warning)) {
                // The text is cut at the first occurrence of the warning. For example, "Align
                // code" followed by the warning becomes "Align code" again, and anything after the
                // warning is dropped too.
                final String text = content.substring(0, content.indexOf(warning));
                binding.zxingView.getScanBoxView().setTipText(text);
            }
        }
    }

    @Override
    public void bindListeners() {
        // 解码的参数
        hintMap.put(DecodeHintType.POSSIBLE_FORMATS,
                Collections.singletonList(BarcodeFormat.QR_CODE));// 二维码
        hintMap.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hintMap.put(DecodeHintType.CHARACTER_SET, "utf-8");
        binding.ivFlashlight.setOnClickListener(this::toggleLight);
        binding.ivBack.setOnClickListener(this::onBackClick);
    }

    @Override
    protected void onDestroy() {
        if (binding.zxingView != null) {
            binding.zxingView.onDestroy();
        }
        super.onDestroy();
    }

    private void startScanDelayed() {
        // The posted request can run after the screen has started finishing. In that case, no
        // permission request is made.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The index that the permission callback returns is passed on, but startScanning does not
        // use it.
        requestCameraPermission(true, pos -> startScanning(pos));
    }

    private void startScanning(int permissionIndex) {
        binding.zxingView.startSpotAndShowRect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            binding.zxingView.startSpotAndShowRect();
        } else {
            if (binding.zxingView != null) {
                // Posting defers the permission request to the view's message queue, so it runs
                // after onStart has returned.
                binding.zxingView.post(() -> startScanDelayed());
            }
        }
    }

    @Override
    protected void onStop() {
        if (binding.zxingView != null) {
            // The camera is stopped each time the screen leaves view. onStart starts it again on
            // return.
            binding.zxingView.stopCamera();
        }
        super.onStop();
    }

    private void toggleLight(View v) {
        try {
            if (lightOn) {
                binding.zxingView.closeFlashlight();
                // The flag changes only after the flashlight call returns. If the call throws, the
                // flag keeps the last state that worked.
                lightOn = false;
            } else {
                binding.zxingView.openFlashlight();
                lightOn = true;
            }
        } catch (Exception ignored) {
        }
    }

    private void onBackClick(View v) {
        finish();
    }
}
