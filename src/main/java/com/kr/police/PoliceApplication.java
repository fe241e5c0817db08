/*
 * Application object that sets up the app's libraries at startup and keeps the logged-in user's
 * profile both in fields and in the private preferences file POLICE_Config. onCreate stores the
 * instance for getInstance, sets up xUtils, the shared OkHttp client, the video recorder cache
 * path, Baidu Map and JPush, then loads every profile field from preferences. Each profile setter
 * updates its field and commits the value at once, so getters read memory while the file keeps
 * values across restarts; logout clears them through the same setters. It also keeps a list of
 * activities that callers register so they can be finished together.
 */
package com.kr.police;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.kr.police.util.ACache;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PoliceApplication extends Application {
    /**
     * Set to this in onCreate; getInstance falls back to constructing one with new if read before
     * that.
     */
    private static PoliceApplication policeApplication;
    /**
     * Filled in onCreate from JPush right after its init; empty string until then.
     */
    public static String JPushRegId = "";
    /**
     * Name of the private preferences file that holds every profile field below.
     */
    public static String SP_NAME = "POLICE_Config";
    /**
     * Shared xUtils image options: center-crop for placeholder and image, with the loading
     * drawable shown both while loading and on failure.
     */
    public static ImageOptions imageOptions = new ImageOptions.Builder()
            .setCrop(true)
            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.drawable.img_loading)
            .setFailureDrawableId(R.drawable.img_loading)
            .build();
    ACache aCache;

    public boolean isFromHome = false;
    public String fragmentpage;

    public boolean isStudyFinish = false;
    public int remain = 0;

    private SharedPreferences spRTApp;
    private SharedPreferences.Editor spEditor;

    /**
     * Activities registered through addActivity_, kept without duplicates; the list is created in
     * onCreate, so the activity methods need onCreate to have run.
     */
    private List<Activity> mActivityList;

    /**
     * -1 is also the default read from preferences when no account id was ever saved.
     */
    private int accountId = -1;
    private boolean isLogin = false;
    private String token = "";
    private String userName = "";
    private String nickName = "";
    private String avatar = "";
    private String mobile = "";
    private String firstName = "";
    private String lastName = "";
    private String creditID = "";
    private String realName = "";

    /**
     * Preference keys, one per profile field; onCreate reads and the setters write under the same
     * key, so renaming one leaves earlier saved values unread.
     */
    private final String ACCOUNTID = "account_id";
    private final String IS_LOGIN = "is_login";
    private final String TOKEN = "token";
    private final String USERNAME = "user_name";
    private final String NICKNAME = "nick_name";
    private final String AVATAR = "avatar";
    private final String MOBILE = "mobile";
    private final String FIRST_NAME = "first_name";
    private final String LAST_NAME = "last_name";
    private final String CREDIT_ID = "credit_id";
    private final String REAL_NAME = "realName";

    /**
     * Returns the instance stored by onCreate; before onCreate has run, it creates and keeps a
     * plain new instance instead.
     */
    public static PoliceApplication getInstance() {
        if (policeApplication == null) {
            policeApplication = new PoliceApplication();
        }
        return policeApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so getInstance returns the framework-created application for the rest of
        // startup.
        policeApplication = this;
        x.Ext.init(this);
        x.Ext.setDebug(false);

        aCache = ACache.get(this);
        initOkHttpClient();
        initRecordVideo();
        initBaiduMap();

        //极光
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //JPushInterface.init(this) 方法调用之后，可以通过JPushInterface.getRegistrationID(context) 获取 Registration Id
        JPushRegId = JPushInterface.getRegistrationID(this);

        // The editor is obtained once and reused by every profile setter, so it must exist before
        // any setter runs; Application.onCreate runs before any activity starts.
        spRTApp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        spEditor = spRTApp.edit();

        mActivityList = new ArrayList<Activity>();

        // Restore the profile; missing keys yield false, empty strings, and -1 for the account id.
        isLogin = spRTApp.getBoolean(IS_LOGIN, false);
        token = spRTApp.getString(TOKEN, "");
        userName = spRTApp.getString(USERNAME, "");
        nickName = spRTApp.getString(NICKNAME, "");
        avatar = spRTApp.getString(AVATAR, "");
        accountId = spRTApp.getInt(ACCOUNTID, -1);
        mobile = spRTApp.getString(MOBILE, "");
        firstName = spRTApp.getString(FIRST_NAME, "");
        lastName = spRTApp.getString(LAST_NAME, "");
        creditID = spRTApp.getString(CREDIT_ID, "");
        realName = spRTApp.getString(REAL_NAME, "");
    }

    /**
     * Clears every profile field through its setter, each committing separately; the account id
     * becomes 0 rather than the -1 default used when nothing is stored.
     */
    public void logout() {
        setIsLogin(false);
        setToken("");
        setUserName("");
        setNickName("");
        setAvatar("");
        setAccountId(0);
        setMobile("");
        setFirstName("");
        setLastName("");
        setCreditID("");
        setRealName("");
    }

    public boolean isFromHome() {
        return isFromHome;
    }

    public void setFromHome(boolean fromHome) {
        isFromHome = fromHome;
    }

    public String getFragmentpage() {
        return fragmentpage;
    }

    public void setFragmentpage(String fragmentpage) {
        this.fragmentpage = fragmentpage;
    }

    public boolean getIsLogin() {
        return isLogin;
    }

    /**
     * Like every profile setter, writes the field and then commits synchronously, blocking until
     * the preference file is written.
     */
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
        spEditor.putBoolean(IS_LOGIN, this.isLogin);
        spEditor.commit();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        spEditor.putString(TOKEN, this.token);
        spEditor.commit();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        spEditor.putString(USERNAME, this.userName);
        spEditor.commit();
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        spEditor.putString(NICKNAME, this.nickName);
        spEditor.commit();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        spEditor.putString(AVATAR, this.avatar);
        spEditor.commit();
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
        spEditor.putInt(ACCOUNTID, this.accountId);
        spEditor.commit();
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        spEditor.putString(MOBILE, this.mobile);
        spEditor.commit();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        spEditor.putString(FIRST_NAME, this.firstName);
        spEditor.commit();
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        spEditor.putString(LAST_NAME, this.lastName);
        spEditor.commit();
    }

    public String getCreditID() {
        return creditID;
    }

    public void setCreditID(String creditID) {
        this.creditID = creditID;
        spEditor.putString(CREDIT_ID, this.creditID);
        spEditor.commit();
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
        spEditor.putString(REAL_NAME, this.realName);
        spEditor.commit();
    }

    /**
     * Adds the activity only if not already tracked, so repeated calls keep one entry.
     */
    public void addActivity_(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    /**
     * Finishes the activity only if it was tracked; untracked activities are left running.
     */
    public void removeActivity_(Activity activity) {
        if (mActivityList.contains(activity)) {
            mActivityList.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes each tracked activity in order without removing it from the list.
     */
    public void removeALLActivity_() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
    }

    /**
     * Builds the single OkHttpClient installed into OkHttpUtils, which the activities' requests
     * use: modern TLS, compatible TLS and plain HTTP are allowed, and connect and read each time
     * out after 60 * 1000 ms, that is 60 seconds.
     */
    private void initOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                .connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Chooses where recorded videos are cached, under DCIM/Camera/police/, then initializes the
     * recorder.
     */
    private void initRecordVideo() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // When DeviceUtils.isZte() is true and DCIM is missing, the path is rewritten to the
        // external card, e.g. /sdcard/DCIM becomes /sdcard-ext/DCIM/Camera/police/; a path without
        // /sdcard/ is left as it is.
        if (DeviceUtils.isZte()) {
            if (dcim.exists()) {
                JianXiCamera.setVideoCachePath(dcim + "/Camera/police/");
            } else {
                JianXiCamera.setVideoCachePath(dcim.getPath().replace("/sdcard/", "/sdcard-ext/") + "/Camera/police/");
            }
        } else {
            JianXiCamera.setVideoCachePath(dcim + "/Camera/police/");
        }

        JianXiCamera.initialize(false, null);
    }

    /**
     * Initializes Baidu Map with this context and sets BD09LL, Baidu's latitude/longitude system,
     * as the coordinate type.
     */
    private void initBaiduMap() {
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }
}
