/*
 * Scans a QR code with the camera view and, when the text carries 12 hex digits after a "?" and
 * "=", opens ConnectPrinterActivity in MAC-only mode with the address as colon-separated uppercase
 * pairs, then closes. initView sets the view to QR-only decoding and makes this class its
 * delegate, so results arrive through the QRCodeView.Delegate callbacks. Scanning starts in
 * onStart and again 500 ms into onResume when PermissionHelper.hasPermission(123) is true.
 * Otherwise, or when the camera fails to open, camera permission is requested with
 * restartScanAfterDelay as the callback. The camera stops in onStop and on every scan result.
 */
package com.pritarel.alphaeggprinter.ui.bt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.util.PermissionHelper;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import databinding.ActivityScanBinding;

public class ScanActivity extends BaseActivity<ActivityScanBinding> implements QRCodeView.Delegate {


	/**
	 * 灯的状态
	 */
	private boolean lightOn = false;

	/**
	 * 识别条码类型
	 */
	private final Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);

	/**
	 * 对mac进行分割
	 */
	private String formatMacAddress(String msg, String split) {

		// The whole input must be exactly 12 hex digits (matches, not find), so input with
		// separators or of any other length throws IllegalArgumentException.
		Pattern pattern = Pattern.compile("[0-9a-fA-F]{12}");
		Matcher matcher = pattern.matcher(msg);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("mac format is error");
		}

		StringBuilder sb = new StringBuilder();
		// A separator follows each odd index up to 9, that is, after every pair except the last:
		// "A1B2C3D4E5F6" with ":" becomes "A1:B2:C3:D4:E5:F6", with five separators.
		for (int i = 0; i < 12; i++) {
			char c = msg.charAt(i);
			sb.append(c);
			if ((i & 0x01) == 1 && i <= 12 - 3) {
				sb.append(split);
			}
		}
		return sb.toString();
	}

	/**
	 * 灯光开关点击事件处理方法
	 */
	private void onLightToggleClicked(final View view) {
		// The flag is flipped before the view call, and any exception from opening or closing the
		// flashlight is discarded.
		try {
			// 根据状态，调整灯的亮灭
			if (lightOn) {
				lightOn = false;
				binding.qrCodeView.closeFlashlight();
			} else {
				lightOn = true;
				binding.qrCodeView.openFlashlight();
			}
		} catch (final Exception ignored) {}
	}

	/**
	 * 开始二维码扫描
	 */
	private void startScanOnResume() {
		if (binding.qrCodeView != null) {
			binding.qrCodeView.startSpot();
		}
	}

	/**
	 * 扫描结果错误提示的点击事件处理方法，关闭当前界面
	 */
	private void onCancelClicked(final View view) {
		finish();
	}

	/**
	 * 开始二维码扫描
	 */
	private void startScanSpot() {
		if (binding.qrCodeView != null) {
			binding.qrCodeView.startSpot();
		}
	}

	/**
	 * 重启扫描
	 */
	private void restartScanAfterDelay(final int requestCode) {
		// Shows the scan box and starts recognition, then starts recognition again 500 ms later;
		// any exception is discarded.
		try {
			if (binding.qrCodeView != null) {
				binding.qrCodeView.startSpotAndShowRect();
				binding.qrCodeView.postDelayed(this::startScanSpot, 500);
			}
		} catch (final Exception ignored) {}
	}

	/**
	 * 返回事件
	 */
	private void onBackClicked(final Object o) throws Exception {
		onBackPressed();
	}

	/**
	 * 请求相机权限
	 */
	private void checkCameraPermission() {
		// Permission is only requested while the activity exists and is not finishing.
		if (activity != null && !activity.isFinishing()) {
			requestCameraPermission(false, this::restartScanAfterDelay);
		}
	}

	/**
	 * 震动处理
	 */
	private void vibrateOnScan() {
		final Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200);
	}

	@Override
	public void onScanQRCodeOpenCameraError() {
		logError("onScanQRCodeOpenCameraError--->");
		// A camera open failure leads to a camera permission request.
		checkCameraPermission();
	}

	@Override
	public void initView() {
		// Limits decoding to QR codes, asks ZXing to try harder, and reads the text as UTF-8;
		// setType hands these hints to the view together with ONLY_QR_CODE.
		decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);// 优化精度
		decodeHints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		binding.qrCodeView.setType(BarcodeType.ONLY_QR_CODE, decodeHints);
		// 设置扫描回调
		binding.qrCodeView.setDelegate(this);
		binding.lightToggle.setOnClickListener(this::onLightToggleClicked);
	}

	@Override
	public void onScanQRCodeSuccess(final String result) {// 处理扫描结果
		vibrateOnScan();// 振动
		// Camera and recognition stop before the result is checked, so neither a valid nor a
		// rejected code is handled twice.
		binding.qrCodeView.stopCamera();
		binding.qrCodeView.stopSpot();
		// 判断格式
		if(result.contains("?") && result.contains("=")){
			// Only results with a single "?" and 12 hex digits between the first and second "="
			// after it are accepted, so "x?mac=A1B2C3D4E5F6" yields "A1B2C3D4E5F6", which is then
			// formatted and uppercased.
			String[] split = result.split("[?]");
			// split drops trailing empty parts, so "x?" yields one part and is rejected.
			// "x?mac=A1B2C3D4E5F6&y=1" fails too, because its second "="-part is "A1B2C3D4E5F6&y".
			if(split.length == 2 && split[1].split("=").length > 1 && split[1].split("=")[1].matches("[0-9a-fA-F]{12}")){
				String mac = split[1] .split("=")[1];
				final Intent intent = new Intent(context, ConnectPrinterActivity.class);
				// 将结果封装进intent中
				intent.putExtra("conn_mac", formatMacAddress(mac, ":").toUpperCase()); //MAC需要处理格式
				// 启动打印机连接页
				intent.putExtra("conn_mac_only", true); //只连mac模式
				context.startActivity(intent);
				// 当前界面关闭
				finish();
				return;
			}

		}
		// Any other content shows an error dialog whose confirm action closes this screen while
		// the camera stays stopped.
		DialogHelper.showOkDialogWithListener(this, getString(R.string.scan_result_error_hint), this::onCancelClicked);
	}

	@Override
	public ActivityScanBinding createBinding() {
		return ActivityScanBinding.inflate(getLayoutInflater());
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onCameraAmbientBrightnessChanged(final boolean isDark) {// 环境过暗/过亮处理方法
		// When dark, the hint is appended only once, since the contains check stops repeats. When
		// light again, the tip is cut at the hint's first position, so "Align code"+hint returns
		// to "Align code". An empty tip is left unchanged.
		final String tipText = binding.qrCodeView.getScanBoxView().getTipText();
		if (!TextUtils.isEmpty(tipText)) {
			final String ambientBrightnessTip = getString(R.string.scan_light_leak_hint);
			if (isDark) {
				if (!tipText.contains(ambientBrightnessTip)) {
					binding.qrCodeView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
				}
			} else {
				if (tipText.contains(ambientBrightnessTip)) {
					binding.qrCodeView.getScanBoxView().setTipText(tipText.substring(0, tipText.indexOf(ambientBrightnessTip)));
				}
			}
		}
	}

	@Override
	@SuppressLint("CheckResult")
	public void initListener() {
		throttleClicksById(R.id.iv_scan_pt_back).subscribe(this::onBackClicked);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void onDestroy() {
		// 关闭扫描
		if (binding.qrCodeView != null) {
			binding.qrCodeView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if ((binding.qrCodeView != null) && PermissionHelper.hasPermission(123)) {
			// Runs 500 ms after onResume, in addition to the start already done in onStart.
			binding.qrCodeView.postDelayed(this::startScanOnResume, 500);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if ((binding.qrCodeView != null) && PermissionHelper.hasPermission(123)) {// 检查权限
			// 显示扫描框，并开始识别
			binding.qrCodeView.startSpotAndShowRect();
		} else if (binding.qrCodeView != null) {
			// Posted to the view's queue so the permission request runs after onStart returns.
			binding.qrCodeView.post(this::checkCameraPermission);
		}
	}

	@Override
	protected void onStop() {
		if (binding.qrCodeView != null) {
			binding.qrCodeView.stopCamera();
		}
		super.onStop();
	}
}
