/*
 * Shows one web page, named by title and url from the launching intent or saved state, inside an
 * AgentWeb view placed in the llcontainer layout. Lifecycle callbacks and key presses are
 * forwarded to AgentWeb. Back first walks the page history before leaving the screen. Every
 * request's host is passed to HostUtil.isTrustedHost, and rejected requests receive an empty
 * response.
 */
package com.pritarel.alphaeggprinter.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.util.HostUtil;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;

import databinding.WebViewBinding;

public class WebViewActivity extends BaseActivity<WebViewBinding> {

    /**
     * Read once in initData and written back in onSaveInstanceState, so a recreated screen reloads
     * the same page under the same heading.
     */
    private String title;
    private String url;
    private ConstraintLayout webContainer;
    /**
     * Created in initData; the lifecycle, back and key handlers all dereference it, so initData
     * must run before them.
     */
    private AgentWeb agentWeb;

    @Override
    public void initView() {
    }

    @Override
    public WebViewBinding createBinding() {
        return WebViewBinding.inflate(getLayoutInflater());
    }

    /**
     * The back arrow walks web history through onBackPressed, while the right icon finishes the
     * screen at once.
     */
    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        throttleClicksById(R.id.wev_view_title_iv_back)
                .subscribe(o -> onBackClicked(o));

        throttleClicksById(R.id.wev_view_title_iv_right)
                .subscribe(o -> onCloseClicked(o));
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    /**
     * firstCreate chooses between the intent extras and the saved bundle; both use the keys
     * "title" and "url".
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (firstCreate){
            Intent intent = getIntent();
            if (intent != null){
                title = intent.getStringExtra("title");
                url = intent.getStringExtra("url");
            }
        }else {
            title = savedInstanceState.getString("title");
            url = savedInstanceState.getString("url");
        }



        binding.titleText.setText(title);

        webContainer = findView(R.id.llcontainer);
        // Builds AgentWeb to fill the container, with the default progress indicator, a prompt
        // before links are handed to other apps, and strict security checking. It then loads url
        // once it is ready.
        agentWeb = AgentWeb.with(this)
        .setAgentWebParent( webContainer,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件
        .useDefaultIndicator()// 使用默认进度条
        .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
        .setWebChromeClient(new WebChromeClient(){
            // Runs for every page title received. It turns on JavaScript, DOM storage and
            // script-opened windows on that WebView's settings, which stay on for later loads.
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                view.getSettings().setDomStorageEnabled(true);
                view.getSettings().setJavaScriptEnabled(true);
            }
        })//设置WebChromeClient
        .setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    showOkCancelDialog(
                            getString(R.string.notification_error_ssl_cert_invalid),
                            new CommonDialog.ButtonListener(){

                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    handler.proceed();
                                }

                                @Override
                                public void onNegativeClick(Dialog dialog) {
                                    handler.cancel();
                                }
                            }
                    );
                }
            // Called off the main thread for every request. A host that isTrustedHost rejects gets
            // a response with a null MIME type, encoding and body instead of the network result.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                if (HostUtil.isTrustedHost(webResourceRequest.getUrl().getHost())){
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                }else {
                    // 直接返回空内容
                    return new WebResourceResponse(null, null, null);
                }
            }
        })//设置WebViewClient
        .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)//设置严格安全检查
        .createAgentWeb()
        .ready()
        .go(url);
    }

    private void onBackClicked(Object v) throws Exception {
        onBackPressed();
    }

    private void onCloseClicked(Object v) throws Exception {
        finish();
    }

    private void clearWebCache(WebView mWebView) {
        WebStorage.getInstance().deleteAllData();
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * agentWeb.back() returns true when it stepped back in page history; the activity closes only
     * when no history is left.
     */
    @Override
    public void onBackPressed() {
        if (!agentWeb.back()){
            super.onBackPressed();
        }
    }

    /**
     * AgentWeb is torn down before the base class's onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();

    }

    /**
     * AgentWeb gets the key first, for example back while history remains; otherwise normal
     * handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pause and resume are forwarded so the embedded WebView follows the activity's lifecycle.
     */
    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    /**
     * The saved keys match the ones the restore branch of initData reads.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("title",title);
        outState.putString("url",url);
        super.onSaveInstanceState(outState);
    }
}
