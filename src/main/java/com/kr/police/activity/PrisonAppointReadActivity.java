/*
 * Fetches a notice from the server and shows it as HTML, and opens the appointment application
 * screen when the user taps the agree button. The text is requested again on every resume. A
 * failed request is reported by a toast, and a non-zero status is passed to handleError.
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

@ContentView(value = R.layout.activity_callpolice)
public class PrisonAppointReadActivity extends BaseActivity {

    @ViewInject(R.id.callpolice_titlabar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.content)
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initView runs before the token check. Without a token the login screen is started, but
        // onResume still issues the request.
        initView();
        if (TextUtils.isEmpty(mApplication.getToken())){
            CommonFuncUtil.goNextActivityWithNoArgs(this,LoginActivity.class,true);
        }
    }

    @Event(value = {R.id.agree_to_apply})
    private void agree(View v){
        // Tapping agree opens the application form with no arguments.
        CommonFuncUtil.goNextActivityWithNoArgs(this,PrisonAppointActivity.class,true);
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("监管预约须知");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate reloads the notice each time the screen comes
        // back into view, not just on first creation.
        getData();
    }

    private void getData(){
        String url = GlobalSet.BASE_URL + "business/getBusinessDesc";
        OkHttpUtils.post()
                .url(url)
                .addHeader("Authorization","bearer "+mApplication.getToken())
                .addParams("serviceCode","112")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(PrisonAppointReadActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(PrisonAppointReadActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only status 0 fills the content. For any other status the previously
                            // shown text stays in place.
                            if (jsonObject.getInt("status")==0){
                                String info = jsonObject.optString("data");
                                // The data field is read as a plain string and parsed as HTML, so
                                // markup from the server becomes styled text.
                                content.setText(Html.fromHtml(info));
                            }else{
                                CommonFuncUtil.handleError(PrisonAppointReadActivity.this,jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
