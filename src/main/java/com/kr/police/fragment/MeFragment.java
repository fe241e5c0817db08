/*
 * Shows the account tab by reading the login state held in the shared PoliceApplication object on
 * every resume, then switching between a logged-in panel (name, masked mobile, logout button) and
 * a not-logged-in panel. When a token is present it also asks the server whether the session is
 * still valid, and a reply status of 3 logs the user out and flips the same views. Clicks on the
 * panel entries are bound through xUtils @Event annotations and open other activities, while
 * logout first goes through a confirm dialog. The view is inflated once and reused, and
 * mApplication must be set in onViewCreated before onResume reads it.
 */
package com.kr.police.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.activity.AboutUsActivity;
import com.kr.police.activity.CallPoliceHistoryActivity;
import com.kr.police.activity.InteractionWebActivity;
import com.kr.police.activity.LoginActivity;
import com.kr.police.activity.MeAdviceActivity;
import com.kr.police.activity.MeConsultActivity;
import com.kr.police.activity.MeInvestigateActivity;
import com.kr.police.activity.MsgActivity;
import com.kr.police.activity.PrisonAppointListActivity;
import com.kr.police.activity.ResetPasswordActivity;
import com.kr.police.activity.UserInfoActivity;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The root view is cached in a field, so the fields injected below stay bound to one view tree
 * across view re-creation.
 */
@ContentView(R.layout.fragment_me)
public class MeFragment extends Fragment {

    /**
     * Shown only while logged in; every place that sets it also gives viewNotLogin the opposite
     * visibility.
     */
    @ViewInject(R.id.layout_logined)
    private View viewLogined;
    @ViewInject(R.id.layout_notlogined)
    private View viewNotLogin;

    /**
     * Cached root view, kept across onCreateView calls so that inflation and injection happen once
     * per fragment instance.
     */
    private View view = null;

    @ViewInject(R.id.me_name)
    private TextView userName;

    @ViewInject(R.id.me_logout)
    private Button btnLogout;


    /**
     * Source of the login flag, user name, mobile and token; assigned in onViewCreated and read by
     * controlViewShow, logout and getUserInfo.
     */
    private PoliceApplication mApplication;

    /**
     * Snapshot of the application's login flag taken in controlViewShow.
     */
    private boolean isLogin;

    private QMUITipDialog tipDialog = null;


    /**
     * Plain factory; no arguments are attached.
     */
    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the cached view may still hang on the old container, and a view can have
        // only one parent, so it is detached before being returned for reuse.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // First call only: inflate without attaching, then let xUtils fill the @ViewInject
            // fields and bind the @Event click handlers against this tree.
            view = inflater.inflate(R.layout.fragment_me, container, false);
            x.view().inject(this, view);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set once, because the application object outlives the fragment's views.
        if (mApplication == null) {
            mApplication = (PoliceApplication) getActivity().getApplication();
        }
        // Built with the current activity as its context each time the view is created.
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord("暂无服务")
                .create();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the login screen redraws the panels from the
        // application's current state.
        controlViewShow();
    }

    /**
     * For a logged-in user the label is the user name, followed by the masked mobile in
     * parentheses when there is one; a stored token also starts a server check.
     */
    private void controlViewShow() {
        isLogin = mApplication.getIsLogin();
        if (isLogin) {
            String mobile = "";
            // Masking needs more than 7 characters: for 12345678901, substring(0, 3) gives 123 and
            // substring(7) gives 8901, so the label shows 123****8901. With 7 or fewer characters
            // mobile stays empty and only the name is shown.
            if (!TextUtils.isEmpty(mApplication.getMobile()) && mApplication.getMobile().length() > 7) {
                mobile = mApplication.getMobile().substring(0, 3) + "****" + mApplication.getMobile().substring(7);
            }
            userName.setText(TextUtils.isEmpty(mobile) ? mApplication.getUserName() : (mApplication.getUserName() + "(" + mobile + ")"));

            // Without a token no request is made and the panels follow the local login flag alone.
            if (!TextUtils.isEmpty(mApplication.getToken())) {
                getUserInfo();
            }

            viewLogined.setVisibility(View.VISIBLE);
            viewNotLogin.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);
        } else {

            viewLogined.setVisibility(View.GONE);
            viewNotLogin.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.GONE);
        }
    }

    @Event(R.id.imgMsg)
    private void msg(View view){
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(),MsgActivity.class,false);
    }

    @Event(R.id.txtLogin)
    private void goLogin(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), LoginActivity.class, false);
    }

    /**
     * Opens the registration web page in InteractionWebActivity, passing its fixed address under
     * the url key.
     */
    @Event(R.id.txt_register)
    private void goRegister(View view) {
        Bundle mBundle = new Bundle();
        mBundle.putString("url", "http://gat.sc.gov.cn/wsga/user/register");
        CommonFuncUtil.goNextActivityWithArgs(getActivity(), InteractionWebActivity.class, mBundle, false);

    }

    @Event(R.id.layout_baojing)
    private void baojing(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), CallPoliceHistoryActivity.class, false);
    }

    @Event(R.id.layout_tuijian)
    private void goUserInfo(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), UserInfoActivity.class, false);
    }

    @Event(R.id.layout_check)
    private void goAppoint(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), PrisonAppointListActivity.class, false);
    }

    @Event(R.id.layout_guanyu)
    private void goguanyu(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), AboutUsActivity.class, false);
    }

    @Event(R.id.layout_resetpsd)
    private void resetpsd(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), ResetPasswordActivity.class, false);
    }
    @Event(R.id.layout_diaocha)
    private void diaocha(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), MeInvestigateActivity.class, false);
    }

    @Event(R.id.layout_zixun)
    private void zixun(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), MeConsultActivity.class, false);
    }
    @Event(R.id.layout_jianyi)
    private void jianyi(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), MeAdviceActivity.class, false);
    }
    /**
     * Logging out takes effect only through the second action; the first just closes the dialog.
     */
    @Event(R.id.me_logout)
    private void logout(View view) {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle("提示")
                .setMessage("确定退出登录？")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // Clears the login state in the application, then hides the logged-in
                        // panel and the logout button directly instead of calling controlViewShow
                        // again.
                        mApplication.logout();
                        viewLogined.setVisibility(View.GONE);
                        viewNotLogin.setVisibility(View.VISIBLE);
                        btnLogout.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sends the stored token as a bearer Authorization header. Network failures go to the shared
     * error handler, and a reply with status 0 changes nothing.
     */
    private void getUserInfo() {
        String url = GlobalSet.BASE_URL + "user/isLogin";

        OkHttpUtils.get().url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        CommonFuncUtil.handleError(getActivity(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") != 0) {
                                // Only status 3 is acted on: it logs out with the same view
                                // changes as the logout dialog and shows the expired-account
                                // toast. Any other non-zero status is ignored.
                                if (jsonObject.getInt("status") == 3) {
                                    mApplication.logout();
                                    viewLogined.setVisibility(View.GONE);
                                    viewNotLogin.setVisibility(View.VISIBLE);
                                    btnLogout.setVisibility(View.GONE);

                                    CommonFuncUtil.getToast(getActivity(), "账号过期请重新登录");
                                }
                            }
                        } catch (JSONException ex) {
                            // A reply that is not JSON or has no integer status ends here and
                            // leaves the views as they were.
                            ex.printStackTrace();
                        }
                    }
                });
    }


}
