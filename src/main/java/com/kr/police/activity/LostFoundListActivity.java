/*
 * Shows a paged, pull-to-refresh list of articles for one channel, whose id arrives as the "id"
 * extra, and opens ArticleInfoActivity for a tapped article. getArticleList posts the channel and
 * page number. The load-more listener, the refresh listener and both reply callbacks share page,
 * isRefresh and the adapter's load-more state. A refresh resets page to 1 and replaces the rows,
 * load-more raises page and appends, and a failure rolls page back unless it was a refresh. Rows
 * use one of three layouts by item type, with a colored tag for three known article types.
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

@ContentView(R.layout.activity_lostfound_list)
public class LostFoundListActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.recylerview)
    private RecyclerView recyclerView;

    @ViewInject(R.id.refreshlayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    NewsAdappter newsAdappter;

    /**
     * page holds the last page requested: it is raised before a load-more request and lowered
     * again if that request fails, so it stays in step with the rows shown.
     */
    int page = 1;//默认请求第一页数据
    /**
     * Channel id read once in onCreate and reused by every later request, including refreshes.
     */
    int cid;

    private List<ArticleInfo> articleInfoList = new ArrayList<>();

    /**
     * When true, the next successful response replaces the list instead of appending. It is
     * cleared after every response.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // getExtras must be non-null here; getInt returns 0 when "id" is missing, and that 0 is
        // then sent as the channel.
        cid = getIntent().getExtras().getInt("id");
        initView();
        // The first load goes out with isRefresh false, so its rows are appended to the empty list
        // the same way a load-more page is.
        getArticleList(cid, page);
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("启事招领");
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
        verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(verticalLayoutManager);
        recyclerView.addItemDecoration(new CustomDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.sp_diliver, CommonFuncUtil.dip2px(this, 0.0f)));

        //添加adapter 设置空数据布局
        newsAdappter = new NewsAdappter(articleInfoList);
        // The adapter shows this view whenever its data list is empty, including before the first
        // reply arrives.
        View emptyView = getLayoutInflater().inflate(R.layout.view_no_data, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        newsAdappter.setEmptyView(emptyView);
        recyclerView.setAdapter(newsAdappter);

        //item点击监听
        newsAdappter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //跳转到详情页面
                Bundle bundle = new Bundle();
                // Reading the id from the adapter's current data keeps position matched to the
                // rows actually displayed, also after a refresh has swapped the list.
                bundle.putInt("id", newsAdappter.getData().get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(LostFoundListActivity.this, ArticleInfoActivity.class, bundle, false);
            }
        });

        //加载更多监听
        newsAdappter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // getArticleList takes the page as a parameter that shadows this field, so the
                // raised value must be passed explicitly; a failure lowers it again.
                page += 1;
                getArticleList(cid, page);
            }
        });
        //下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //重新请求第一页数据
                page = 1;
                // Setting isRefresh before the request makes its reply replace the rows rather
                // than append them.
                isRefresh = true;
                getArticleList(cid, page);
            }
        });
    }

    private void getArticleList(int channelId, int page) {
        String url = GlobalSet.BASE_URL + "channel/getArticleInfoList";
        // Here page is the parameter, not the field; the callbacks capture it, so a failed request
        // for page 3 sets the field back to 2 whatever the field holds by then.
        OkHttpUtils.post().url(url)
                .addParams("channelId", channelId + "")
                .addParams("pageIndex", page + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Putting load-more into its failed state lets the user tap to retry the same
                // page; a failed pull leaves the rows shown.
                if (!isRefresh) {
                    LostFoundListActivity.this.page = page - 1;
                }
                // isRefresh is cleared on every outcome so the next load-more appends.
                isRefresh = false;
                swipeRefreshLayout.setRefreshing(false);
                newsAdappter.loadMoreFail();
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(LostFoundListActivity.this, "连接超时");
                } else {
                    CommonFuncUtil.getToast(LostFoundListActivity.this, "网络连接失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        // The article array is turned back into a JSON string so fastjson can map
                        // it onto ArticleInfo objects.
                        String resultJson = jsonObject.optJSONObject("data").optJSONArray("articleInfoList").toString();
                        if (!TextUtils.isEmpty(resultJson)) {
                            List<ArticleInfo> articleInfos = JSON.parseArray(resultJson, ArticleInfo.class);
                            // A refresh replaces all rows with this page; otherwise the page is
                            // appended after the rows already shown.
                            if (isRefresh) {
                                newsAdappter.setNewData(articleInfos);
                            } else {
                                newsAdappter.addData(articleInfos);
                            }
                        }
                        isRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        // loadMoreComplete comes before the end check so that a last page can then
                        // switch the footer to its no-more state.
                        newsAdappter.loadMoreComplete();
                        // Paging stops once the server's pageIndex reaches pageCount: pageIndex 3
                        // with pageCount 3 ends it. If both are missing, optInt gives 0 for each,
                        // 0 >= 0 holds, and the list ends after one page.
                        if (jsonObject.optJSONObject("data").optInt("pageIndex") >= jsonObject.optJSONObject("data").optInt("pageCount")) {
                            newsAdappter.loadMoreEnd();
                        }
                    } else {
                        // A non-zero status is treated like a transport error: page is rolled back
                        // unless refreshing, the flags are cleared and load-more is marked failed
                        // before the server's error is shown.
                        if (!isRefresh) {
                            LostFoundListActivity.this.page = page - 1;
                        }
                        isRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        newsAdappter.loadMoreFail();
                        CommonFuncUtil.handleError(LostFoundListActivity.this, jsonObject);
                    }
                } catch (JSONException e) {
                    // On a JSONException nothing else runs, so isRefresh, the spinner and the
                    // footer keep the state they had before the reply.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers three layouts keyed by the item type each ArticleInfo reports, and convert binds
     * each row by the view type of its holder.
     */
    public class NewsAdappter extends BaseMultiItemQuickAdapter<ArticleInfo, BaseViewHolder> {

        public NewsAdappter(List<ArticleInfo> data) {
            super(data);
            //无图 多张图片 单张图片
            addItemType(1, R.layout.item_news_type3);
            addItemType(2, R.layout.item_news_type1);
            addItemType(3, R.layout.item_news_type2);
        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleInfo item) {
            // Each branch touches only the view ids of its own layout, because a type's inflated
            // layout holds only that type's views.
            switch (helper.getItemViewType()) {
                case 1://无图
                    helper.setText(R.id.item_news_type3_title, item.getTitle() + "")
                            .setText(R.id.item_news_type3_time, item.getTime());
                    setArtivleType(item.getType(), helper.getView(R.id.item_news_type3_type));
                    break;
                case 2://多图
                    helper.setText(R.id.item_news_type1_title, item.getTitle() + "");
                    helper.setText(R.id.item_news_type1_time, item.getTime() + "");
                    // setArtivleType sets the visibility itself, so this hide is replaced by its
                    // result.
                    helper.getView(R.id.item_news_type1_type).setVisibility(View.GONE);
                    setArtivleType(item.getType(), helper.getView(R.id.item_news_type1_type));
                    // Type 2 reads indices 0, 1 and 2, so its image list needs at least three
                    // entries. A path containing "http" is loaded as is; any other is appended to
                    // BASE_IMG_URL.
                    Picasso.get()
                            .load(item.getImageList().get(0).contains("http") ? item.getImageList().get(0) : GlobalSet.BASE_IMG_URL + item.getImageList().get(0))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into(((ImageView) helper.getView(R.id.item_news_type1_img1)));
                    Picasso.get()
                            .load(item.getImageList().get(1).contains("http") ? item.getImageList().get(1) : GlobalSet.BASE_IMG_URL + item.getImageList().get(1))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into(((ImageView) helper.getView(R.id.item_news_type1_img2)));

                    Picasso.get()
                            .load(item.getImageList().get(2).contains("http") ? item.getImageList().get(2) : GlobalSet.BASE_IMG_URL + item.getImageList().get(2))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into(((ImageView) helper.getView(R.id.item_news_type1_img3)));
                    break;
                case 3://单张图片
                    helper.setText(R.id.item_news_type2_title, item.getTitle() + "");
                    helper.setText(R.id.item_news_type2_time, item.getTime() + "");
                    setArtivleType(item.getType(), helper.getView(R.id.item_news_type2_type));
                    ((ImageView) helper.getView(R.id.item_news_type2iv)).setScaleType(ImageView.ScaleType.FIT_XY);
                    Picasso.get()
                            .load(item.getImageList().get(0).contains("http") ? item.getImageList().get(0) : GlobalSet.BASE_IMG_URL + item.getImageList().get(0))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into(((ImageView) helper.getView(R.id.item_news_type2iv)));
                    break;
            }
        }
    }


    /**
     * Maps each of the three known tag strings to its label, background and text color; any other
     * value, including an empty string, hides the tag. type must not be null, since equals is
     * called on it.
     */
    private void setArtivleType(String type, TextView tvtype) {
        tvtype.setVisibility(View.VISIBLE);
        if (type.equals("热门")) {
            tvtype.setText(type);
            tvtype.setBackgroundResource(R.drawable.sp_orange_shape);
            tvtype.setTextColor(Color.parseColor("#F56521"));
        } else if (type.equals("置顶")) {
            tvtype.setText(type);
            tvtype.setBackgroundResource(R.drawable.sp_blue_shape);
            tvtype.setTextColor(Color.parseColor("#1682E2"));
        } else if (type.equals("推荐")) {
            tvtype.setText(type);
            tvtype.setBackgroundResource(R.drawable.sp_green_shape);
            tvtype.setTextColor(Color.parseColor("#47C265"));
        } else {
            tvtype.setVisibility(View.GONE);
        }
    }
}
