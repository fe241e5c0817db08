/*
 * Asks the server for the print PDF address of the order whose id came in the intent, then opens
 * that address in the screen's WebView.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.kr.police.R;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Descprition: PDF预览
 */
@ContentView(R.layout.activity_service_webview)
public class PdfActivity extends BaseActivity {

    @ViewInject(R.id.web_titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.webview)
    private WebView webView;
    String pdfurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        titleBarView.setText("PDF预览");
        Bundle bundle = getIntent().getExtras();
        // The "id" extra is passed straight to the request.
        getData(bundle.getString("id"));
    }

    //获取打印用的PDF地址
    private void getData(String id) {
        String url = GlobalSet.BASE_URL + "crjVisaOrder/crjOrderPrint";
        OkHttpUtils.get().url(url)
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    // Failures are ignored, so the WebView stays blank.
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(String response, int i) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            // "data" is read as text and passed unchanged to the WebView; "status"
                            // is not checked.
                            pdfurl = object.optString("data");
                            webView.loadUrl(pdfurl);


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                });
    }
}
