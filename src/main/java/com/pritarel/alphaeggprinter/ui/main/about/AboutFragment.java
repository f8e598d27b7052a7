/*
 * Builds the about/settings screen: setupViews fills in the icon, a version line, a Chinese-only
 * section and the camera-mode choice, and bindListeners wires each row to a screen. Most rows open
 * WebViewActivity with a title and a URL, choosing a Chinese or English page from the same locale
 * check that shows the extra section. The camera-mode radio group reads and writes the
 * single-camera setting through AppUtils, so each setup shows the stored value.
 */
package com.pritarel.alphaeggprinter.ui.main.about;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.glide.GlideImageLoader;
import com.pritarel.alphaeggprinter.ui.main.WebViewActivity;
import com.pritarel.alphaeggprinter.util.LanguageUtils;

import databinding.FragmentAboutBinding;

/**
 * 设置
 */
public class AboutFragment extends BaseFragment<FragmentAboutBinding> {

    public static final String TAG = "RightFragment";

    @Override
    public FragmentAboutBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentAboutBinding.inflate(inflater, container, false);
    }

    @Override
    public void setupViews() {
        //加载应用图标
        GlideImageLoader.loadSquareResource(context, R.mipmap.icon, binding.ivIcon);
        // 显示版本号
        String versionStr = getString(R.string.about_us_version) + LanguageUtils.getAppVersion(getActivity());
        binding.tvVersion.setText(versionStr);
        // The same Chinese-locale check also picks the _cn or _en page in the click handlers
        // below.
        binding.chinaOnlyView.setVisibility(LanguageUtils.isChinese(context) ? View.VISIBLE : View.GONE);
        // Child 0 is checked for single-camera mode and child 1 otherwise.
        if (AppUtils.isSingleCameraMode(context)) {
            ((RadioButton) binding.rgCameraMode.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) binding.rgCameraMode.getChildAt(1)).setChecked(true);
        }
        // The listener is attached only after the initial check, so restoring the stored mode does
        // not write it straight back through onCameraModeChanged.
        binding.rgCameraMode.setOnCheckedChangeListener(this::onCameraModeChanged);
    }

    private void onCameraModeChanged(RadioGroup group, int checkedId) {
        // Stores true only when the one-camera button is checked, and false for any other id.
        // setupViews selects by child index while this compares by id, so the first child must be
        // that button for the two to agree.
        AppUtils.setSingleCameraMode(context, checkedId == R.id.rb1_funcs_one_camera_mode);
    }

    /**
     * The subscriptions returned here are not kept, hence the CheckResult suppression; every
     * handler ignores the emitted value.
     */
    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        //使用说明
        this.clicks(R.id.setting_instruction_layout)
                .subscribe(this::onInstructionClick);
        //常见问题
        this.clicks(R.id.setting_common_problem_layout)
                .subscribe(this::onCommonProblemClick);
        //用户协议
        this.clicks(R.id.setting_agreement_layout)
                .subscribe(this::onAgreementClick);
        //隐私政策
        this.clicks(R.id.setting_privacy_policy_layout)
                .subscribe(this::onPrivacyPolicyClick);
        //App个人信息收集申明
        this.clicks(R.id.setting_agreement_app_layout)
                .subscribe(this::onAppAgreementClick);
        //App第三方清单
        this.clicks(R.id.setting_agreement_sdk_layout)
                .subscribe(this::onSdkListClick);
        //已绑定的打印设备
        this.clicks(R.id.setting_unbound_printer_layout)
                .subscribe(this::onUnboundPrinterClick);
        //ICP备案
        this.clicks(R.id.tv_about_us_icp)
                .subscribe(s -> LanguageUtils.openUrl("https://beian.miit.gov.cn"));
    }

    /**
     * 使用说明
     *
     * @throws Exception
     */
    private void onInstructionClick(Object o) throws Exception {
        this.openActivity(ManualActivity.class);
    }

    /**
     * 常见问题
     *
     * @throws Exception
     */
    private void onCommonProblemClick(Object o) throws Exception {
        // Builds the same title and url extras as openWebPage, inline rather than through it.
        Bundle comProbleBundle = new Bundle();
        comProbleBundle.putString("title", getString(R.string.setting_common_problem));
        comProbleBundle.putString("url", LanguageUtils.isChinese(context)
                ? "https://docs.example/app/commonProblem_cn.html"
                : "https://docs.example/app/commonProblem_en.html");
        this.openActivityWithExtras(WebViewActivity.class, comProbleBundle);
    }

    /**
     * 用户协议
     *
     * @throws Exception
     */
    private void onAgreementClick(Object o) throws Exception {
        // Any non-Chinese locale gets the English page.
        openWebPage(getString(R.string.setting_agreement_title), LanguageUtils.isChinese(context)
                ? "https://docs.example/app/serviceAgreement_cn.html"
                : "https://docs.example/app/serviceAgreement_en.html");
    }

    /**
     * 隐私政策
     *
     * @throws Exception
     */
    private void onPrivacyPolicyClick(Object o) throws Exception {
        openWebPage(getString(R.string.setting_policy_title), LanguageUtils.isChinese(context)
                ? "https://docs.example/app/privacyPolicy_cn.html"
                : "https://docs.example/app/privacyPolicy_en.html");
    }

    /**
     * App个人信息收集申明
     *
     * @throws Exception
     */
    private void onAppAgreementClick(Object o) throws Exception {
        openWebPage(getString(R.string.setting_policy_app_title), LanguageUtils.isChinese(context)
                ? "https://docs.example/app/personalInfoList_cn.html"
                : "https://docs.example/app/personalInfoList_en.html");
    }

    /**
     * App第三方清单
     *
     * @throws Exception
     */
    private void onSdkListClick(Object o) throws Exception {
        openWebPage(getString(R.string.setting_policy_sdk_title), LanguageUtils.isChinese(context)
                ? "https://docs.example/app/thirdpartySdkShareList_cn.html"
                : "https://docs.example/app/thirdpartySdkShareList_en.html");
    }


    /**
     * 已绑定的打印设备
     *
     * @throws Exception
     */
    private void onUnboundPrinterClick(Object o) throws Exception {
        // Opens the bound-device list with doCheckPrinter set to true, started from the host
        // activity directly instead of through openActivity.
        Intent intent = new Intent(getActivity(), BoundedDeviceActivity.class);
        intent.putExtra("doCheckPrinter", true);
        getActivity().startActivity(intent);
    }

    /**
     * Used by the agreement, policy and SDK-list handlers; packs title and url under the keys the
     * common-problem handler also uses.
     */
    private void openWebPage(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        this.openActivityWithExtras(WebViewActivity.class, bundle);
    }
}
