/*
 * Hosts the app's four-tab main screen: injected bottom-bar views switch among four fragments that
 * are created on first use and placed in R.id.content. On start the activity reads its launch
 * extras and asks the server whether a newer release exists. onCreate injects the views, passes
 * itself to the application's addActivity_, shows tab 0 through initViews, then runs checkUpdate
 * and getData before acting on the extras. setChioceItem is the single path for tab changes: it
 * resets every tab's look, hides every existing fragment, then adds or shows the chosen one in one
 * transaction. onNewIntent refreshes the shared bundle field, so a relaunch whose extras carry
 * jump = 1 opens MsgActivity again.
 */
package com.kr.police.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.bean.UpdateInfo;
import com.kr.police.fragment.HomeFragment;
import com.kr.police.fragment.InteractFragment;
import com.kr.police.fragment.MeFragment;
import com.kr.police.fragment.ServiceFragment;
import com.kr.police.util.AppDownloadManager;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.StatusBarUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/************************************************************************
 * @operation 首页
 ************************************************************************/
@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Fragments for tabs 0 to 3; each stays null until its tab is first selected, and
     * hideFragments and setChioceItem use null to tell "never added" from "added and hidden".
     */
    private HomeFragment fg0;
    private ServiceFragment fg1;
    private InteractFragment fg2;
    private MeFragment fg3;
    @ViewInject(R.id.home_image)
    private ImageView home_image;
    @ViewInject(R.id.service_image)
    private ImageView service_image;
    @ViewInject(R.id.interact_image)
    private ImageView interact_image;
    @ViewInject(R.id.me_image)
    private ImageView me_image;
    @ViewInject(R.id.home_layout)
    private RelativeLayout home_layout;
    @ViewInject(R.id.interact_layout)
    private RelativeLayout interact_layout;
    @ViewInject(R.id.service_layout)
    private RelativeLayout service_layout;
    @ViewInject(R.id.me_layout)
    private RelativeLayout me_layout;
    @ViewInject(R.id.home_text)
    private TextView home_text;
    @ViewInject(R.id.service_text)
    private TextView service_text;
    @ViewInject(R.id.interact_text)
    private TextView interact_text;
    @ViewInject(R.id.me_text)
    private TextView me_text;
    /**
     * Background color that clearChioce gives every tab layout.
     */
    private int whirt = Color.WHITE;
    /**
     * Text color of an unselected tab label, applied to all four labels by clearChioce.
     */
    private int gray = 0xff7597b3;
    /**
     * Text color of the selected tab label, applied by setChioceItem after clearChioce has grayed
     * all of them.
     */
    private int blue = 0xff0ab2fb;
    FragmentManager fManager;
    /**
     * Extras of the latest intent, filled by getData; it is null when the intent carries no
     * extras, which skips both the login check and the jump check.
     */
    Bundle bundle;
    public PoliceApplication mApplication;
    /**
     * Created in onCreate before any update dialog can appear, because the dialog's confirm action
     * uses it.
     */
    AppDownloadManager downloadManager;

    public MainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The xUtils injection must run before initViews, which calls methods on the injected
        // layouts, images and texts.
        x.view().inject(this);
        downloadManager = new AppDownloadManager(this);
        fManager = getSupportFragmentManager();
        // The cast assumes the manifest declares PoliceApplication as the application class.
        if (mApplication == null) {
            mApplication = (PoliceApplication) getApplication();
        }
        mApplication.addActivity_(this);
        initViews();
        checkUpdate();
        // getData runs after initViews and checkUpdate but before the extras are read just below;
        // without it bundle would still be null here.
        getData();
        if (bundle != null) {
            // With extras present but no stored token, LoginActivity is started; the jump check
            // below still runs afterwards.
            if (TextUtils.isEmpty(mApplication.getToken())) {
                CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
            }
            // getInt returns 0 when the key "jump" is missing, so only an explicit 1 opens the
            // message screen.
            if (bundle.getInt("jump") == 1) {
                Intent intent = new Intent(this, MsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        }
    }
    //获取传递的数据
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is needed because getData reads getIntent(); without it the bundle would keep
        // the extras of the first launch.
        setIntent(intent);
        getData();
        if (bundle != null && bundle.getInt("jump") == 1) {
            Intent msgIntent = new Intent(this, MsgActivity.class);
            msgIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(msgIntent);
        }
    }

    /**
     * Reads the current intent's extras into the bundle field; callers check that field for null
     * before using it.
     */
    private void  getData(){
        Intent intent = this.getIntent();
        bundle = intent.getExtras();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews() {
        home_layout.setOnClickListener(this);
        service_layout.setOnClickListener(this);
        interact_layout.setOnClickListener(this);
        me_layout.setOnClickListener(this);
        setChioceItem(0); // 初始化页面
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_layout:
                setChioceItem(0);
                break;
            case R.id.service_layout:
                setChioceItem(1);
                break;
            case R.id.interact_layout:
                setChioceItem(2);
                break;
            case R.id.me_layout:
                setChioceItem(3);
                break;
        }
    }

    /**
     * 判断选项
     *
     * @param position
     */
    public void setChioceItem(int position) {
        // One transaction per tab change, so hiding the old fragments and showing the new one are
        // committed together.
        FragmentTransaction fTransaction = fManager.beginTransaction();
        clearChioce(); // 清空, 重置选项, 隐藏所有Fragment
        // Every fragment already added is hidden, including the one about to be shown; show()
        // later in the same transaction makes the chosen one visible again.
        hideFragments(fTransaction);
        switch (position) {
            case 0:
                StatusBarUtil.setTranslucentStatus(MainActivity.this);
                StatusBarUtil.setStatusBarDarkTheme(MainActivity.this,true);
                home_image.setImageResource(R.mipmap.icon_home_selected);
                home_text.setTextColor(blue);

                // First visit to a tab adds its fragment, which is visible on add; later visits
                // only show it, so the fragment and its views are kept between switches.
                if (fg0 == null) {
                    fg0 = HomeFragment.newInstance();
                    fTransaction.add(R.id.content, fg0);
                } else {
                    fTransaction.show(fg0);
                }
                break;
            case 1:
                StatusBarUtil.setTranslucentStatus(MainActivity.this);
                StatusBarUtil.setStatusBarDarkTheme(MainActivity.this,true);
                service_image.setImageResource(R.mipmap.icon_fuwu_selected);
                service_text.setTextColor(blue);
                if (fg1 == null) {
                    fg1 = ServiceFragment.newInstance();
                    fTransaction.add(R.id.content, fg1);
                } else {
                    fTransaction.show(fg1);
                }
                break;
            case 2:
                StatusBarUtil.setTranslucentStatus(MainActivity.this);
                StatusBarUtil.setStatusBarDarkTheme(MainActivity.this,true);
                interact_image.setImageResource(R.mipmap.icon_hudong_selected);
                interact_text.setTextColor(blue);
                if (fg2 == null) {
                    fg2 = InteractFragment.newInstance();
                    fTransaction.add(R.id.content, fg2);
                } else {
                    fTransaction.show(fg2);
                }
                break;
            // Tab 3 sets only the translucent status bar and does not request the dark status-bar
            // theme the other three tabs use.
            case 3:
                StatusBarUtil.setTranslucentStatus(MainActivity.this);
                me_image.setImageResource(R.mipmap.icon_me_selected);
                me_text.setTextColor(blue);
                if (fg3 == null) {
                    fg3 = MeFragment.newInstance();
                    fTransaction.add(R.id.content, fg3);
                } else {
                    fTransaction.show(fg3);
                }
                break;
        }
        // A position outside 0 to 3 matches no case, so the commit leaves every tab gray and every
        // fragment hidden.
        fTransaction.commit();
    }

    /**
     * 隐藏Fragment
     *
     * @param fragmentTransaction
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // Null checks skip tabs never visited, because hide() needs a fragment that exists.
        if (fg0 != null) {
            fragmentTransaction.hide(fg0);
        }
        if (fg1 != null) {
            fragmentTransaction.hide(fg1);
        }
        if (fg2 != null) {
            fragmentTransaction.hide(fg2);
        }
        if (fg3 != null) {
            fragmentTransaction.hide(fg3);
        }
    }

    /**
     * Puts all four tabs into the unselected state (plain icon, white background, gray label);
     * setChioceItem then highlights just one.
     */
    public void clearChioce() {
        home_image.setImageResource(R.mipmap.icon_home);
        home_layout.setBackgroundColor(whirt);
        home_text.setTextColor(gray);
        service_image.setImageResource(R.mipmap.icon_fuwu);
        service_layout.setBackgroundColor(whirt);
        service_text.setTextColor(gray);
        interact_image.setImageResource(R.mipmap.icon_hudong);
        interact_layout.setBackgroundColor(whirt);
        interact_text.setTextColor(gray);
        me_image.setImageResource(R.mipmap.icon_me);
        me_layout.setBackgroundColor(whirt);
        me_text.setTextColor(gray);

    }
    /**
     * 禁掉保存状态
     *
     * @param outState
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Installed version code, set by checkUpdate and compared with the server's versionNo when the
     * response arrives.
     */
    int code = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode)
        {
            // Back launches the home screen with an ACTION_MAIN intent in CATEGORY_HOME, so this
            // activity stays alive behind it.
            case KeyEvent.KEYCODE_BACK:
                // 在按下back键不销毁主Activity，而是回到桌面
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                // Returning true consumes the key, so super.onKeyDown never sees Back and the
                // activity is not finished.
                return true;
        }

        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * app check update
     */
    private void checkUpdate() {
        // The version code is read before the request so that code already holds it when
        // onResponse compares against it.
        code = getPackageCode();
        String url = GlobalSet.BASE_URL + "version/getLatest";

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            // Network failures are ignored, so the app simply starts without an update prompt.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject result = new JSONObject(response);
                    // optInt returns 0 when "status" is missing, so a body without a status is
                    // treated as success; getJSONObject then throws if "data" is absent, and the
                    // catch below handles it.
                    int status = result.optInt("status");
                    if (status == 0) {
                        JSONObject data = result.getJSONObject("data");
                        UpdateInfo updateInfo = JSON.parseObject(data.toString(),UpdateInfo.class);
                        // Only a strictly higher server number prompts: installed 5 with server 6
                        // shows the dialog, while 5 with server 5 does nothing.
                        if (updateInfo.getVersionNo() > code) {
                           showupdateDialog(updateInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * get app version code
     * @return
     */
    private int getPackageCode() {
        // Stays 0 if the package lookup fails, so any server versionNo above 0 would then trigger
        // the dialog.
        int version = 0;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Builds the update dialog from the server's description text. Cancel is offered only for
     * optional updates, and back presses and outside touches are disabled, so a forced update
     * leaves the confirm button as the only action.
     */
    private void showupdateDialog(final UpdateInfo updateInfo){
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(MainActivity.this);
        builder.setTitle("更新提示");
        builder.setMessage(updateInfo.getDescribe());
        // Forced updates skip the cancel action.
        if(!updateInfo.isForced()){
            builder.addAction("取消", new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                }
            });
        }
        // Confirm starts the download of the new APK; this handler does not dismiss the dialog.
        builder.addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // 下载APP
                        downloadManager.setUpdateListener(new AppDownloadManager.OnUpdateListener() {
                            @Override
                            public void update(int progress, int max) {

                            }
                        });
                        // The server's url field is appended to BASE_URL, so it is expected to be
                        // a path relative to that base.
                        downloadManager.downloadApk(GlobalSet.BASE_URL + updateInfo.getUrl(), "掌上公安", "版本更新");
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }
}
