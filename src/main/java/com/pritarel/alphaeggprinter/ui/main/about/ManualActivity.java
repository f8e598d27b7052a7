/*
 * Shows the bundled manual.pdf asset in a PDF view, with a visible close button that finishes the
 * activity. getTitleResId returns 0. Each page-scroll callback dismisses the loading dialog.
 */
package com.pritarel.alphaeggprinter.ui.main.about;

import android.text.TextUtils;
import android.view.View;

import com.pritarel.alphaeggprinter.commons.base.BaseActivity;

import databinding.ActivityManualBinding;

public class ManualActivity extends BaseActivity<ActivityManualBinding> {
	@Override
	public ActivityManualBinding createBinding() {
		return ActivityManualBinding.inflate(getLayoutInflater());
	}

	@Override
	public void initView() {
		binding.closeButton.setVisibility(View.VISIBLE);
		binding.closeButton.setOnClickListener(this::onCloseClick);
		setupBanner("manual.pdf");
	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	private void setupBanner(String source) {
		// Loading is skipped when the binding has no banner view or the asset name is empty.
		if(binding.banner != null && !TextUtils.isEmpty(source)) {
			// Pages scroll vertically from page 0, with double-tap enabled and annotations not
			// rendered.
			binding.banner.fromAsset(source)
						.enableSwipe(true)
						.swipeHorizontal(false)
						.enableDoubletap(true)
						.defaultPage(0)
						.onPageScroll(this::onPageScrolled)
						.spacing(20)
						.enableAnnotationRendering(false)
						.password(null)
						.scrollHandle(null)
						.enableAntialiasing(true)
						.spacing(0)
						.load();
		}
	}

	private void onPageScrolled(int position, float positionOffset, float positionOffsetPixels) {
		getLoadingDialog().dismiss();
	}

	private void onCloseClick(View view) {
		finish();
	}
}
