/*
 * Shows the notice for the online 110 report and leads into the report steps. When no token is
 * stored, onCreate opens the login screen. Each onResume fetches the notice for service code 35
 * and renders its "data" as HTML in the content view, so the text reloads whenever the page comes
 * back to the foreground. The agree button starts the first report step.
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
 * description: 网上报警简介页
 */
@ContentView(R.layout.activity_callpolice)
public class CallPoliceActivity extends BaseActivity {

    @ViewInject(R.id.callpolice_titlabar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.content)
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // TextUtils.isEmpty treats a null token and an empty token alike, as not logged in.
        if (TextUtils.isEmpty(mApplication.getToken()))
            CommonFuncUtil.goNextActivityWithNoArgs(CallPoliceActivity.this, LoginActivity.class, true);

    }

    @Event({R.id.agree})
    private void agree(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(CallPoliceActivity.this, CallPoliceStepOneActivity.class, false);
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("网上110报警须知");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load happens here.
        getData();
    }

    private void getData() {
        String url = GlobalSet.BASE_URL + "business/getBusinessDesc";
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "35") //事项ID
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(CallPoliceActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(CallPoliceActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            int status = jObject.getInt("status");
                            if (status == 0) {
                                // optString returns an empty string when "data" is missing, which
                                // leaves the view blank; Html.fromHtml turns the server's markup
                                // into styled text.
                                content.setText(Html.fromHtml(jObject.optString("data")));
                            } else {
                                CommonFuncUtil.handleError(CallPoliceActivity.this, jObject);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged: the text already shown stays and no
                            // message appears.
                            e.printStackTrace();
                        }
                    }
                });
    }

}
