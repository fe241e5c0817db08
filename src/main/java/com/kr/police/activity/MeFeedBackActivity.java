/*
 * Shows one questionnaire fetched by the id in the launching intent: its title, its content and,
 * only when the caller passed a non-zero "index", the feedback reply. onCreate injects the views
 * and sets the title bar. It then reads the extras and calls getData, whose callback passes the
 * parsed FeedBack to setUI.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kr.police.R;
import com.kr.police.bean.FeedBack;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_me_feed_back)
public class MeFeedBackActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.result)
    private TextView result;
    @ViewInject(R.id.huifu)
    private View huifu;

    /**
     * Set from the extras; 0 (also the default when absent) hides the reply block, and any other
     * value shows it.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Views are injected and titled before the request, so setUI, which runs from the
        // response, has them ready.
        initView();
        Bundle bundle = getIntent().getExtras();
        String id = bundle.getString("id");
        // Read before getData is called, so setUI sees the caller's value.
        index = bundle.getInt("index", 0);
        getData(id);
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("征集调查");
    }

    private void getData(String id) {
        String url = GlobalSet.BASE_URL + "investigate/getQuestionnaireContent";
        OkHttpUtils.get().url(url)
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Failures only show a toast; the screen stays empty with no retry.
                        if (e instanceof SocketTimeoutException) {//判断超时异常
                            CommonFuncUtil.getToast(MeFeedBackActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(MeFeedBackActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            int status = object.getInt("status");
                            if (status == 0) {
                                // The data object is read as text and handed to fastjson; a
                                // missing or empty data field leaves the views unchanged.
                                String data = object.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    FeedBack feedBack = JSON.parseObject(data, FeedBack.class);
                                    setUI(feedBack);
                                }
                            } else {
                                CommonFuncUtil.handleError(MeFeedBackActivity.this, object);
                            }
                        } catch (JSONException e) {
                            // An unreadable answer is only logged, with no message to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setUI(FeedBack feedBack) {
        if (feedBack != null) {
            title.setText(feedBack.getTitle());
            content.setText(feedBack.getContent());
            // With index 0 the reply section is hidden and the feedback text is never set.
            if (index == 0) {
                huifu.setVisibility(View.GONE);
            } else {
                huifu.setVisibility(View.VISIBLE);
                result.setText(feedBack.getFeedback());
            }
        }
    }


}
