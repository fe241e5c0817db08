/*
 * Shows the consultation notice and lets the user start a consultation request. A user without a
 * token is sent to LoginActivity from onCreate. Each time the screen resumes, getData posts
 * serviceCode "114" to the description endpoint and renders the returned data as HTML. The consult
 * button opens ConsultApplyActivity.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我要咨询
 */
@ContentView(R.layout.activity_consult)
public class ConsultActivity extends BaseActivity {

    @ViewInject(R.id.titlabar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.content)
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection binds titleBarView and content, which initView and getData then use.
        x.view().inject(this);
        initView();

        // An empty token means nobody is logged in, so the login screen is opened in place of the
        // notice flow.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(ConsultActivity.this, LoginActivity.class, true);
        }

    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("我要咨询须知");
    }

    //立即咨询
    @Event(R.id.consult)
    private void goconsult(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(ConsultActivity.this, ConsultApplyActivity.class, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notice is fetched again on every resume, including the first one after onCreate, so
        // returning from another screen refreshes it.
        getData();
    }

    private void getData() {
        String url = GlobalSet.BASE_URL + "business/getBusinessDesc";
        OkHttpUtils.post().url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "114")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(ConsultActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(ConsultActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 0) {
                                // Html.fromHtml turns the server's HTML markup into styled text. A
                                // missing data field gives "" and clears the view.
                                content.setText(Html.fromHtml(jsonObject.optString("data")));
                            } else {
                                CommonFuncUtil.handleError(ConsultActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged, so the notice area keeps its
                            // previous text.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
