/*
 * Shows one consultation by its id. onCreate reads the id from the "id" extra, builds the loading
 * dialog and calls getdata. getdata posts serviceCode "114" with that id and parses the data
 * object into a MyAdvice with fastjson. setUI then fills the title and content, and shows the
 * reply section only for status code 128.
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

/**
 * 咨询详情
 */
@ContentView(R.layout.activity_consultinfo)
public class ConsultInfoActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.title)
    private TextView tvTitle;

    @ViewInject(R.id.content)
    private TextView tvContent;

    @ViewInject(R.id.result)
    private TextView tvResult;

    /**
     * Container for the reply. setUI shows or hides it as a whole.
     */
    @ViewInject(R.id.huifu)
    private View vHuifu;

    private QMUITipDialog tipDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because titleBarView is used just below.
        x.view().inject(this);

        Bundle bundle = this.getIntent().getExtras();
        // Assumes the caller passed the consultation id under "id". Missing extras make getExtras
        // return null and this line throw.
        String id = bundle.getString("id");

        titleBarView.setText("我的咨询");
        tipDialog = new QMUITipDialog.Builder(this).setIconType(
                QMUITipDialog.Builder.ICON_TYPE_LOADING
        ).create();
        getdata(id);
    }

    /**
     * The dialog is shown while the request runs. The success and error paths each dismiss it, as
     * does a failing status.
     */
    private void getdata(String id) {
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "business/getInfo";
        OkHttpUtils.post().url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "114")
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tipDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(ConsultInfoActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(ConsultInfoActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 0) {
                                // optJSONObject returns null when data is missing or is not an
                                // object. str is then "", no parse happens, and the views keep
                                // their layout defaults.
                                JSONObject data = jsonObject.optJSONObject("data");
                                String str = data == null ? "" : data.toString();
                                if (!TextUtils.isEmpty(str)) {
                                    // fastjson maps the data object's keys onto MyAdvice's
                                    // properties.
                                    MyAdvice myAdvice = JSON.parseObject(str, MyAdvice.class);
                                    setUI(myAdvice);
                                }
                                tipDialog.dismiss();
                            } else {
                                tipDialog.dismiss();
                                CommonFuncUtil.handleError(ConsultInfoActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged. No message is shown, and this path
                            // does not dismiss the dialog.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setUI(MyAdvice myAdvice) {
        // A null result leaves the screen unchanged.
        if (myAdvice != null) {
            tvTitle.setText(myAdvice.getTitle());
            tvContent.setText(myAdvice.getContent());
            // Only status code 128 means answered. It reveals the reply section and fills it, and
            // any other code hides the section and removes its space from the layout.
            if (myAdvice.getStatusCode() == 128) {//已答复
                vHuifu.setVisibility(View.VISIBLE);
                tvResult.setText(myAdvice.getReply());
            } else {
                vHuifu.setVisibility(View.GONE);
            }
        }
    }
}
