/*
 * Shows a launch screen that fades the splash view once and moves on to MainActivity only after
 * the user has accepted the terms of use. initView starts the animation and marks it started, and
 * onAnimationEnd marks it ended. Both then meet in proceedIfReady, which goes on only when both
 * flags are set. goToMain shows a full-screen terms dialog until AppUtils reports acceptance:
 * accepting runs proceedIfReady again, and declining closes the activity. The dialog is built once
 * and reused, hidden in onPause and shown again in onRestart.
 */
package com.pritarel.alphaeggprinter.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.BaseDialogHolder;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.main.WebViewActivity;
import com.pritarel.alphaeggprinter.util.LanguageUtils;
import com.pritarel.alphaeggprinter.util.ScreenUtil;

import databinding.SplashBinding;

public class SplashActivity extends BaseActivity<SplashBinding> implements Animation.AnimationListener {

    /**
     * Built lazily on the first showTermsDialog call and kept for reuse; onPause and onRestart
     * check it for null before touching it.
     */
    private BaseDialogHolder termsDialog;
    private AlphaAnimation splashAnimation;
    /**
     * Both flags must be true before proceedIfReady leaves the splash; animationStarted is set in
     * initView, animationEnded in onAnimationEnd.
     */
    private boolean animationEnded = false;
    private boolean animationStarted = false;

    private void goToMain() {
        // Without recorded acceptance the terms dialog is shown instead; onTermsAccepted later
        // calls proceedIfReady, which comes back here with acceptance recorded and both flags
        // still true.
        if (!AppUtils.isTermsAccepted(context)) {
            showTermsDialog(true);
            return;
        }
        openActivity(MainActivity.class);
        // MainActivity is opened first, and this activity finishes half a second later through the
        // message handler rather than immediately.
        getOrCreateMessageHandler().postDelayed(this::finish, 500);
    }

    private void onTermsDeclined(View v) {
        finish();
    }

    private void onTermsAccepted(View v) {
        // Acceptance is recorded before background initialisation starts, so the isTermsAccepted
        // check in the following goToMain passes.
        AppUtils.setTermsAccepted(context, true);
        AppContext.getInstance().initInBackground();
        proceedIfReady();
    }

    private void showTermsDialog(boolean show) {

        if (termsDialog == null) {
            // Sized to the full screen width and height and built with setCancelable(false), so
            // the cancel and confirm buttons are the intended way out.
            termsDialog = new BaseDialogHolder.Builder<>(SplashActivity.this)
                    .setLayout(R.layout.pop_use_app_declaration_terms)
                    .setWidth(ScreenUtil.getScreenWidth(SplashActivity.this))
                    .setHeight(ScreenUtil.getScreenHeight(SplashActivity.this))
                    .setCancelable(false)
                    .build();
            final View cancel = termsDialog.findViewById(R.id.tv_cancel_use_app_terms);
            final View confirm = termsDialog.findViewById(R.id.tv_confirm_use_app_terms);


            TextView tvService = termsDialog.findViewById(R.id.tv_use_app_terms_agreement_service);
            TextView tvPrivacy = termsDialog.findViewById(R.id.tv_use_app_terms_agreement_privacy);

            tvService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.setting_agreement_title));
                    // Picks the Chinese or English service agreement page from
                    // LanguageUtils.isChinese. Opening WebViewActivity pauses this activity, so
                    // onPause hides the dialog and onRestart shows it again on return.
                    bundle.putString("url", LanguageUtils.isChinese(context) ?
                            "https://files.example/app/serviceAgreement_cn.html"
                            : "https://files.example/app/serviceAgreement_en.html");
                    openActivityWithExtras(WebViewActivity.class, bundle);


                }
            });

            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.setting_policy_title));
                    // Same pattern for the privacy policy, with its own title and
                    // language-specific page.
                    bundle.putString("url", LanguageUtils.isChinese(activity) ?
                            "https://files.example/app/privacyPolicy_cn.html"
                            : "https://files.example/app/privacyPolicy_en.html");
                    openActivityWithExtras(WebViewActivity.class, bundle);
                }
            });


            cancel.setOnClickListener(this::onTermsDeclined);
            confirm.setOnClickListener(this::onTermsAccepted);
        }

        // If show or dismiss throws, the exception is swallowed and dismiss is tried once more.
        try {
            if (show) {
                termsDialog.show();
            } else {
                termsDialog.dismiss();
            }
        } catch (Exception e) {
            if (termsDialog != null) {
                termsDialog.dismiss();
            }
        }
    }

    private synchronized void proceedIfReady() {
        // Reached from two paths, the animation end and terms acceptance; the synchronized check
        // makes each path test both flags as one step before going on.
        if (animationEnded & animationStarted) {
            goToMain();
        }
    }

    @Override
    public void initView() {
        // Fades once from full to 80% opacity and keeps the end value; the length is
        // Constant.SPLASH_DURATION_MS.
        splashAnimation = new AlphaAnimation(1.0f, 0.8f);
        splashAnimation.setDuration(Constant.SPLASH_DURATION_MS);
        splashAnimation.setRepeatCount(0);
        splashAnimation.setFillAfter(true);
        splashAnimation.setAnimationListener(this);
        // Set before startAnimation, so the flag is already true whenever onAnimationEnd fires.
        animationStarted = true;

        binding.splashView.startAnimation(splashAnimation);
    }


    @Override
    public SplashBinding createBinding() {
        return SplashBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A splash that is not the root of its task finishes instead of running the launch flow
        // again.
        if (!isTaskRoot()) {
            finish();
        }
    }

    @Override
    public int getTitleResId() {
        return 0;
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.animationEnded = true;
        // Skips navigation when the activity is already finishing, for example after initData
        // closed it because it was not the task root.
        if (!this.activity.isFinishing()) {
            proceedIfReady();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The started theme is applied before super.onCreate so that it is in place before any
        // views are inflated.
        setTheme(R.style.SplashTheme_started);
        super.onCreate(savedInstanceState);
        setImmersiveFlags();
    }

    @Override
    protected void onDestroy() {
        // Releases the splash background drawable and requests garbage collection before the base
        // teardown.
        if (binding.splashView != null) {
            binding.splashView.setBackground(null);
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the terms dialog while the activity is in the background.
        if (termsDialog != null) {
            termsDialog.dismiss();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any dialog that was ever built is shown again on return, whether or not it was visible
        // before the pause.
        if (termsDialog != null) {
            termsDialog.show();
        }
    }
}
