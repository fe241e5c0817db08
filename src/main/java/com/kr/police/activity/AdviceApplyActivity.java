/*
 * Collects a suggestion form, prefills the identity fields from the logged-in session and posts it
 * with the bearer token to the business endpoint. onCreate injects the views before initView runs,
 * so the title bar and EditTexts exist when initView reads them. The loading dialog built in
 * initView is shown by submit and dismissed on each exit path. A response with status 0 opens the
 * finish page; any other status, or a body that cannot be parsed, goes to the shared error
 * handler.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.kr.police.R;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * description:  我有建议申请页
 */
@ContentView(R.layout.activity_advice_apply)
public class AdviceApplyActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    /**
     * Created once in initView; submit shows it first, so each validation return and each network
     * callback has to dismiss it or it stays on screen.
     */
    private QMUITipDialog tipDialog = null;

    @ViewInject(R.id.xingming)
    private EditText etName;
    @ViewInject(R.id.idcard)
    private EditText etIdcard;
    @ViewInject(R.id.phone)
    private EditText etPhone;
    @ViewInject(R.id.email)
    private EditText etEmail;
    @ViewInject(R.id.title)
    private EditText etTitle;
    @ViewInject(R.id.content)
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before initView, which uses the annotated view fields.
        x.view().inject(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("我有建议");
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();

        // Name, ID number and phone start with the session's values, but the user can still edit
        // them before submitting.
        etName.setText(mApplication.getRealName());
        etIdcard.setText(mApplication.getCreditID());
        etPhone.setText(mApplication.getMobile());
    }

    @Event({R.id.submit})
    private void submit(View view){
        tipDialog.show();
        String realname = etName.getText().toString().trim();
        String idcard = etIdcard.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();

        // Email is not in the required set, so an empty email passes this check.
        if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(title)
                ||TextUtils.isEmpty(content) ||TextUtils.isEmpty(idcard)
                ||TextUtils.isEmpty(phone) ){
            tipDialog.dismiss();
            CommonFuncUtil.getToast(AdviceApplyActivity.this,"请完善信息");
            return ;
        }
        // The format checks only run once every required field is non-empty, so the toast always
        // names the first problem found.
        if(!CommonFuncUtil.isIDNumber(idcard)){
            tipDialog.dismiss();
            CommonFuncUtil.getToast(AdviceApplyActivity.this,"请填写正确的身份证号码");
            return;
        }
        if (!CommonFuncUtil.checkPhone(AdviceApplyActivity.this, phone)){
            tipDialog.dismiss();
            CommonFuncUtil.getToast(AdviceApplyActivity.this,"请填写正确的手机号");
            return ;
        }
        if(!TextUtils.isEmpty(email)){//邮箱存在才验证
            if(!CommonFuncUtil.isEmail(email)){
                tipDialog.dismiss();
                CommonFuncUtil.getToast(AdviceApplyActivity.this,"请填写正确的邮箱");
                return;
            }
        }

        // Sends all six form fields with a fixed serviceCode; the email parameter is sent even
        // when it is blank.
        String url = GlobalSet.BASE_URL + "business/newBusinessMatters";
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "115") //事项ID
                .addParams("name",realname)
                .addParams("idNumber",idcard)
                .addParams("phoneNumber",phone)
                .addParams("email",email)
                .addParams("title",title)
                .addParams("content",content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tipDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(AdviceApplyActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(AdviceApplyActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            if (status == 0) {
                                tipDialog.dismiss();
                                CommonFuncUtil.goNextActivityWithNoArgs(AdviceApplyActivity.this, AdviceFinishActivity.class, false);
                            } else {
                                tipDialog.dismiss();
                                CommonFuncUtil.handleError(AdviceApplyActivity.this, json);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipDialog.dismiss();
                            CommonFuncUtil.handleError(AdviceApplyActivity.this, e);
                        }
                    }
                });
    }
}
