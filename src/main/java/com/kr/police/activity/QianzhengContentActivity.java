/*
 * Displays one of three bundled HTML pages in a WebView, chosen by the int "index" extra that
 * QianzhengIndexActivity sends.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.kr.police.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_qianzheng_content)
public class QianzhengContentActivity extends BaseActivity {
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Bundle bundle = getIntent().getExtras();
        // A missing "index" defaults to 1, and a value other than 1, 2 or 3 matches no case and
        // leaves the WebView empty; getExtras() must be non-null, so the intent needs some extras.
        int index = bundle.getInt("index",1);
        switch (index){
            case 1:
                webView.loadUrl("file:///android_asset/foreigner_1.html");
                break;
            case 2:
                webView.loadUrl("file:///android_asset/foreigner_2.html");
                break;
            case 3:
                webView.loadUrl("file:///android_asset/foreigner_3.html");
                break;
        }
    }

}
