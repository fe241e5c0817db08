package com.kr.police.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.kr.police.PoliceApplication;
import com.kr.police.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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

    /** Opens the next screen for a result, which comes back to the current one under requestCode. */
    public static void goNextActivityWithArgsForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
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

    /**
     * A call that failed on the network, or whose answer could not be read.
     */
    public static void handleError(Activity activity, Exception e) {
        if (activity == null) {
            return;
        }
        if (e instanceof SocketTimeoutException) {
            getToast(activity, "连接超时");
        } else if (e instanceof JSONException) {
            getToast(activity, "请求失败");
        } else {
            getToast(activity, "网络连接失败");
        }
    }

    /**
     * A mainland mobile number; when it is not one, a message says so.
     */
    public static boolean checkPhone(Context context, String phone) {
        String phoneRegex = "^[1](([3][0-9])|([4][5-9])|([5][0-3,5-9])|([6][5,6])|([7][0-8])|([8][0-9])|([9][1,8,9]))[0-9]{8}$";
        boolean isPhone = phone != null && Pattern.compile(phoneRegex).matcher(phone).matches();
        if (!isPhone) {
            getToast(context, "请输入正确的手机号！");
        }
        return isPhone;
    }

    /**
     * A resident ID number: 18 characters (six-digit region, a real birth date from 1900 on, a
     * three-digit sequence and a digit or X), or the older 15 digits with a two-digit year.
     */
    public static boolean isIDNumber(String idNumber) {
        if (idNumber == null) {
            return false;
        }
        String birth;
        if (idNumber.matches("^[1-9]\\d{16}[0-9Xx]$")) {
            birth = idNumber.substring(6, 14);
        } else if (idNumber.matches("^[1-9]\\d{14}$")) {
            birth = "19" + idNumber.substring(6, 12);
        } else {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            return !birth.startsWith("18") && date.before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$").matcher(email).matches();
    }
}
