/*
 * Shows keyword search results in a paged, pull-to-refresh list and opens the article screen when
 * a row is tapped. A search arrives as an EventBus MessageEvent whose message is "doSearch"; it is
 * received only while the fragment is started. The handler stores the keyword in hisSearch and
 * calls initData for page 1 in refresh mode. Pull-to-refresh and load-more reuse hisSearch, so
 * they repeat the last search. initData's callbacks share pageIndex and isRefresh with those
 * handlers, and they also show or hide a separate emptyview based on the page just received.
 */
package com.kr.police.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.activity.ArticleInfoActivity;
import com.kr.police.activity.BaseFragment;
import com.kr.police.bean.ArticleInfo;
import com.kr.police.bean.MessageEvent;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search_news)
public class SearchNewsFragment extends BaseFragment {


    List<ArticleInfo> articleInfoList = new ArrayList<ArticleInfo>();
    NewsAdappter newsAdappter;
    @ViewInject(R.id.recylerview)
    RecyclerView recyclerView;
    @ViewInject(R.id.swip_refresh)
    SwipeRefreshLayout refreshLayout;
    /**
     * Empty-state view from the fragment's own layout. The response handler toggles it directly;
     * it is separate from the adapter's empty view.
     */
    @ViewInject(R.id.emptyview)
    private View emptyview;
    /**
     * Last page asked for. Load-more raises it before sending, and a failed non-refresh request
     * sets it back to one below the page it asked for.
     */
    private int pageIndex = 1;
    private boolean isLoaded = false;
    /**
     * True only while a refresh or a new search is in flight; it selects setNewData over addData
     * and skips the page rollback, and both callbacks clear it.
     */
    private boolean isRefresh = false;

    /**
     * Keyword sent by refresh and load-more. Each "doSearch" event replaces it, and until the
     * first event it holds this initial literal.
     */
    String hisSearch = "adjhajdajkjskjfkwsdfwdfwf";

    /**
     * Takes no arguments; the search keyword arrives later through EventBus.
     */
    public static SearchNewsFragment newInstance() {
        Bundle args = new Bundle();
        SearchNewsFragment fragment = new SearchNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        newsAdappter = new NewsAdappter(articleInfoList);

        // Inflated without a parent, so MATCH_PARENT params are set explicitly. It starts GONE,
        // and nothing here makes it visible; emptyview carries the empty state instead.
        View view = getLayoutInflater().inflate(R.layout.view_no_data, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(View.GONE);
        newsAdappter.setEmptyView(view);
        recyclerView.setAdapter(newsAdappter);

        newsAdappter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Passes the id of the tapped row from the adapter's current data to
                // ArticleInfoActivity under "id".
                bundle.putInt("id", newsAdappter.getData().get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(getActivity(), ArticleInfoActivity.class, bundle, false);
            }
        });

