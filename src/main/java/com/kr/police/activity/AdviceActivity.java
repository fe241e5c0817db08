/*
 * Shows the instructions for the advice service and opens the application form. onCreate injects
 * views, styles the title bar, and sends users without a token to LoginActivity. Every onResume
 * posts serviceCode 115 to business/getBusinessDesc with the stored bearer token. A status of 0
 * renders the returned data as HTML in the content view, other statuses go to
 * CommonFuncUtil.handleError, and network failures show a toast, with a separate message for
 * socket timeouts.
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

@ContentView(R.layout.activity_advice)
public class AdviceActivity extends BaseActivity {
    @ViewInject(R.id.titlabar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.content)
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // A null or empty token opens the login screen; the rest of onCreate has already run, and
        // onResume still requests the description.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
        }
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("我有建议须知");
    }

    /**
     * Bound by xUtils to clicks on the consult view; opens AdviceApplyActivity.
     */
    @Event(R.id.consult)
    private void goconsult(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(this,AdviceApplyActivity.class,false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume, so returning from login or the apply screen reloads the text.
        getData();
    }

    private void getData(){
        String url = GlobalSet.BASE_URL + "business/getBusinessDesc";

        OkHttpUtils.post().url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "115")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (e instanceof SocketTimeoutException){
                    CommonFuncUtil.getToast(AdviceActivity.this, "连接超时");
                }else {
                    CommonFuncUtil.getToast(AdviceActivity.this, "网络连接失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing or non-numeric status throws JSONException, which is only printed,
                    // leaving the content unchanged; a missing data field yields an empty string
                    // and so an empty text.
                    if (object.getInt("status") == 0) {
                        String data = object.optString("data");
                        content.setText(Html.fromHtml(data));
                    } else {
                        CommonFuncUtil.handleError(AdviceActivity.this, object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
