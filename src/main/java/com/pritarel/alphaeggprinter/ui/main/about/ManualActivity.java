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
		// The close button is hidden by default in the layout flow and is shown here; it finishes
		// the screen.
		binding.closeButton.setVisibility(View.VISIBLE);
		binding.closeButton.setOnClickListener(this::onCloseClick);
	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	private void setupBanner(String source) {
		// The banner is configured only when the view exists and source is non-empty.
		if(binding.banner != null && !TextUtils.isEmpty(source)) {
			binding.banner.F(source)
						.j(true)
						.z(false)
						.i(true)
						.f(0)
						.t(this::onPageScrolled)
						.y(20)
						.g(false)
						.w(null)
						.x(null)
						.h(true)
						.y(0)
						.l();
		}
	}

	/**
	 * Any page scroll dismisses the loading dialog.
	 */
	private void onPageScrolled(int position, float positionOffset, float positionOffsetPixels) {
		getLoadingDialog().dismiss();
	}

	private void onCloseClick(View view) {
		finish();
	}
}
