// Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: the web client, which keeps web links
// in the view and sends other links (tel:, intent:, app schemes) to other apps as its OpenOtherPageWays says.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    Activity activity;
    DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        switch (openOtherPageWays) {
            case DERECT:
                startOther(intent);
                break;
            case ASK:
                new AlertDialog.Builder(activity)
                        .setMessage(uri.toString())
                        .setPositiveButton(android.R.string.ok, (d, w) -> startOther(intent))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            default:
                break;
        }
        return true;
    }

    private void startOther(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
            // no app for this link
        }
    }
}