        newsAdappter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the next page for the same keyword. isRefresh stays false, so the
                // results append; a failure lowers the page again.
                pageIndex++;
                initData(pageIndex, hisSearch);
            }
        });

        //刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts at page 1 with the stored keyword, setting isRefresh first so the rows
                // are replaced.
                pageIndex = 1;
                isRefresh = true;
                initData(pageIndex, hisSearch);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a search posted while the fragment is
        // stopped does not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * MAIN delivery runs the handler on the UI thread, the same thread as the refresh and
     * load-more listeners that share pageIndex and isRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {

        // getMessage must not be null, since equals is called on it; any message other than
        // "doSearch" is ignored.
        if (messageEvent.getMessage().equals("doSearch")) {
            pageIndex = 1;
            isRefresh = true;
            hisSearch = messageEvent.getContent();
            initData(pageIndex, hisSearch);
        }

    }


    /**
     * Posts the keyword and page. The callbacks capture the pageIndex parameter, so a rollback
     * uses the page this request asked for.
     */
    public void initData(int pageIndex, String keywords) {
        String url = GlobalSet.BASE_URL + "search/searchNewsByKeywords";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("keywords", keywords)
                .addParams("pageIndex", "" + pageIndex)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Puts load-more into its failed state so the same page can be retried; a
                        // failed pull leaves the rows shown. A timeout gets its own message.
                        if (!isRefresh) {
                            // Only a load-more failure is undone; a failed refresh keeps pageIndex
                            // at 1.
                            SearchNewsFragment.this.pageIndex = pageIndex - 1;
                        }
                        isRefresh = false;
                        refreshLayout.setRefreshing(false);
                        newsAdappter.loadMoreFail();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(getActivity(), "连接超时");
                        } else {
                            CommonFuncUtil.getToast(getActivity(), "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 0) {
                                // The search response carries its rows under "dataList". An empty
                                // array becomes "[]", which passes the emptiness check below and
                                // parses to an empty list.
                                String dataListJson = object.optJSONObject("data").optJSONArray("dataList").toString();
                                if (!TextUtils.isEmpty(dataListJson)) {
                                    List<ArticleInfo> dataList = JSON.parseArray(dataListJson, ArticleInfo.class);
                                    if (isRefresh) {
                                        newsAdappter.setNewData(dataList);
                                    } else {
                                        newsAdappter.addData(dataList);
                                    }

                                    // Visibility follows the size of the page just received, not
                                    // the total number of rows shown.
                                    if (dataList.size() == 0) {
                                        emptyview.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyview.setVisibility(View.GONE);
                                    }

                                } else {
                                    // Reached only if the array text is empty.
                                    emptyview.setVisibility(View.VISIBLE);
                                }
                                isRefresh = false;

                                refreshLayout.setRefreshing(false);
                                newsAdappter.loadMoreComplete();
                                // Ends load-more once pageIndex reaches pageCount; when both keys
                                // are absent, optInt yields 0 for each, which also ends it.
                                if (object.optJSONObject("data").optInt("pageIndex") >= object.optJSONObject("data").optInt("pageCount")) {
                                    newsAdappter.loadMoreEnd();
                                }
                            } else {
                                // A non-zero status gets the same rollback and failure state as
                                // onError, then the object goes to handleError.
                                if (!isRefresh) {
                                    SearchNewsFragment.this.pageIndex = pageIndex - 1;
                                }
                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                newsAdappter.loadMoreFail();
                                CommonFuncUtil.handleError(getActivity(), object);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Maps view types to layouts the same way: 1 to item_news_type3, 2 to item_news_type1, 3 to
     * item_news_type2. Images are bound with xUtils using PoliceApplication.imageOptions.
     */
    public class NewsAdappter extends BaseMultiItemQuickAdapter<ArticleInfo, BaseViewHolder> {

        public NewsAdappter(List<ArticleInfo> data) {
            super(data);
            addItemType(1, R.layout.item_news_type3);
            addItemType(2, R.layout.item_news_type1);
            addItemType(3, R.layout.item_news_type2);
        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleInfo item) {
            switch (helper.getItemViewType()) {
                case 1:
                    helper.setText(R.id.item_news_type3_title, item.getTitle() + "").setText(R.id.item_news_type3_time, item.getTime());
                    TextView tv3 = helper.getView(R.id.item_news_type3_type);
                    setArtivleType(item.getType(), tv3);
                    break;
                case 2:
                    helper.setText(R.id.item_news_type1_title, item.getTitle() + "");
                    helper.setText(R.id.item_news_type1_time, item.getTime() + "");
                    TextView tv1 = helper.getView(R.id.item_news_type1_type);
                    setArtivleType(item.getType(), tv1);
                    // Every path is prefixed with BASE_IMG_URL, with no check for a full URL. Type
                    // 2 needs at least three image entries or get throws.
                    org.xutils.x.image().bind(helper.getView(R.id.item_news_type1_img1), GlobalSet.BASE_IMG_URL + item.getImageList().get(0), PoliceApplication.imageOptions);
                    org.xutils.x.image().bind(helper.getView(R.id.item_news_type1_img2), GlobalSet.BASE_IMG_URL + item.getImageList().get(1), PoliceApplication.imageOptions);
                    org.xutils.x.image().bind(helper.getView(R.id.item_news_type1_img3), GlobalSet.BASE_IMG_URL + item.getImageList().get(2), PoliceApplication.imageOptions);
                    break;
                case 3:
                    helper.setText(R.id.item_news_type2_title, item.getTitle() + "");
                    helper.setText(R.id.item_news_type2_time, item.getTime() + "");
                    TextView tv2 = helper.getView(R.id.item_news_type2_type);
                    setArtivleType(item.getType(), tv2);
                    org.xutils.x.image().bind(helper.getView(R.id.item_news_type2iv), GlobalSet.BASE_IMG_URL + item.getImageList().get(0), PoliceApplication.imageOptions);
                    break;
            }
        }
    }


    /**
     * Gives the three known label values their own background shape and text colour and hides the
     * badge for any other value; type must not be null.
     */
    private void setArtivleType(String type, TextView textView) {
        // recycled views may have been hidden for an earlier item
        textView.setVisibility(View.VISIBLE);
        if (type.equals("热门")) {
            textView.setText(type);
            textView.setBackgroundResource(R.drawable.sp_orange_shape);
            textView.setTextColor(Color.parseColor("#F56521"));
        } else if (type.equals("置顶")) {
            textView.setText(type);
            textView.setBackgroundResource(R.drawable.sp_blue_shape);
            textView.setTextColor(Color.parseColor("#1682E2"));
        } else if (type.equals("推荐")) {
            textView.setText(type);
            textView.setBackgroundResource(R.drawable.sp_green_shape);
            textView.setTextColor(Color.parseColor("#47C265"));
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
