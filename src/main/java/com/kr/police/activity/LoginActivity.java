/*
 * Lets a user sign in with the phone field's text as userName plus a password, and links to a
 * registration web page and to password recovery. The login button shows a loading dialog built in
 * initView, then posts the trimmed credentials with the push registration id. The dialog is
 * dismissed on every reply or transport error. On status 0, saveInfo stores the token and user
 * profile fields on the application object and the screen closes; other statuses go to the shared
 * error handler.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.view.View;

import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.ClearEditText;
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

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    private ClearEditText etPhone;

    @ViewInject(R.id.et_psd)
    private ClearEditText etPsd;

    QMUITipDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        StatusBarUtil.setTranslucentStatus(this);

        // The dialog is created once and reused for every login attempt; it must exist before
        // goLogin calls show.
        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
    }

    /**
     * 去注册
     */
    @Event(R.id.tv_register)
    private void goRegist(View view) {
        //跳转到系统注册页面
        Bundle bundle = new Bundle();
        // Registration is a fixed web page opened inside InteractionWebActivity rather than a
        // native screen.
        bundle.putString("url", "http://register.example/wsga/user/register");
        CommonFuncUtil.goNextActivityWithArgs(this, InteractionWebActivity.class, bundle, false);
    }

    /**
     * 去找回密码
     */
    @Event(R.id.btn_forgetpsd)
    private void goforget(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(this, ForgetPasswordActivity.class, false);
    }

    /**
     * 去登录
     */
    @Event(R.id.login_btn)
    private void goLogin(View view) {
        // Fields are not checked here: the trimmed text, possibly empty, is posted, and the
        // server's status decides the outcome.
        loading.show();
        String url = GlobalSet.BASE_URL + "login/userLoginIDS";
        String user = etPhone.getText().toString().trim();
        String psd = etPsd.getText().toString().trim();
        OkHttpUtils.post().url(url)
                .addParams("userName", user)
                .addParams("password", psd)
                .addParams("registrationId", PoliceApplication.JPushRegId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Dismissing first means the dialog never outlives a failed request, whichever
                // toast follows.
                loading.dismiss();
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(LoginActivity.this, "连接超时");
                } else {
                    CommonFuncUtil.getToast(LoginActivity.this, "网络连接失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                loading.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-numeric status throws JSONException, which is only logged;
                    // the dialog is already gone and the screen stays open.
                    if (jsonObject.getInt("status") == 0) {
                        CommonFuncUtil.getToast(LoginActivity.this, "登录成功");
                        JSONObject data = jsonObject.optJSONObject("data");
                        //保存用户信息
                        saveInfo(data);
                        // finish comes after saveInfo so the login flag and token are stored
                        // before this screen closes.
                        finish();
                    } else {
                        CommonFuncUtil.handleError(LoginActivity.this, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 保存用户信息
     */
    private void saveInfo(JSONObject data) {
        // The login flag and token are set before the user object is read; if user is absent, only
        // these two are stored and the profile fields keep whatever values they held. Each profile
        // field uses optString, so a key missing from user is stored as an empty string rather
        // than null.
        mApplication.setIsLogin(true);
        mApplication.setToken(data.optString("token"));
        JSONObject user = data.optJSONObject("user");
        if (user != null) {
            mApplication.setUserName(user.optString("userName"));
            mApplication.setNickName(user.optString("nickName"));
            mApplication.setAvatar(user.optString("headUrl"));
            mApplication.setMobile(user.optString("mobile"));

            mApplication.setFirstName(user.optString("firstName"));
            mApplication.setLastName(user.optString("lastName"));
            mApplication.setCreditID(user.optString("creditID"));
            mApplication.setRealName(user.optString("realName"));
        }
    }
}
