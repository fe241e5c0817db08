/*
 * Sets up a light status bar and a title, registers the activity with the application object, and
 * pages between two InvestigateListFragment tabs. The adapter creates each tab's fragment from its
 * position, and both the tab labels and the tab count come from items, so adding a label adds a
 * tab.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.fragment.InvestigateListFragment;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.TitleBarView;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 征集调查: the public questionnaires, open ones in the first tab and those whose results are
 * published in the second.
 */
@ContentView(R.layout.activity_investigate)
public class InvestigateActivity extends AppCompatActivity {
    /** Position i is the list fragment's index. */
    private String[] items = {"征集调查", "反馈结果"};
    /**
     * Taken from getApplication() in onCreate when not already set.
     */
    public PoliceApplication mApplication;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        if (mApplication == null) {
            mApplication = (PoliceApplication) getApplication();
        }
        // Registers this screen with the application object, as the study screens also do.
        mApplication.addActivity_(this);
        TitleBarView titleBarView = findViewById(R.id.titlebar);
        titleBarView.setText("征集调查");
        titleBarView.setWhiteTheme();
        ViewPager viewPager = findViewById(R.id.news_pager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
    }

    /**
     * FragmentPagerAdapter keeps the fragments it has created in the fragment manager, so getItem
     * is only asked for a position whose fragment does not exist yet.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return InvestigateListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Two pages, one per label in items.
            return items.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items[position];
        }
    }
}
