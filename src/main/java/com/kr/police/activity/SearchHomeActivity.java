/*
 * Hosts a search screen with a text box above a three-page ViewPager of search fragments. A search
 * starts from the keyboard's search action or from the search button. Both paths post a
 * MessageEvent tagged DOSEARCH with the trimmed keyword on the default EventBus and hide the soft
 * keyboard, instead of calling the fragments directly. The activity extends AppCompatActivity
 * rather than BaseActivity, so onCreate fetches the PoliceApplication itself and registers this
 * activity with it.
 */
package com.kr.police.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.bean.MessageEvent;
import com.kr.police.fragment.SearchNewsFragment;
import com.kr.police.fragment.SearchSelfServiceFragment;
import com.kr.police.fragment.SearchServiceFragment;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search_home)
public class SearchHomeActivity extends AppCompatActivity {
    public PoliceApplication mApplication;
    @ViewInject(R.id.home_pager)
    ViewPager pager;
    @ViewInject(R.id.home_tablayout)
    TabLayout tabLayout;
    /**
     * Tag set as the message of every search event posted here; it is public so other classes can
     * compare against it.
     */
    public static final String DOSEARCH = "doSearch";
    /**
     * Index-aligned with fragmentList: position 0 is the news fragment, 1 the service fragment and
     * 2 the self-service fragment.
     */
    String[] tabTitles = new String[]{"警务要闻", "警民互动", "办事服务"};
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.et_search)
    private EditText etSearch;
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The status bar is set to white with the dark icon theme applied.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        // mApplication is filled from getApplication if it is still null, then this activity is
        // added to the application through addActivity_.
        if (mApplication == null) {
            mApplication = (PoliceApplication) getApplication();
        }
        mApplication.addActivity_(this);
        initView();
        // initFragments runs after initView, so the pager has no adapter until initView has
        // returned.
        initFragments();
    }

    private void initFragments() {
        fragmentList = new ArrayList<>();
        SearchNewsFragment newsFragment = SearchNewsFragment.newInstance();
        SearchServiceFragment serviceFragment = SearchServiceFragment.newInstance();
        SearchSelfServiceFragment selfServiceFragment = SearchSelfServiceFragment.newInstance();

        fragmentList.add(newsFragment);
        fragmentList.add(serviceFragment);
        fragmentList.add(selfServiceFragment);

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
        pager.setAdapter(adapter);
        // With three pages and a limit of 2, every page is within range of every other, so all
        // three fragments stay alive offscreen.
        pager.setOffscreenPageLimit(2);
    }

    /**
     * Returns the search box's text, trimmed, at the moment of the call.
     */
    public String getKeyword() {
        return etSearch.getText().toString().trim();
    }

    public void initView() {

        titleBarView.setWhiteTheme();
        titleBarView.setText("搜索");
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled, and it is consumed by returning true; any
                // other action returns false and keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MessageEvent msgEvent = new MessageEvent();
                    msgEvent.setMessage(DOSEARCH);
                    msgEvent.setContent(etSearch.getText().toString().trim());
                    EventBus.getDefault().post(msgEvent);
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        etSearch.setFocusable(true);
        etSearch.requestFocus();
        // After a 1000 ms delay the soft keyboard is requested for the search box; the TimerTask
        // runs on the Timer's own thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etSearch, 0);
            }

        }, 1000);
    }

    @Event(R.id.btnsearch)
    private void dosearch(View view) {
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessage(DOSEARCH);
        msgEvent.setContent(etSearch.getText().toString().trim());
        // Same event as the keyboard search path, so either trigger reaches the same subscribers
        // with the same trimmed keyword.
        EventBus.getDefault().post(msgEvent);
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An inner, non-static class, so getCount and getPageTitle can read the activity's tabTitles.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // If the titles and fragments differ in count, this returns 0, so the pager shows
            // nothing instead of indexing past tabTitles.
            return tabTitles.length == mFragments.size() ? mFragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexed directly by pager position; getCount keeps every position below
            // tabTitles.length.
            return tabTitles[position];
        }

    }

}
