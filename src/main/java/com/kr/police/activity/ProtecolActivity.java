/*
 * Shows a static HTML page bundled in the app's assets under a white-themed title bar; nothing is
 * fetched from the network.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.kr.police.R;
import com.kr.police.widget.TitleBarView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_protecol)
public class ProtecolActivity extends BaseActivity {
    @ViewInject(R.id.protocol_titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        webView.loadUrl("file:///android_asset/protecol.html");
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("注册协议");

    }
}
