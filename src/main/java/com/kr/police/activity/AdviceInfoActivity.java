/*
 * Shows one of the user's suggestions. onCreate reads the record "id" from the intent extras, and
 * getdata posts it with the bearer token to the info endpoint. On status 0 the "data" object is
 * mapped to MyAdvice and passed to setUI, which fills the title and content and shows or hides the
 * reply section by status code. A non-zero status or an unparsable body goes to the shared error
 * handler, and the loading dialog is dismissed on every path.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kr.police.R;
import com.kr.police.bean.MyAdvice;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_adviceinfo)
public class AdviceInfoActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.title)
    private TextView tvTitle;
    @ViewInject(R.id.content)
    private TextView tvContent;
    @ViewInject(R.id.huifu)
    private View vHuifu;
    @ViewInject(R.id.result)
    private TextView tvResult;


    /**
     * Built in onCreate before getdata runs, because getdata shows it at once.
     */
    private QMUITipDialog tipDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Bundle extras = getIntent().getExtras();
        // The caller must put the record id under the "id" key; it is sent unchanged as the
        // request's id parameter.
        String id = extras.getString("id");
        titleBarView.setText("我的建议");

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        getdata(id);
    }

    private void getdata(String id) {
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "business/getInfo";
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "115") //事项ID
                .addParams("id",id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tipDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(AdviceInfoActivity.this,"连接超时");
                        } else {
                            CommonFuncUtil.getToast(AdviceInfoActivity.this,"网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            int status = jObject.getInt("status");
                            if (status == 0) {
                                // optJSONObject gives null when "data" is absent or is not an
                                // object; that becomes an empty string, so nothing is parsed and
                                // the screen keeps its initial content.
                                JSONObject dataObject = jObject.optJSONObject("data");
                                String data = dataObject == null ? "" : dataObject.toString();
                                if(!TextUtils.isEmpty(data)){
                                    MyAdvice myAdvice = JSON.parseObject(data, MyAdvice.class);
                                    setUI(myAdvice);
                                }
                                tipDialog.dismiss();
                            }else {
                                tipDialog.dismiss();
                                CommonFuncUtil.handleError(AdviceInfoActivity.this, jObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipDialog.dismiss();
                            CommonFuncUtil.handleError(AdviceInfoActivity.this, e);
                        }

                    }
                });

    }

    /**
     * A null record leaves every view untouched.
     */
    private void setUI(MyAdvice myAdvice){
        if(myAdvice != null){
            tvTitle.setText(myAdvice.getTitle());
            tvContent.setText(myAdvice.getContent());

            // The reply block is made visible and filled only when the status code is exactly 128.
            // For any other code it is set to GONE, so it takes no space in the layout.
            if (myAdvice.getStatusCode() == 128) {
                vHuifu.setVisibility(View.VISIBLE);
                tvResult.setText(myAdvice.getReply());
            } else {
                vHuifu.setVisibility(View.GONE);
            }
        }
    }
}
