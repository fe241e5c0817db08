/*
 * Lets a user reset a forgotten password with a phone number, an SMS verification code and a new
 * password typed twice. The send-code button checks only the phone. On success it starts a
 * 60-second countdown that keeps the button disabled. The reset button checks the password pair,
 * then the phone format, then that the code is filled, and stops at the first failure with a
 * toast. Only then does it post all three values, and it closes the screen when the server answers
 * with status 0.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.ClearEditText;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 忘记密码
 */
@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {
    /**
     * These views are filled by x.view().inject in onCreate, and every check reads their current
     * text again.
     */
    @ViewInject(R.id.reg_phone)
    private ClearEditText etPhone; // 手机号
    @ViewInject(R.id.et_psd1)
    private ClearEditText etPsd1; // 密码
    @ViewInject(R.id.et_psd2)
    private ClearEditText etPsd2; // 确认密码
    @ViewInject(R.id.reg_verify)
    private ClearEditText etVerify; // 验证码

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.register_verify)
    private TextView tvGetVerify;

    /**
     * Built in initView and shown only around the reset request. Both reset callbacks dismiss it.
     */
    QMUITipDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, which uses titleBarView and would otherwise find
        // it null.
        x.view().inject(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("找回密码");
        titleBarView.setWhiteTheme();

        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
    }

    // 重置密码
    @Event(R.id.regist_btn)
    private void postinfo(View v) {
        // The order decides which message the user sees. For example, a short password with a bad
        // phone reports the password first.
        if (!checkPsd()) {
            return;
        }
        if (!checkPhone()) {
            return;
        }
        if (!checkPhoneAndCode()) {
            return;
        }

        // The dialog opens only after all checks pass, so a rejected form never leaves it showing.
        loading.show();

        String url = GlobalSet.BASE_URL + "login/retrievePassword";
        // Values are trimmed the same way the checks trimmed them, so the server gets exactly what
        // was validated.
        String phoneNum = etPhone.getText().toString().trim();
        String verifyCode = etVerify.getText().toString().trim();
        String password = etPsd1.getText().toString().trim();

        OkHttpUtils
                .post()
                .url(url)
                .addParams("phoneNum", phoneNum)
                .addParams("password", password)
                .addParams("verificationCode", verifyCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Dismissed before anything else so the dialog closes on every outcome,
                        // including the parse failure below.
                        loading.dismiss();
                        if (e instanceof SocketTimeoutException) {//判断超时异常
                            CommonFuncUtil.getToast(ForgetPasswordActivity.this, "连接超时");
                        } else {//其他异常
                            CommonFuncUtil.getToast(ForgetPasswordActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        loading.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException if status is missing or not a number,
                            // which sends control to the catch block.
                            int status = jsonObject.getInt("status");

                            // Status 0 means success. finish() returns to the previous screen, and
                            // the toast still shows after that.
                            if (status == 0) {
                                CommonFuncUtil.getToast(ForgetPasswordActivity.this, "密码重置成功");
                                finish();

                            } else {
                                // Any other status is handed to handleError together with the
                                // whole response object.
                                CommonFuncUtil.handleError(ForgetPasswordActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            // An unparsable body is logged and reported as a failed request.
                            e.printStackTrace();
                            CommonFuncUtil.handleError(ForgetPasswordActivity.this, e);
                        }
                    }
                });
    }

    @Event(R.id.register_verify)
    private void getVerify(View v) {
        if (!checkPhone()) {
            return;
        }

        // The extra "type" value of "1" is sent as the server expects it for this request.
        String url = GlobalSet.BASE_URL + "login/SendVerificationCode";
        String phoneNum = etPhone.getText().toString().trim();

        // No loading dialog is shown here. The only feedback is a toast or the countdown.
        OkHttpUtils
                .post()
                .url(url)
                .addParams("phoneNum", phoneNum)
                .addParams("type", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e instanceof SocketTimeoutException) {//判断超时异常
                            CommonFuncUtil.getToast(ForgetPasswordActivity.this, "连接超时");
                        } else {//其他异常
                            CommonFuncUtil.getToast(ForgetPasswordActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A body that is not valid JSON is only printed here, so the user gets no
                        // message.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");

                            if (status == 0) {
                                CommonFuncUtil.getToast(ForgetPasswordActivity.this, "验证码已发送至您的手机");

                                // 显示60秒倒计时，倒计时完毕恢复按钮的点击状态，可重新获取验证码
                                CountDownTimer timer = new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // The button is disabled inside each tick rather than
                                        // before the timer starts, so it stays clickable until the
                                        // first tick runs.
                                        tvGetVerify.setEnabled(false);
                                        tvGetVerify.setText("已发送(" + millisUntilFinished/1000 + ")");

                                    }

                                    @Override
                                    public void onFinish() {
                                        // Re-enabling happens only here, so a new code can be
                                        // requested only after the full 60 seconds.
                                        tvGetVerify.setEnabled(true);
                                        tvGetVerify.setText("重新获取验证码");
                                    }
                                };
                                timer.start();

                            } else {
                                CommonFuncUtil.handleError(ForgetPasswordActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 检测手机号码
    private boolean checkPhone() {
        // Trimming makes input of only spaces count as empty.
        String phoneNum = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!checkPhoneContent(phoneNum)) {
            Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 检测手机号码
    private boolean checkPhoneContent(String str) {
        // It accepts exactly 11 digits: a leading 1, then a listed second/third-digit pair, then 8
        // more digits. For example, 13812345678 matches with 1, 38, 12345678, while 12012345678
        // fails because no pair starts with 2.
        String phoneRegex = "^[1](([3][0-9])|([4][5-9])|([5][0-3,5-9])|([6][5,6])|([7][0-8])|([8][0-9])|([9][1,8,9]))[0-9]{8}$";

        Pattern p = Pattern.compile(phoneRegex);
        Matcher m = p.matcher(str);

        // matches() must cover the whole string, so 12 digits or any trailing characters fail.
        return m.matches();
    }

    // 检测密码
    private boolean checkPsd() {
        // Lengths below are measured after trimming, so surrounding spaces neither count nor get
        // sent.
        String psd1 = etPsd1.getText().toString().trim();
        String psd2 = etPsd2.getText().toString().trim();
        if(TextUtils.isEmpty(psd1) || TextUtils.isEmpty(psd2) ){
            CommonFuncUtil.getToast(ForgetPasswordActivity.this, "密码不能为空");
            return false;
        }
        // Equality is tested before length. A mismatched pair reports the mismatch even if both
        // are too short.
        if(!psd1.equals(psd2)){
            CommonFuncUtil.getToast(ForgetPasswordActivity.this, "两次密码输入不一致");
            return false;
        }

        // Accepted lengths run from 6 to 12 inclusive. For example, "abc12" (5) is rejected and
        // "abc123" (6) passes.
        if(psd1.length()<6||psd2.length()<6){
            CommonFuncUtil.getToast(ForgetPasswordActivity.this, "密码长度不能小于6位");
            return false;
        }

        if(psd1.length()>12||psd2.length()>12){
            CommonFuncUtil.getToast(ForgetPasswordActivity.this, "密码长度不能大于12位");
            return false;
        }


        // For example, "abcdef" and "123456" fail, and "abc123" passes. Other characters are
        // allowed, so "ab12!!" also passes.
        if (!(isNumAndLetter(psd1)&&isNumAndLetter(psd2))) {
            CommonFuncUtil.getToast(ForgetPasswordActivity.this, "密码必须同时包含数字和字母");
            return false;
        }
        return true;
    }

    // 检测手机号、验证码
    private boolean checkPhoneAndCode() {
        String phoneNum = etPhone.getText().toString().trim();
        // The code is checked only for being empty. Its length and format are left to the server.
        String verifyCode = etVerify.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "请填写手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(this, "请填写验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 检测字母数字的正则表达式
    private boolean isNumAndLetter(String str) {
        // One alternative matches a letter before a digit and the other a digit before a letter,
        // so either order passes. Only ASCII letters count, so "密码123456" fails.
        String regAll = ".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*";// 数字和字母

        Pattern p = Pattern.compile(regAll);
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
