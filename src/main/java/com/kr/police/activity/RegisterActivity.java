/*
 * Registers a new account. The user first asks the server to text a verification code, then the
 * form is validated locally and the phone number, password and code are posted to the register
 * endpoint. Both requests go through OkHttpUtils with a StringCallback that parses the reply as
 * JSON; a status of 0 means success and any other status goes to CommonFuncUtil.handleError. A
 * successful code request starts a 60 second countdown on the send button. A successful
 * registration copies the returned account data into mApplication and then opens MainActivity.
 */
package com.kr.police.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.ClearEditText;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.reg_phone)
    private ClearEditText etPhone;
    @ViewInject(R.id.reg_verify)
    private ClearEditText etVerify;
    @ViewInject(R.id.et_psd1)
    private ClearEditText psd1;
    @ViewInject(R.id.et_psd2)
    private ClearEditText psd2;
    /**
     * Send-code button; the countdown disables it and rewrites its label every second, then
     * enables it again and restores its text when it ends.
     */
    @ViewInject(R.id.register_verify)
    private TextView tvGetVerify;

    /**
     * Agreement checkbox; register refuses to do anything while it is unchecked.
     */
    @ViewInject(R.id.register_cb)
    private CheckBox cb;

    /**
     * Loading dialog built in initView; it is shown only while the register request runs, not
     * during the code request.
     */
    private QMUITipDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注解解析
        x.view().inject(this);
        // Runs after injection, so the layout and the bound views already exist.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        //覆盖标题栏
        StatusBarUtil.setTranslucentStatus(this);
        // A spinner-only tip dialog, created once here and reused for every register attempt.
        pDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
    }

    //注册事件 跳转协议
    @Event(R.id.register_protocol)
    private void goProtecol(View view) {
            CommonFuncUtil.goNextActivityWithNoArgs(this, ProtecolActivity.class,false);
    }

    //注册事件 点击注册
    @Event(R.id.btn_register)
    private void register(View view) {
         // The agreement is checked before any field, so with the box unchecked this is the only
         // message the user sees.
         if (!cb.isChecked()) {
             CommonFuncUtil.getToast(this,"请先同意注册协议");
            return;
        }

        String phoneNum = etPhone.getText().toString().trim();
        // && stops at the first false, so the checks run password first, then phone format, then
        // phone and code emptiness, and only the first failure shows a toast; the request is sent
        // only if all three pass.
        if (checkPsd() && CommonFuncUtil.checkPhone(this, phoneNum) && checkPhoneAndCode()) {
                pDialog.show();
            //获取服务器地址
            String url = GlobalSet.BASE_URL + "login/Register";
            String veriCode = etVerify.getText().toString().trim();
            // Only the first password field is sent, because checkPsd has already required the
            // second to match it.
            String psd = psd1.getText().toString().trim();
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("phoneNum", phoneNum)
                    .addParams("password", psd)
                    .addParams("verificationCode",veriCode)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The dialog is dismissed before branching, so a failed request leaves
                            // no spinner on screen; a SocketTimeoutException gets the timeout
                            // toast and any other error gets the generic network toast.
                            pDialog.dismiss();
                            if (e instanceof SocketTimeoutException){
                               CommonFuncUtil.getToast(RegisterActivity.this, "连接超时");
                            } else {
                                CommonFuncUtil.getToast(RegisterActivity.this, "网络连接失败");
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                           // The dialog is dismissed before parsing, so it closes even when the
                           // body is not valid JSON and the catch below only prints a stack trace.
                           pDialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getInt throws JSONException when status is missing or not
                                    // numeric, which ends in the catch below.
                                    int status = jsonObject.getInt("status");
                                    if (status == 0) {
                                        CommonFuncUtil.getToast(RegisterActivity.this,"注册成功");
                                        JSONObject json = jsonObject.optJSONObject("data");
                                        // The account data goes into mApplication before
                                        // MainActivity is started, so it is already there when
                                        // that screen opens.
                                        saveInfo(json);
                                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already
                                        // in the task, every activity above it, including this
                                        // one, is removed and that instance is reused; otherwise a
                                        // new MainActivity goes on top.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    } else {
                                        CommonFuncUtil.handleError(RegisterActivity.this, jsonObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                    });
        }
    }

    //获取验证码
    @Event(R.id.register_verify)
    private void getVerify(View view) {
        // Only the phone number is validated before asking for a code; the password and the
        // agreement are not required at this step.
        String phoneNumber = etPhone.getText().toString().trim();
        if (CommonFuncUtil.checkPhone(RegisterActivity.this, phoneNumber)) {
            String url = GlobalSet.BASE_URL + "login/SendVerificationCode";
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("phoneNum", phoneNumber)
                    .addParams("type","0")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (e instanceof SocketTimeoutException){
                               CommonFuncUtil.getToast(RegisterActivity.this, "连接超时");
                            } else {
                               CommonFuncUtil.getToast(RegisterActivity.this, "网络连接失败");
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                if (status == 0) {
                                    CommonFuncUtil.getToast(RegisterActivity.this,"验证码已发送至您的手机");
                                    // Counts down 60 000 ms in 1000 ms steps. Each tick shows the
                                    // whole seconds left using integer division, e.g. 45 300 ms
                                    // shows 45. onFinish then enables the button again.
                                    new CountDownTimer(60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Disabling happens on each tick; CountDownTimer
                                            // delivers the first tick as soon as start is called.
                                            tvGetVerify.setEnabled(false);
                                            tvGetVerify.setText("已发送(" + millisUntilFinished / 1000 + ")");
                                        }
                                        @Override
                                        public void onFinish() {
                                            tvGetVerify.setEnabled(true);
                                            tvGetVerify.setText("重新获取验证码");
                                        }
                                    }.start();
                                } else {
                                    CommonFuncUtil.handleError(RegisterActivity.this, jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }


    //密码
    private boolean checkPsd() {
        // The checks run in a fixed order and stop at the first failure: empty, mismatch, shorter
        // than 6, longer than 12, then no letter-and-digit mix. For example, abc12 fails on
        // length, abcdefg fails on content, and abc123 passes. Lengths are counted after trim, so
        // leading and trailing spaces do not count.
        String psd1Str = psd1.getText().toString().trim();
        String psd2Str = psd2.getText().toString().trim();
        if (TextUtils.isEmpty(psd1Str)||TextUtils.isEmpty(psd2Str)) {
            CommonFuncUtil.getToast(this, "密码不能为空");
            return false;
        }
        if (!psd1Str.equals(psd2Str)) {
            CommonFuncUtil.getToast(RegisterActivity.this, "两次密码输入不一致");
            return false;
        }
        if (psd1Str.length()<6||psd2Str.length()<6) {
            CommonFuncUtil.getToast(this, "密码长度不能小于6位");
            return false;
        }
        if (psd1Str.length()>12||psd2Str.length()>12) {
            CommonFuncUtil.getToast(this, "密码长度不能大于12位");
            return false;
        }
        if (!isNumAndLetter(psd1Str)||!isNumAndLetter(psd2Str)) {
            CommonFuncUtil.getToast(this, "密码必须同时包含数字和字母");
            return false;
        }
        return true;
    }

    //手机号和验证码
    private boolean checkPhoneAndCode() {
        // Only emptiness is tested here; in register, CommonFuncUtil.checkPhone handles the phone
        // format.
        String phoneNumber = etPhone.getText().toString().trim();
        String veriCode = etVerify.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(RegisterActivity.this, "请填写手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(veriCode)) {
                Toast.makeText(RegisterActivity.this, "请填写验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }



    //判断字符中是否同时包含数字和字母
    private boolean isNumAndLetter(String str) {
        // matches() must cover the whole string. The two alternatives accept a letter somewhere
        // before a digit, or a digit before a letter. Only ASCII a-z and A-Z count as letters.
        String regex = ".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*";
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * Copies the server's data object into the shared application state. optString gives an empty
     * string and optInt gives 0 for a missing key, so absent fields are stored as those defaults
     * instead of throwing.
     */
    private void saveInfo(JSONObject jsonObject) {
        mApplication.setIsLogin(true);
        mApplication.setToken(jsonObject.optString("token"));
        mApplication.setUserName(jsonObject.optString("user_name"));
        mApplication.setNickName(jsonObject.optString("nick_name"));
        mApplication.setAvatar(jsonObject.optString("avatar"));
        mApplication.setAccountId(jsonObject.optInt("id"));
    }
}
