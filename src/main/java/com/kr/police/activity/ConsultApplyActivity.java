/*
 * Form for submitting a consultation question. initView pre-fills the identity fields from the
 * user profile and builds the loading dialog. submit validates the input in a fixed order and
 * posts it with serviceCode "114" to the same newBusinessMatters endpoint used by 110 reports. On
 * status 0 it opens ConsultFinishActivity, and on other statuses or parse failures it hands off to
 * handleError. The dialog is shown at submit and dismissed on every exit path.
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
 * 我要咨询申请
 */
@ContentView(R.layout.activity_consult_apply)
public class ConsultApplyActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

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

    /**
     * Shared by submit and its callbacks, and created in initView, so submit assumes initView has
     * already run.
     */
    private QMUITipDialog tipDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("我要咨询");

        // Loading spinner with no message, created once and reused for every submit.
        tipDialog = new QMUITipDialog.Builder(this).setIconType(
                QMUITipDialog.Builder.ICON_TYPE_LOADING
        ).create();

        // Pre-fills from the logged-in user's profile. The user can still edit these before
        // submitting.
        etName.setText(mApplication.getRealName());
        etIdcard.setText(mApplication.getCreditID());
        etPhone.setText(mApplication.getMobile());
    }

    @Event(R.id.submit)
    private void submit(View view) {
        // Shown before validation, so each failing branch below must dismiss it.
        tipDialog.show();
        // Each field is read and trimmed once here, so the checks and the request use the same
        // values. Input made only of spaces counts as empty.
        String name = etName.getText().toString().trim();
        String idcard = etIdcard.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        // Name, title, content, ID number and phone are all required. Only after they pass are the
        // ID number format, the phone format and then the optional email checked.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(idcard) ||  TextUtils.isEmpty(phone)) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this, "请完善信息");
        } else if (!CommonFuncUtil.isIDNumber(idcard)) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this, "请填写正确的身份证号码");
        } else if (!CommonFuncUtil.checkPhone(this, phone)) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this, "请填写正确的手机号");
        } else if (!TextUtils.isEmpty(email) && !CommonFuncUtil.isEmail(email)) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this, "请填写正确的邮箱");
        } else {
            String url = GlobalSet.BASE_URL + "business/newBusinessMatters";
            // The token goes in a bearer header. Every field is sent as a plain form parameter,
            // and no files are attached.
            OkHttpUtils.post().url(url)
                    .addHeader("Authorization", "bearer " + mApplication.getToken())
                    .addParams("serviceCode", "114")
                    .addParams("name", name)
                    .addParams("idNumber", idcard)
                    .addParams("phoneNumber", phone)
                    .addParams("email", email)
                    .addParams("title", title)
                    .addParams("content", content)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A socket timeout gets its own message, and every other error gets
                            // the generic network message.
                            tipDialog.dismiss();
                            if (e instanceof SocketTimeoutException) {
                                CommonFuncUtil.getToast(ConsultApplyActivity.this, "连接超时");
                            } else {
                                CommonFuncUtil.getToast(ConsultApplyActivity.this, "网络连接失败");
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            JSONObject json;
                            try {
                                json = new JSONObject(response);
                                // Only status 0 counts as success and moves on to the finish
                                // screen.
                                if (json.getInt("status") == 0) {
                                    tipDialog.dismiss();

                                    CommonFuncUtil.goNextActivityWithNoArgs(ConsultApplyActivity.this, ConsultFinishActivity.class, false);
                                } else {
                                    tipDialog.dismiss();
                                    // handleError receives the whole response, so it decides how a
                                    // failing status is reported.
                                    CommonFuncUtil.handleError(ConsultApplyActivity.this, json);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a missing or non-integer "status", is routed
                                // to handleError with the exception.
                                e.printStackTrace();
                                tipDialog.dismiss();
                                CommonFuncUtil.handleError(ConsultApplyActivity.this, e);
                            }
                        }
                    });
        }

    }
}
