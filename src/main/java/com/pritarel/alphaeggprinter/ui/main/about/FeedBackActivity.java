/*
 * Shows a feedback screen whose title-bar right action checks the input box. When the text is
 * empty after trimming, so that input of only spaces also counts as empty, a short toast shows the
 * feedback hint string.
 */
package com.pritarel.alphaeggprinter.ui.main.about;

import android.text.TextUtils;
import android.widget.Toast;

import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;

import databinding.ActivityFeedBackBinding;

public class FeedBackActivity extends BaseActivity<ActivityFeedBackBinding> {
	@Override
	public ActivityFeedBackBinding createBinding() {
		return ActivityFeedBackBinding.inflate(getLayoutInflater());
	}

	@Override
	public void initView() {

	}

	@Override
	public void onRightClick(TitleBar titleBar) {
		if(TextUtils.isEmpty(binding.feedbackInput.getText().toString().trim())) {
			Toast.makeText(this,
					getString(R.string.feed_back_hint_tv),
					Toast.LENGTH_SHORT).show();
		}
	}
}
