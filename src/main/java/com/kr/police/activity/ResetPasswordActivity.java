/*
 * Changes the account password after the phone is verified by SMS code. The user first asks the
 * server to text a code, and this step is gated by a phone-format regex. The new password, the
 * phone and the code are then checked locally and posted to the change-password endpoint with the
 * stored token as a bearer header. Both requests use OkHttpUtils with a StringCallback that parses
 * the reply as JSON; status 0 is success and any other status goes to CommonFuncUtil.handleError.
 * On success the returned account data replaces the session in mApplication and the screen
 * finishes, while a successful code request starts a 60 second countdown on the send button.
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
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.reg_phone)
    private ClearEditText etPhone;
    @ViewInject(R.id.reg_verify)
    private ClearEditText etVerify;
    @ViewInject(R.id.et_psd1)
    private ClearEditText etPsd1;
    @ViewInject(R.id.et_psd2)
    private ClearEditText etPsd2;
    @ViewInject(R.id.register_verify)
    private TextView tvGetVerify;
    /**
     * Spinner dialog created in initView and shown only around the change-password request; unlike
     * the injected fields, it has package access.
     */
    QMUITipDialog loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // With no stored token the login screen is opened, but this method does not return after
        // that, so initView still runs for this activity.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
        }
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // initView writes to the injected title bar, so it depends on x.view().inject having run
        // earlier in onCreate.
        titleBarView.setText("修改密码");
        titleBarView.setWhiteTheme();
        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Event(R.id.btn_postinfo)
    private void postinfo(View view) {
        // The checks run in this order: password rules, then phone emptiness and format, then
        // phone and code emptiness. The first failure shows a toast and returns before the dialog
        // is shown.
        if (!checkPsd() || !checkPhone() || !checkPhoneAndCode()) {
            return;
        }
        loading.show();
        // Unlike the send-code call, this endpoint is under user/ and the request carries the
        // token header.
        String url = GlobalSet.BASE_URL + "user/changePassword";

        String veriCode = etVerify.getText().toString().trim();
        String psd = etPsd1.getText().toString().trim();
        String phoneNum = etPhone.getText().toString().trim();
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("phoneNum", phoneNum)
                .addParams("password", psd)
                .addParams("verificationCode", veriCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Dismissed first so the spinner closes on any failure; timeouts and other
                        // errors get different toasts.
                        loading.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(ResetPasswordActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(ResetPasswordActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Dismissed before parsing, so a malformed body, which only prints a stack
                        // trace, still closes the dialog.
                        loading.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                CommonFuncUtil.getToast(ResetPasswordActivity.this, "密码重置成功");
                                JSONObject json = jsonObject.optJSONObject("data");
                                // The reply's data object overwrites the token and profile fields
                                // in mApplication, so later requests use the token returned here.
                                saveInfo(json);
                                // finish returns to whichever screen started this one; no new
                                // activity is launched.
                                finish();
                            } else {
                                CommonFuncUtil.handleError(ResetPasswordActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取验证码
    @Event(R.id.register_verify)
    private void getVerify(View view) {
        // Only the phone number is validated before asking for a code; the field is read again
        // after the check.
        if (checkPhone()) {
            String url = GlobalSet.BASE_URL + "login/SendVerificationCode";
            String phoneNumber = etPhone.getText().toString().trim();
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("phoneNum", phoneNumber)
                    .addParams("type","1")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (e instanceof SocketTimeoutException) {
                              CommonFuncUtil.getToast(ResetPasswordActivity.this, "连接超时");
                            } else {
                               CommonFuncUtil.getToast(ResetPasswordActivity.this, "网络连接失败");
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                if (status == 0) {
                                    CommonFuncUtil.getToast(ResetPasswordActivity.this, "验证码已发送至您的手机");
                                    // Counts down 60 000 ms in 1000 ms steps and labels the button
                                    // with whole seconds left, e.g. 12 800 ms shows 12. onFinish
                                    // enables the button again and resets its text.
                                    new CountDownTimer(60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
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
                                    CommonFuncUtil.handleError(ResetPasswordActivity.this, jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }

    }

    /**
     * The empty check comes first, so a blank field gets its own message instead of the format
     * message; either failure shows a toast and returns false.
     */
    private boolean checkPhone() {
        String phoneNum = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(ResetPasswordActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!checkPhoneContent(phoneNum)) {
 Toast.makeText(ResetPasswordActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkPhoneContent(String phone) {
        // The whole string must match: a 1, then a second and third digit from the listed groups,
        // then exactly 8 more digits, which makes 11 digits. For example, 13812345678 passes,
        // while 12012345678 fails because 2 is not an allowed second digit.
        String phoneRegex = "^[1](([3][0-9])|([4][5-9])|([5][0-3,5-9])|([6][5,6])|([7][0-8])|([8][0-9])|([9][1,8,9]))[0-9]{8}$";
        return Pattern.compile(phoneRegex).matcher(phone).matches();
    }

    //密码
    private boolean checkPsd() {
        // Same order as registration, stopping at the first failure: empty, mismatch, under 6,
        // over 12, then no letter-and-digit mix. Lengths are counted after trim.
        String psd1Str = etPsd1.getText().toString().trim();
        String psd2Str = etPsd2.getText().toString().trim();
        if (TextUtils.isEmpty(psd1Str)||TextUtils.isEmpty(psd2Str)) {
            CommonFuncUtil.getToast(this, "密码不能为空");
            return false;
        }
        if (!psd1Str.equals(psd2Str)) {
            CommonFuncUtil.getToast(this, "两次密码输入不一致");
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
        // Tests emptiness only; checkPhone handles the format.
        String phoneNumber = etPhone.getText().toString().trim();
        String veriCode = etVerify.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(ResetPasswordActivity.this, "请填写手机号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(veriCode)) {
                Toast.makeText(ResetPasswordActivity.this, "请填写验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //判断字符中是否同时包含数字和字母
    private boolean isNumAndLetter(String str) {
        // The whole string must contain at least one ASCII letter and one digit in either order,
        // e.g. pass99 passes and 123456 fails.
        String regex = ".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*";
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * Replaces the session state in mApplication with the reply's data. A missing key is stored as
     * an empty string, or as 0 for id.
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
