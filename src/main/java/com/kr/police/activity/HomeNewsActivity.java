/*
 * Shows news for one channel as swipeable pages. It takes a channel id from the launching intent
 * and posts it to the server. The reply carries a channel list and one article list. The article
 * list is parsed into beans and becomes one NewsListFragment page per channel. Each fragment gets
 * the same first article list and channel id. Pages are built only after that reply arrives. The
 * adapter hides fragments instead of removing them when they leave the pager.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.bean.ArticleInfo;
import com.kr.police.bean.ChannelInfo;
import com.kr.police.fragment.NewsListFragment;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewsActivity extends AppCompatActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * These stay null until a successful reply. initFragments reads them.
     */
    private List<ChannelInfo> channelInfoList;
    private List<ArticleInfo> firstArticleList;
    private List<Fragment> fragmentList;

    /**
     * Kept after onCreate so every page fragment receives the same id.
     */
    String channelId;

    public PoliceApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_news);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        TitleBarView titleBarView = findViewById(R.id.news_titlebar);
        viewPager = findViewById(R.id.news_pager);
        tabLayout = findViewById(R.id.news_tablayout);

        // The launching intent must carry extras with a "channelId" string. Without extras,
        // getExtras() returns null and this line throws.
        channelId = getIntent().getExtras().getString("channelId");
        getChannelData(channelId);

        if (mApplication == null) {
            mApplication = (PoliceApplication) this.getApplication();
        }
        // The activity registers itself with the application object on every creation.
        mApplication.addActivity_(this);

        titleBarView.setText("警务资讯");
        titleBarView.setWhiteTheme();
    }

    // 获取频道列表及其首批文章
    private void getChannelData(String channelId){
        String url = GlobalSet.BASE_URL + "channel/getChannelInfo";

        // Nothing shows while this request runs. The pager stays empty until the reply arrives or
        // an error toast appears.
        OkHttpUtils
                .post()
                .url(url)
                .addParams("id", channelId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e instanceof SocketTimeoutException) {//判断超时异常
                            CommonFuncUtil.getToast(HomeNewsActivity.this, "连接超时");
                        } else {//其他异常
                            CommonFuncUtil.getToast(HomeNewsActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");

                            if (status == 0) {
                                // The JSON array is turned back into text and re-parsed by
                                // fastjson into beans. An empty array gives "[]", so the list
                                // becomes empty rather than staying null.
                                String channelJson = jsonObject.optJSONObject("data").optJSONArray("channelInfoList").toString();
                                if (!TextUtils.isEmpty(channelJson)) {
                                    channelInfoList = JSON.parseArray(channelJson, ChannelInfo.class);
                                }
                                String articleJson = jsonObject.optJSONObject("data").optJSONArray("articleInfoList").toString();
                                if (!TextUtils.isEmpty(articleJson)) {
                                    firstArticleList = JSON.parseArray(articleJson, ArticleInfo.class);
                                }
                                // Called only after both lists are parsed, because every fragment
                                // needs the article list.
                                initFragments();
                            } else {
                                CommonFuncUtil.handleError(HomeNewsActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed, and no pages are built.
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 初始化fragment
    private void initFragments(){
        fragmentList = new ArrayList<>();
        if (channelInfoList != null) {
            for (int i = 0; i < channelInfoList.size(); i++) {
                // The position i is passed along with the channel so each fragment knows its page
                // index.
                NewsListFragment fragment = NewsListFragment.newInstance(i, channelInfoList.get(i), firstArticleList, channelId);
                fragmentList.add(fragment);
            }
            // The adapter is set only when a channel list exists. A null list leaves the pager
            // without an adapter.
            viewPager.setAdapter(new MyPagerAdapter(this.getSupportFragmentManager(), channelInfoList, fragmentList));
        }
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private List<ChannelInfo> channelInfoList;
        private List<Fragment> mFragments;
        private FragmentManager mFragmentManager;

        public MyPagerAdapter(FragmentManager fm, List<ChannelInfo> channelInfoList, List<Fragment> fragments) {
            super(fm);
            this.channelInfoList = channelInfoList;
            this.mFragments = fragments;
            this.mFragmentManager = fm;

        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Both lists come from the same loop, so their sizes normally match. A mismatch yields
            // 0 pages instead of indexing past the shorter list.
            return channelInfoList.size() == mFragments.size() ? mFragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelInfoList.get(position).getChannelTitle();
        }


        /**
         * 首先调用instantiateItem()方法，会自动创建或获取缓存中的Fragment，并显示出来；
         * 创建过的Fragment就会被缓存到FragmentManager中，当再次需要Fragment的时候，
         * 会自动判断是否创建，避免Fragment的重复创建；
         */
        @Override
        public @NonNull
        Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // commitAllowingStateLoss lets this commit go through even after the activity's state
            // has been saved, at the cost of that change not being restored.
            mFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        /**
         * 不移除页面，只隐藏对应的Fragment
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // super.destroyItem is not called, so the fragment stays attached to the
            // FragmentManager and is only hidden. It is found by position in mFragments, not
            // through the passed object.
            Fragment fragment = mFragments.get(position);
            mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }
}
