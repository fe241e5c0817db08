/*
 * Loads the page named by the "url" extra into a WebView with JavaScript on, and keeps the title
 * bar in step with the page's title as it arrives. Subclasses that build the address themselves,
 * like ArticleInfoActivity, must put it into the intent before this onCreate runs.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kr.police.R;
import com.kr.police.widget.TitleBarView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows the web page given under "url", with the page's title in the title bar.
 */
@ContentView(R.layout.activity_service_webview)
public class InteractionWebActivity extends BaseActivity {
    @ViewInject(R.id.web_titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        titleBarView.setWhiteTheme();
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view instead of going to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleBarView.setText(title);
            }
        });
        webView.loadUrl(getIntent().getExtras().getString("url"));
    }
}
