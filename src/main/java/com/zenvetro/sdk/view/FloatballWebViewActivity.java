package com.zenvetro.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvetro.sdk.constant.Constant;

/**
 * In-app page opened from a float-ball menu item; shows the "url" extra.
 */
public class FloatballWebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // While open, this page and its WebView are reachable through Constant.
        Constant.floatballWebViewActivity = this;
        Constant.wv = webView;
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // A page opened in its place may already have taken the slots; leave them to it.
        if (Constant.floatballWebViewActivity == this) {
            Constant.floatballWebViewActivity = null;
            Constant.wv = null;
        }
        super.onDestroy();
    }
}
