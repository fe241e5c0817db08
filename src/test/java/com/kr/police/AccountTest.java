/*
 * Covers sign-in, the session kept across an application restart, password reset and change with a
 * texted code, profile masking, and the about and register screens. Each test drives real screens
 * through the base class helpers (open, type, click, follow) and checks the toast and the session
 * held by the application object. Each test starts from the seeded account zhangsan / abc123 with
 * phone 13812345678. Codes are read back from the test backend with backend.code(phone).
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.kr.police.activity.AboutUsActivity;
import com.kr.police.activity.ForgetPasswordActivity;
import com.kr.police.activity.InteractionWebActivity;
import com.kr.police.activity.LoginActivity;
import com.kr.police.activity.MainActivity;
import com.kr.police.activity.ResetPasswordActivity;
import com.kr.police.activity.UserInfoActivity;
import com.kr.police.util.GlobalSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTestBase {

    @Test
    public void appStartsOnItsLauncherAndKeepsTheSessionAcrossARestart() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent must resolve to MainActivity, and by now the application has
        // registered a non-empty push id.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertFalse(PoliceApplication.JPushRegId.isEmpty());

        signIn();
        // A second application object is attached to the same base context and then created, so it
        // reads what the first one stored after signing in. attach is reached by reflection and
        // has to come before onCreate, as it does on a device.
        PoliceApplication restarted = new PoliceApplication();
        ReflectionHelpers.callInstanceMethod(android.app.Application.class, restarted, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app().getBaseContext()));
        restarted.onCreate();
        assertTrue(restarted.getIsLogin());
        assertEquals(app().getToken(), restarted.getToken());
        assertEquals("张三", restarted.getRealName());
    }

    @Test
    public void signInStoresTheSessionAndClosesTheScreen() {
        // The phone number and ID number come from the profile that the server returns with the
        // session.
        LoginActivity login = signIn("zhangsan", "abc123");

        assertEquals("登录成功", toast());
        assertTrue(login.isFinishing());
        assertTrue(app().getIsLogin());
        assertFalse(app().getToken().isEmpty());
        assertEquals("13812345678", app().getMobile());
        assertEquals("510703199001011234", app().getCreditID());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
        // After a failed sign-in the screen stays open and the token remains the empty string.
        LoginActivity login = signIn("zhangsan", "wrong1");

        assertEquals("用户名或密码错误", toast());
        assertFalse(login.isFinishing());
        assertFalse(app().getIsLogin());
        assertEquals("", app().getToken());
    }

    @Test
    public void unreachableServerShowsNetworkFailure() {
        // Port 1 on loopback has no listener, so the connection is refused quickly. startBackend
        // resets BASE_URL before each test, so this change does not carry over.
        GlobalSet.BASE_URL = "http://127.0.0.1:1/api/";
        signIn();
        assertEquals("网络连接失败", toast());
        assertFalse(app().getIsLogin());
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_forgetpsd);
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);

        type(forget, R.id.reg_phone, "13812345678");
        click(forget, R.id.register_verify);
        assertEquals("验证码已发送至您的手机", toast());
        // After a code is sent the send button is disabled.
        assertFalse(forget.findViewById(R.id.register_verify).isEnabled());

        type(forget, R.id.reg_verify, backend.code("13812345678"));
        type(forget, R.id.et_psd1, "newpass9");
        type(forget, R.id.et_psd2, "newpass9");
        click(forget, R.id.regist_btn);
        assertEquals("密码重置成功", toast());
        assertTrue(forget.isFinishing());

        // Once the password is reset, the old one no longer signs in.
        signIn("zhangsan", "abc123");
        assertFalse(app().getIsLogin());
        signIn("zhangsan", "newpass9");
        assertTrue(app().getIsLogin());
    }

    @Test
    public void forgottenPasswordFormIsCheckedBeforeAnyCall() {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        // Client-side checks must not reach the server; the call count taken here is compared
        // after every case.
        int calls = backend.calls;
        String[][] cases = {
                // phone, code, password, repeat, message
                {"13812345678", "1", "", "", "密码不能为空"},
                {"13812345678", "1", "abc123", "abc124", "两次密码输入不一致"},
                {"13812345678", "1", "ab12", "ab12", "密码长度不能小于6位"},
                {"13812345678", "1", "abcdef1234567", "abcdef1234567", "密码长度不能大于12位"},
                {"13812345678", "1", "abcdefg", "abcdefg", "密码必须同时包含数字和字母"},
                {"", "1", "abc123", "abc123", "手机号不能为空！"},
                {"12012345678", "1", "abc123", "abc123", "请输入正确的手机号！"},
                {"13812345678", "", "abc123", "abc123", "请填写验证码！"},
        };
        // Each case sets all four fields, so no value is left over from the previous case. The
        // cases cover 4 and 13 characters (outside 6 to 12), letters only, a phone number starting
        // 12, and an empty code.
        for (String[] c : cases) {
            type(forget, R.id.reg_phone, c[0]);
            type(forget, R.id.reg_verify, c[1]);
            type(forget, R.id.et_psd1, c[2]);
            type(forget, R.id.et_psd2, c[3]);
            click(forget, R.id.regist_btn);
            assertEquals(c[4], toast());
        }
        // A seven-digit number is refused before any code is requested.
        type(forget, R.id.reg_phone, "1381234");
        click(forget, R.id.register_verify);
        assertEquals("请输入正确的手机号！", toast());
        assertEquals(calls, backend.calls);

        type(forget, R.id.reg_phone, "13812345678");
        // "000000" passes every form check, so this error can only come from the server, and the
        // screen stays open.
        type(forget, R.id.reg_verify, "000000");
        click(forget, R.id.regist_btn);
        assertEquals("验证码错误", toast());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void signedInUserChangesPasswordWithACode() {
        signIn();
        String oldToken = app().getToken();
        ResetPasswordActivity reset = changePassword("13812345678", "change88");

        assertEquals("密码重置成功", toast());
        assertTrue(reset.isFinishing());
        // Changing the password replaces the stored token but keeps the user name.
        assertNotEquals(oldToken, app().getToken());
        assertEquals("zhangsan", app().getUserName());
        signIn("zhangsan", "change88");
        assertEquals("登录成功", toast());
    }

    @Test
    public void changingPasswordNeedsTheAccountsOwnPhoneAndASession() {
        // When signed out, the change screen finishes at once and starts the login screen; follow
        // checks that it did.
        ResetPasswordActivity signedOut = open(ResetPasswordActivity.class);
        assertTrue(signedOut.isFinishing());
        follow(LoginActivity.class);

        signIn();
        // The number differs from the account's 13812345678, so the server refuses it and the form
        // stays open.
        ResetPasswordActivity reset = changePassword("13987654321", "change88");
        assertEquals("手机号与账号不符", toast());
        assertFalse(reset.isFinishing());
    }

    /** Fills the change-password form with a code texted to the phone, and submits it. */
    private ResetPasswordActivity changePassword(String phone, String password) {
        // Pressing register_verify makes the backend issue a code for this phone; that code is
        // then read back and typed in.
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset, R.id.reg_phone, phone);
        click(reset, R.id.register_verify);
        type(reset, R.id.reg_verify, backend.code(phone));
        type(reset, R.id.et_psd1, password);
        type(reset, R.id.et_psd2, password);
        click(reset, R.id.btn_postinfo);
        return reset;
    }

    @Test
    public void personalInfoShowsTheMaskedProfile() {
        signIn();
        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("zhangsan", text(info.getWindow().getDecorView(), R.id.username));
        assertEquals("张三", text(info.getWindow().getDecorView(), R.id.realname));
        // An 18-digit ID keeps its first 12 digits and masks the last 6; an 11-digit mobile keeps
        // 6 and masks 5.
        assertEquals("510703199001******", text(info.getWindow().getDecorView(), R.id.idcard));
        assertEquals("138123*****", text(info.getWindow().getDecorView(), R.id.mobile));

        // An older 15-digit number is masked the same way.
        app().setCreditID("510703900101123");
        info = open(UserInfoActivity.class);
        assertEquals("510703900******", text(info.getWindow().getDecorView(), R.id.idcard));
    }

    @Test
    public void aboutUsShowsTheBureausText() {
        AboutUsActivity about = open(AboutUsActivity.class);
        assertTrue(text(about.getWindow().getDecorView(), R.id.text2).contains("绵阳市网上公安局"));
    }

    @Test
    public void registerLinkOpensTheWebRegistrationPage() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_register);
        InteractionWebActivity web = follow(InteractionWebActivity.class);
        WebView webView = web.findViewById(R.id.webview);
        // The register link opens a web screen, whose WebView loads the registration address.
        assertEquals("http://register.example/wsga/user/register", shadowOf(webView).getLastLoadedUrl());
    }
}
