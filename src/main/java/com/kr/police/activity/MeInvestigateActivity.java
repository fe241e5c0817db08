/*
 * Hosts two tabs ("征集调查" and "反馈结果") of questionnaire lists. Each tab is a
 * MeInvestigateListFragment built with its tab position. Because the activity extends
 * AppCompatActivity directly, onCreate does its own status-bar setup, fetches the application
 * object, registers itself with it and checks the token. A missing token starts the login screen,
 * but setup goes on and the pager is still filled.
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
import android.view.ViewGroup;

import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.fragment.MeInvestigateListFragment;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * Descprition: 我的征集调查
 */
@ContentView(R.layout.activity_me_investigate)
public class MeInvestigateActivity extends AppCompatActivity {
    public TabLayout tabLayout;
    /**
     * Tab titles; the array length sets how many fragments initFragments builds.
     */
    private String[] items = {"征集调查", "反馈结果"};
    private List<Fragment> fragmentList;
    public PoliceApplication mApplication;
    public ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        TitleBarView titleBarView = findViewById(R.id.titlebar);
        viewPager = findViewById(R.id.news_pager);
        tabLayout = findViewById(R.id.news_tablayout);
        // Cast from getApplication, since this class does not inherit a prepared mApplication.
        if (mApplication == null) {
            mApplication = (PoliceApplication) getApplication();
        }
        mApplication.addActivity_(this);
        // No return follows, so the title bar and fragments are still set up after login is
        // started.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
        }
        titleBarView.setText("征集调查");
        titleBarView.setWhiteTheme();
        initFragments();
    }


    private void initFragments() {
        fragmentList = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            // Position 0 or 1 is passed so each fragment knows which tab it serves.
            MeInvestigateListFragment listFragment = MeInvestigateListFragment.newInstance(i);
            fragmentList.add(listFragment);
        }
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), items, fragmentList));
    }

    /**
     * Serves the prebuilt fragments by position, showing a fragment when it is instantiated and
     * hiding it when it is destroyed.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager mFragmentManager;
        private String[] items;
        private List<Fragment> mFragments;

        public MyPagerAdapter(FragmentManager fm, String[] items, List<Fragment> fragments) {
            super(fm);
            this.items = items;
            this.mFragments = fragments;
            this.mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 if titles and fragments differ in number, so the pager shows nothing
            // instead of indexing past either one.
            return items.length == mFragments.size() ? mFragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            //获取Fragment对象
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Pairs with the hide in destroyItem, so a fragment hidden when it scrolled away is
            // visible again when it comes back.
            mFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            // super.destroyItem is not called, so the fragment is only hidden and is not removed
            // by the superclass.
            Fragment fragment = mFragments.get(position);
            mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }

    }
}
