/*
 * Shows one channel's articles in a paged, pull-to-refresh list and opens the article screen when
 * a row is tapped. newInstance stores a tab key, the channel, a preloaded first page and an id
 * string as arguments. initData reads them back each time the tab becomes visible; tabs whose key
 * is not 0 then fetch page 1 once through getArticleList. Pull-to-refresh and load-more both call
 * getArticleList, whose callbacks share page and isRefresh with those handlers: isRefresh chooses
 * between replacing and appending rows, and page is set back when a load-more fails. NewsAdappter
 * binds each row into one of three layouts by view type, with setArtivleType styling the label
 * badge.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.activity.ArticleInfoActivity;
import com.kr.police.activity.BaseFragment;
import com.kr.police.bean.ArticleInfo;
import com.kr.police.bean.ChannelInfo;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_news_list)
public class NewsListFragment extends BaseFragment {

    /**
     * Backing list handed to the adapter in onActivityCreated. For key 0, initData points this
     * field at the preloaded page, so the adapter sees that page only if initData ran before the
     * adapter was built.
     */
    private List<ArticleInfo> articleInfoList = new ArrayList<ArticleInfo>();
    NewsAdappter newsAdappter;
    @ViewInject(R.id.fragment_recyclerview)
    RecyclerView recyclerView;
    @ViewInject(R.id.swip_refresh)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last page asked for. Load-more raises it before sending, and a failed non-refresh request
     * sets it to one below the page it asked for: a failed request for page 3 leaves 2, so the
     * next load-more asks for 3 again.
     */
    private int page = 1;
    /**
     * Makes the first load happen once per instance. For key 0, initData sets it when taking the
     * preloaded list; for other keys, setUserVisibleHint sets it before the page-1 request.
     */
    private boolean isLoaded = false;
    /**
     * True only while a pull-to-refresh request is in flight. Both callbacks read it to pick
     * setNewData over addData and to skip the page rollback, then clear it.
     */
    private boolean isRefresh = false;
    /**
     * Tab position from the "key" argument; 0 marks the tab whose first page comes from the
     * arguments instead of a request.
     */
    private int curIndex = 0;
    private ChannelInfo channelInfo;
    /**
     * The "channelId" argument string, sent as the "id" parameter. It is separate from
     * channelInfo's id, which is sent as "channelId".
     */
    private String channelId;

    /**
     * The list is cast to Serializable, so the caller must pass a serializable List such as
     * ArrayList; any other list throws ClassCastException here.
     */
    public static NewsListFragment newInstance(int key, ChannelInfo channelInfo, List<ArticleInfo> articleInfoList, String channelId) {
        Bundle args = new Bundle();
        args.putInt("key", key);
        args.putSerializable("channelInfo", channelInfo);
        args.putSerializable("firstArticleList", (Serializable) articleInfoList);
        args.putString("channelId", channelId);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the root view that xUtils inflated from the @ContentView layout, after binding
        // the @ViewInject fields.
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
        // and nothing in this class makes it visible.
        View view = getLayoutInflater().inflate(R.layout.view_no_data, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(View.GONE);
        newsAdappter.setEmptyView(view);
        recyclerView.setAdapter(newsAdappter);

        newsAdappter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Takes the id from the adapter's own data at the tapped position and passes it
                // under "id" to ArticleInfoActivity.
                bundle.putInt("id", newsAdappter.getData().get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(getActivity(), ArticleInfoActivity.class, bundle, false);
            }
        });

        newsAdappter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the next page of the same channel. isRefresh is false here, so the
                // results are appended; a failure lowers the page again.
                page++;
                getArticleList(channelInfo.getChannelId(), page);
            }
        });

        //刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes back to page 1, and sets isRefresh before sending so the response replaces
                // the rows instead of appending to them.
                page = 1;
                isRefresh = true;
                getArticleList(channelInfo.getChannelId(), page);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every visibility change. initData re-reads the arguments each time the tab is
        // shown, but the network load runs at most once because of isLoaded.
        if (isVisibleToUser) {
            initData();

            // Key 0 stops here because initData already marked it loaded with the preloaded list.
            if (curIndex == 0) {
                return;
            }
            if (!isLoaded) {
                isLoaded = true;
                getArticleList(channelInfo.getChannelId(), 1);
                // The request already used the literal 1, so setting page after the call only
                // syncs the counter for later load-more calls.
                page = 1;
            }

        }
    }

    /**
     * Depends on the arguments set by newInstance; without them getArguments() returns null and
     * the first read throws.
     */
    private void initData() {
        curIndex = getArguments().getInt("key");
        if (curIndex == 0) {
            if (!isLoaded) {
                isLoaded = true;
                // Unchecked cast of whatever list newInstance stored; it is read only on the first
                // visible call for key 0.
                articleInfoList = (List<ArticleInfo>) getArguments().getSerializable("firstArticleList");
            }
        }
        channelInfo = (ChannelInfo) getArguments().getSerializable("channelInfo");
        channelId = getArguments().getString("channelId");
    }

    /**
     * Picks a layout per row from the item's view type: type 1 uses item_news_type3 (text and
     * badge only), type 2 uses item_news_type1 (three images), and type 3 uses item_news_type2
     * (one image).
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
                    // Type 2 reads indexes 0 to 2, so its image list must hold at least three
                    // entries or get throws IndexOutOfBoundsException.
                    String imgUrl1 = item.getImageList().get(0);
                    String imgUrl2 = item.getImageList().get(1);
                    String imgUrl3 = item.getImageList().get(2);
                    // A path containing "http" anywhere is loaded as is; any other path is
                    // prefixed with BASE_IMG_URL, so "/a.jpg" becomes BASE_IMG_URL + "/a.jpg". The
                    // same loading drawable serves as placeholder and error image.
                    Picasso.get().load(imgUrl1.contains("http") ? imgUrl1 : GlobalSet.BASE_IMG_URL + imgUrl1).error(R.drawable.img_loading).placeholder(R.drawable.img_loading).into((ImageView) helper.getView(R.id.item_news_type1_img1));
                    Picasso.get().load(imgUrl2.contains("http") ? imgUrl2 : GlobalSet.BASE_IMG_URL + imgUrl2).error(R.drawable.img_loading).placeholder(R.drawable.img_loading).into((ImageView) helper.getView(R.id.item_news_type1_img2));
                    Picasso.get().load(imgUrl3.contains("http") ? imgUrl3 : GlobalSet.BASE_IMG_URL + imgUrl3).error(R.drawable.img_loading).placeholder(R.drawable.img_loading).into((ImageView) helper.getView(R.id.item_news_type1_img3));
                    break;
                case 3:
                    helper.setText(R.id.item_news_type2_title, item.getTitle() + "");
                    helper.setText(R.id.item_news_type2_time, item.getTime() + "");
                    TextView tv2 = helper.getView(R.id.item_news_type2_type);
                    setArtivleType(item.getType(), tv2);
                    String imgUrl = item.getImageList().get(0);
                    Picasso.get().load(imgUrl.contains("http") ? imgUrl : GlobalSet.BASE_IMG_URL + imgUrl).error(R.drawable.img_loading).placeholder(R.drawable.img_loading).into((ImageView) helper.getView(R.id.item_news_type2iv));
                    break;
            }
        }
    }

    /**
     * The int parameter (channelInfo's id) is sent as "channelId" and the field this.channelId as
     * "id". The callbacks capture the page parameter, so the rollback uses the page this request
     * asked for, not the field's current value.
     */
    private void getArticleList(int channelId, int page) {
        String url = GlobalSet.BASE_URL + "channel/getArticleInfoList";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("id", "" + this.channelId)
                .addParams("channelId", "" + channelId)
                .addParams("pageIndex", "" + page)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Puts load-more into its failed state so the same page can be retried; a
                        // failed pull leaves the rows shown. A timeout gets its own message.
                        if (!isRefresh) {
                            NewsListFragment.this.page = page - 1;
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
                                // The array is turned back into text for fastjson. An empty array
                                // gives "[]", which passes the emptiness check and parses to an
                                // empty list.
                                String dataListJson = object.optJSONObject("data").optJSONArray("articleInfoList").toString();
                                if (!TextUtils.isEmpty(dataListJson)) {
                                    List<ArticleInfo> dataList = JSON.parseArray(dataListJson, ArticleInfo.class);
                                    // isRefresh chooses replace over append. It is cleared below
                                    // whatever the list holds, and on a failure.
                                    if (isRefresh) {
                                        newsAdappter.setNewData(dataList);
                                    } else {
                                        newsAdappter.addData(dataList);
                                    }
                                }
                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                newsAdappter.loadMoreComplete();
                                // Stops load-more once the server's pageIndex reaches pageCount;
                                // pageIndex 3 with pageCount 3 ends it. optInt gives 0 for absent
                                // keys, so a response with neither key also ends it.
                                if (object.optJSONObject("data").optInt("pageIndex") >= object.optJSONObject("data").optInt("pageCount")) {
                                    newsAdappter.loadMoreEnd();
                                }
                            } else {
                                // A non-zero status gets the same page rollback and load-more
                                // failure state as onError, then the response object goes to
                                // handleError.
                                if (!isRefresh) {
                                    NewsListFragment.this.page = page - 1;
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
     * Only three label values get a badge, each with its own background shape and text colour; any
     * other value hides the view. The type must not be null, since equals is called on it.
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
