/*
 * Shows the user agreement in a WebView loaded from a local HTML asset chosen by the current
 * language code, and tears the WebView down when the activity is destroyed.
 */
package com.quadanex.cleanrobot.ui.login;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.util.LocaleUtil;

/**
 * 用户协议页面
 */
public class ActivityProtocol extends BaseActivity {
    private WebView webView;

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is detached from its parent before destroy(), and the field is then nulled
            // so no later call touches a destroyed WebView.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.setWebViewClient(null);
            webView.clearCache(true);
            webView.freeMemory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_protocol);
        setTitleName(getString(R.string.login_protocol));

        webView = (WebView) this.findViewById(R.id.protocol_web_view);

        String protocolUrl = getProtocolUrl();
        webView.loadUrl(protocolUrl);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
    }

    private String getProtocolUrl() {
        return "file:///android_asset/protocol/" + LocaleUtil.getLanguageCode() + ".html";
    }
}
