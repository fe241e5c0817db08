/*
 * Shows a paged list of articles for the channel id passed in the launching Intent, with
 * pull-to-refresh, load-more paging and a tap that opens the article by id. onCreate injects the
 * views, builds the list in initView and requests page 1. The refresh and load-more listeners then
 * call getArticleList again, sharing the page field and the isRefresh flag with its callbacks. On
 * success a refresh replaces the adapter data, a load-more appends it, and the footer is ended
 * once the server's page index reaches its page count. NewsAdappter picks one of three row layouts
 * from each item's type, and setArtivleType styles the tag label in each layout.
 */
package com.kr.police.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.ArticleInfo;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.view.CustomDecoration;
import com.kr.police.widget.TitleBarView;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 通缉资料
 */

@ContentView(R.layout.activity_wanted_list)
public class WantedListActivity extends BaseActivity{
    /**
     * These three view fields are set by x.view().inject in onCreate and stay null until that call
     * runs.
     */
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.recylerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshlayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page last requested: 1 after create or refresh, raised by one for each load-more request,
     * and stepped back by one when a load-more fails so the retry asks for the same page again.
     */
    int page = 1;
    NewsAdappter newsAdappter;
    /**
     * Channel id read from the Intent extras; every request sends it as channelId.
     */
    int id;
    /**
     * The adapter is built over this list; later rows arrive through addData and setNewData on the
     * adapter.
     */
    private List<ArticleInfo> articleInfoList = new ArrayList<>();

    /**
     * True from a pull-to-refresh until its response or error is handled; it makes the response
     * replace the rows instead of appending them, and it keeps page from being stepped back on
     * failure.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The launching Intent must carry extras holding an int under "id"; getInt yields 0 if
        // that key is absent.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id");
        // initView must run after injection because it uses the injected views; the first request
        // then loads page 1.
        initView();
        getArticleList(id, page);
    }


    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("通缉协查");

        //解析适配ui显示
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new CustomDecoration(this, LinearLayoutManager.VERTICAL,
                R.drawable.sp_diliver, CommonFuncUtil.dip2px(this, 0)));

        newsAdappter = new NewsAdappter(articleInfoList);
        // The adapter shows this view in place of rows while its data is empty; MATCH_PARENT lets
        // it fill the list area.
        View view = getLayoutInflater().inflate(R.layout.view_no_data, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        newsAdappter.setEmptyView(view);
        recyclerView.setAdapter(newsAdappter);
        newsAdappter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The tapped row's article id is passed on under the same "id" key this screen
                // reads from its own extras.
                bundle.putInt("id", newsAdappter.getData().get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(WantedListActivity.this, ArticleInfoActivity.class, bundle, false);
            }
        });
        newsAdappter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request; if the request fails, the callbacks set
                // it back to pageIndex - 1.
                page += 1;
                getArticleList(id, page);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, and with isRefresh set the response
                // replaces every row.
                page = 1;
                isRefresh = true;
                getArticleList(id, page);
            }
        });


    }

    /**
     * 新闻资讯
     */
    private void getArticleList(final int channelId, int pageIndex) {
        // Posts channelId and pageIndex as form strings; the callbacks below run when the request
        // ends.
        String url = GlobalSet.BASE_URL + "channel/getArticleInfoList";
        OkHttpUtils.post()
                .url(url)
                .addParams("channelId", channelId + "")
                .addParams("pageIndex", pageIndex + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Marks the load-more footer as failed so it can be tapped to retry the
                        // same page; a failed pull leaves the rows shown.
                        if (!isRefresh) {
                            // Only a load-more failure rolls the page back. For example, a failed
                            // request for page 3 sets page to 2, so the next load-more asks for 3
                            // again.
                            page = pageIndex - 1;
                        }
                        // The flag and spinner are reset on every outcome, so the next request
                        // counts as a load-more unless a new pull starts.
                        isRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        newsAdappter.loadMoreFail();
                        // A timeout gets its own toast; every other exception shows a generic
                        // network failure message.
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(WantedListActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(WantedListActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Status 0 is the success branch; any other status goes to the else
                            // branch below.
                            int status = json.getInt("status");
                            if (status == 0) {
                                // Reads data.articleInfoList and parses it with fastjson into
                                // ArticleInfo beans.
                                String articleInfoListStr = json.optJSONObject("data").optJSONArray("articleInfoList").toString();
                                if (!TextUtils.isEmpty(articleInfoListStr)) {
                                    List<ArticleInfo> data = JSON.parseArray(articleInfoListStr, ArticleInfo.class);
                                    // Replacing on refresh drops earlier pages; appending on
                                    // load-more keeps them in the order they arrived.
                                    if (isRefresh) {
                                        newsAdappter.setNewData(data);
                                    } else {
                                        newsAdappter.addData(data);
                                    }
                                }
                                isRefresh = false;
                                swipeRefreshLayout.setRefreshing(false);
                                // loadMoreComplete lets the footer request the next page;
                                // loadMoreEnd below overrides it when no page is left.
                                newsAdappter.loadMoreComplete();
                                // This local page shadows the field, so the server's page index is
                                // only compared here and never written back to the field.
                                int page = json.optJSONObject("data").optInt("pageIndex");
                                int totalPage = json.optJSONObject("data").optInt("pageCount");
                                // Paging ends when the returned index reaches the count. For
                                // example, pageIndex 3 with pageCount 3 stops further load-more
                                // calls; a missing field reads as 0 through optInt.
                                if (page >= totalPage) {
                                    newsAdappter.loadMoreEnd();
                                }
                            } else {
                                // Same rollback as in onError; handleError is then given the whole
                                // reply for the non-zero status.
                                if (!isRefresh) {
                                    page = pageIndex - 1;
                                }
                                isRefresh = false;
                                swipeRefreshLayout.setRefreshing(false);
                                newsAdappter.loadMoreFail();
                                CommonFuncUtil.handleError(WantedListActivity.this, json);
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged here; refresh and
                            // footer state are not changed in this branch.
                            e.printStackTrace();
                        }
                    }

                });

    }


