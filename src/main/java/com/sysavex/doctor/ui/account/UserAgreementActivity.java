package com.sysavex.doctor.ui.account;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysavex.doctor.R;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.ui.BaseActivity;

/**
 * Shows the user agreement page from the server.
 */
public class UserAgreementActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        setTitle("用户协议");
        webView = (WebView) findViewById(R.id.webView);
        // Links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(API.userProtocol());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
