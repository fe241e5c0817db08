package com.kr.police.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.kr.police.PoliceApplication;
import com.kr.police.activity.LoginActivity;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

public class CommonFuncUtil {

    /**
     * Opens the next screen; with isFinish the current one closes behind it.
     */
    public static void goNextActivityWithNoArgs(Activity activity, Class<?> cls, boolean isFinish) {
        goNextActivityWithArgs(activity, cls, null, isFinish);
    }

    public static void goNextActivityWithArgs(Activity activity, Class<?> cls, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        if (isFinish) {
            activity.finish();
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void getToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A non-zero status from the backend: its message is shown. Status 3 means the session is no
     * longer valid, so the user is logged out and sent to sign in again.
     */
    public static void handleError(Activity activity, JSONObject jsonObject) {
        if (activity == null) {
            return;
        }
        if (jsonObject.optInt("status") == 3) {
            ((PoliceApplication) activity.getApplication()).logout();
            getToast(activity, "账号过期请重新登录");
            goNextActivityWithNoArgs(activity, LoginActivity.class, false);
            return;
        }
        getToast(activity, jsonObject.optString("msg", "请求失败"));
    }

    public static void handleError(Activity activity, Exception e) {
        if (activity == null) {
            return;
        }
        if (e instanceof SocketTimeoutException) {
            getToast(activity, "连接超时");
        } else {
            getToast(activity, "网络连接失败");
        }
    }

    /**
     * A mainland mobile number; callers show their own message when it is not one.
     */
    public static boolean checkPhone(Context context, String phone) {
        String phoneRegex = "^[1](([3][0-9])|([4][5-9])|([5][0-3,5-9])|([6][5,6])|([7][0-8])|([8][0-9])|([9][1,8,9]))[0-9]{8}$";
        return phone != null && Pattern.compile(phoneRegex).matcher(phone).matches();
    }
}