    /**
     * Styles the tag label for three known tag texts, each with its own background and text color,
     * and hides it for any other text; type must not be null, since equals is called on it.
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

    /**
     * Row view types come from each ArticleInfo's item type: 1 uses item_news_type3 with no image,
     * 2 uses item_news_type1 with three images, and 3 uses item_news_type2 with one image.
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
            // Any other view type binds nothing, through the default branch.
            switch (helper.getItemViewType()) {
                case 1:
                    // Concatenating with an empty string turns a null title into the text "null".
                    helper.setText(R.id.item_news_type3_title, "" + item.getTitle())
                            .setText(R.id.item_news_type3_time, item.getTime());
                    TextView type1 = helper.getView(R.id.item_news_type3_type);
                    setArtivleType(item.getType(), type1);
                    break;
                case 2:
                    helper.setText(R.id.item_news_type1_title, "" + item.getTitle());
                    helper.setText(R.id.item_news_type1_time, "" + item.getTime());
                    TextView type2 = helper.getView(R.id.item_news_type1_type);
                    setArtivleType(item.getType(), type2);
                    // Type 2 items must carry at least three image entries, since indexes 0 to 2
                    // are read.
                    String pic1 = item.getImageList().get(0);
                    // A path containing "http" is loaded as it is; any other is appended to
                    // BASE_IMG_URL, so "a.jpg" becomes BASE_IMG_URL + "a.jpg". img_loading stands
                    // in while loading and on error.
                    Picasso.get().load(pic1.contains("http") ? item.getImageList().get(0) : GlobalSet.BASE_IMG_URL + item.getImageList().get(0))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into((ImageView) helper.getView(R.id.item_news_type1_img1));
                    String pic2 = item.getImageList().get(1);
                    Picasso.get().load(pic2.contains("http") ? item.getImageList().get(1) : GlobalSet.BASE_IMG_URL + item.getImageList().get(1))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into((ImageView) helper.getView(R.id.item_news_type1_img2));
                    String pic3 = item.getImageList().get(2);
                    Picasso.get().load(pic3.contains("http") ? item.getImageList().get(2) : GlobalSet.BASE_IMG_URL + item.getImageList().get(2))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into((ImageView) helper.getView(R.id.item_news_type1_img3));
                    break;
                case 3:
                    helper.setText(R.id.item_news_type2_title, "" + item.getTitle());
                    helper.setText(R.id.item_news_type2_time, "" + item.getTime());
                    TextView type3 = helper.getView(R.id.item_news_type2_type);
                    setArtivleType(item.getType(), type3);
                    // Type 3 items need at least one image entry; the same "http" check picks the
                    // full URL.
                    String pic = item.getImageList().get(0);
                    Picasso.get()
                            .load(pic.contains("http") ? item.getImageList().get(0) : GlobalSet.BASE_IMG_URL + item.getImageList().get(0))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)//防止闪动
                            .into((ImageView) helper.getView(R.id.item_news_type2iv));
                    break;
                default:
                    break;
            }
        }
    }

}
