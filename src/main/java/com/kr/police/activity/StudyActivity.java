/*
 * Hosts two tabs, a study page and a record list, and tracks whether the signed-in user has a
 * study registration. Without a token, onCreate sends the user to LoginActivity and returns before
 * the title bar, pages or dialog are set up. Every onResume queries the user endpoint. A data
 * object in the reply becomes studyRegister. That value decides where the title bar's person
 * button leads, and it is announced to fragments through an EventBus MessageEvent tagged REGINFO
 * with HAS_REG or NOT_REG. Fragments can also read it through hasReg.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.bean.MessageEvent;
import com.kr.police.bean.StudyRegister;
import com.kr.police.fragment.StudyReadFragment;
import com.kr.police.fragment.StudyRecordListFragment;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_investigate)
public class StudyActivity extends AppCompatActivity {

    /**
     * Tab titles, kept in the same order as the fragments added in initFragments. getCount returns
     * 0 pages if the two lengths differ.
     */
    private String[] items = {"我要学习", "学习记录"};
    private List<Fragment> fragmentList;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Taken from getApplication in onCreate. It supplies the token used for the login check and
     * the Authorization header.
     */
    public PoliceApplication mApplication;
    private QMUITipDialog loading = null;
    /**
     * Null until a reply carries a data object. getData only ever assigns it, so a later reply
     * without data keeps the earlier value and still reports HAS_REG.
     */
    StudyRegister studyRegister;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        TitleBarView titleBarView = findViewById(R.id.titlebar);
        viewPager = findViewById(R.id.news_pager);
        tabLayout = findViewById(R.id.news_tablayout);
        if (mApplication == null) {
            mApplication = (PoliceApplication) getApplication();
        }
        mApplication.addActivity_(this);

        // An empty or null token ends onCreate here, right after the jump to LoginActivity.
        if(TextUtils.isEmpty(mApplication.getToken())){
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
            return;
        }

        titleBarView.setText("学习记录");
        titleBarView.setRightBtnVisibility(View.VISIBLE);
        titleBarView.setRightBtnResource(R.drawable.icon_person);
        titleBarView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decided at click time. Before the first reply arrives, or when there is no
                // registration, the button opens StudyRegisterActivity. Otherwise the registration
                // is passed as the Serializable "info" extra to StudyRegisterInfoActivity.
                if(studyRegister != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info",studyRegister);
                    CommonFuncUtil.goNextActivityWithArgs(StudyActivity.this, StudyRegisterInfoActivity.class, bundle, false);
                }else{
                    CommonFuncUtil.goNextActivityWithNoArgs(StudyActivity.this, StudyRegisterActivity.class, false);
                }
            }
        });
        initFragments();

        // Built at the end of onCreate. onResume runs after onCreate, so getData finds the dialog
        // in place.
        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from either registration screen queries the server
        // again and re-posts the registration state.
        getData();
    }

    private void getData() {
        loading.show();
        String url = GlobalSet.BASE_URL + "trafficELearn/userQuery";
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading.dismiss();
                        CommonFuncUtil.handleError(StudyActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 0) {
                                loading.dismiss();
                                // optJSONObject returns null when "data" is missing or is not an
                                // object, and then studyRegister keeps its current value. An
                                // object's toString() is at least "{}", so the isEmpty check below
                                // always passes. An empty object still parses to a non-null
                                // StudyRegister, which counts as registered.
                                if (jsonObject.optJSONObject("data")!=null) {
                                    String result = jsonObject.optJSONObject("data").toString();
                                    if (!TextUtils.isEmpty(result)) {
                                        studyRegister = JSON.parseObject(result, StudyRegister.class);
                                    }
                                }

                                if(studyRegister!=null){
                                    MessageEvent messageEvent = new MessageEvent();
                                    messageEvent.setMessage(StudyReadFragment.REGINFO);
                                    messageEvent.setContent(StudyReadFragment.HAS_REG);
                                    // A plain post reaches only subscribers that are registered at
                                    // that moment. A fragment that registers later does not get
                                    // it, and can call hasReg instead.
                                    EventBus.getDefault().post(messageEvent);
                                }else{
                                    MessageEvent messageEvent = new MessageEvent();
                                    messageEvent.setMessage(StudyReadFragment.REGINFO);
                                    messageEvent.setContent(StudyReadFragment.NOT_REG);
                                    EventBus.getDefault().post(messageEvent);
                                }

                            } else {
                                loading.dismiss();
                                CommonFuncUtil.handleError(StudyActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reflects the last successful query. It is false before the first reply arrives.
     */
    public boolean hasReg(){
        return studyRegister != null;
    }

    private void initFragments() {
        fragmentList = new ArrayList<>();
        StudyReadFragment studyReadFragment = StudyReadFragment.newInstance();
        StudyRecordListFragment studyRecordListFragment = StudyRecordListFragment.newInstance();
        fragmentList.add(studyReadFragment);
        fragmentList.add(studyRecordListFragment);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), items, fragmentList));
    }

    /**
     * Pages over a fixed list of fragment instances, with one title per page, and hides pages
     * instead of removing them.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private String[] items;
        private List<Fragment> mFragments;
        /**
         * Kept so that instantiateItem and destroyItem can run their own show and hide
         * transactions.
         */
        private FragmentManager mFragmentManager;

        public MyPagerAdapter(FragmentManager supportFragmentManager, String[] items, List<Fragment> mFragments) {
            super(supportFragmentManager);
            this.items = items;
            this.mFragments = mFragments;
            this.mFragmentManager = supportFragmentManager;
        }


        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored in the list, so the pager always gets the two fragments
            // created in initFragments.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // With two titles and two fragments this returns 2. If a third fragment were added
            // without a third title, it would return 0 and the pager would show nothing.
            return items.length == mFragments.size() ? mFragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The base class adds or reattaches the fragment. Showing it afterwards undoes the
            // hide applied when the page last left the pager.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Fragment fragment = mFragments.get(position);
            mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }
}
