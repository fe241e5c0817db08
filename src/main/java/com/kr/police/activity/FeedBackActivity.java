/*
 * Shows one survey item. The id passed in the launching intent is sent to
 * investigate/getQuestionnaireContent, the JSON data object is mapped to a FeedBack bean, and its
 * title, content and feedback are written into three text views. The request is asynchronous, so
 * the views keep their layout text until setUI runs, and error cases are passed to CommonFuncUtil.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.content)
    private TextView content;

    @ViewInject(R.id.result)
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // The launching intent must carry extras with a string id, since getExtras() is
        // dereferenced directly; the request starts only after the title bar is set up.
        getData(getIntent().getExtras().getString("id"));
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("\u5f81\u96c6\u8c03\u67e5");
    }

    private void getData(String id) {
        String url = GlobalSet.BASE_URL + "investigate/getQuestionnaireContent";
        OkHttpUtils.get().url(url)
                .addParams("id", id)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(e instanceof SocketTimeoutException){
                    CommonFuncUtil.getToast(FeedBackActivity.this, "\u8fde\u63a5\u8d85\u65f6");
                }else {
                    CommonFuncUtil.getToast(FeedBackActivity.this, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when status is missing or not numeric, which sends the reply
                    // to the catch block rather than the error branch.
                    if(jsonObject.getInt("status") == 0){
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // A missing data object becomes an empty string, in which case nothing is
                        // parsed and the views keep their current text.
                        String data = dataObject == null ? "" : dataObject.toString();
                        if(!TextUtils.isEmpty(data)){
                            FeedBack feedBack = JSON.parseObject(data, FeedBack.class);
                            setUI(feedBack);
                        }
                    }else {
                        // Any non-zero status passes the whole reply object to the shared error
                        // handler.
                        CommonFuncUtil.handleError(FeedBackActivity.this, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable replies are logged and also passed to the shared error handler
                    // as an exception.
                    CommonFuncUtil.handleError(FeedBackActivity.this, e);
                }
            }
        });
    }

    private void setUI(FeedBack feedBack) {
        if(feedBack != null){
            title.setText(feedBack.getTitle());
            // Content and feedback are rendered as HTML, while the title is set as plain text.
            content.setText(Html.fromHtml(feedBack.getContent()));
            result.setText(Html.fromHtml(feedBack.getFeedback()));
        }
    }
}
