/*
 * Loads a page given by the intent into a WebView fitted to the screen.
 */
package com.ps.zhiruan.view.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ps.zhiruan.R;
import com.ps.zhiruan.base.BaseActivity;

/** A poster template: its page ("url") under its title ("title"). */
public class WebviewActivity extends BaseActivity {

    @Override
    protected void createPresenter() {
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initEventAndData() {
        setTitleBar(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode zooms the page out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
