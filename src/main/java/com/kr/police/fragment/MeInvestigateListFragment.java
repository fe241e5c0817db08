/*
 * Shows one paged list of questionnaires, fetched by POST and displayed through a
 * BaseQuickAdapter. The index passed to newInstance picks the list: 0 asks the server for status 0
 * and opens items in MeFeedBackActivity with index 0, while any other value asks for status 2 and
 * uses index 1. Three paths feed the same request method: the first load in initData, load-more,
 * and pull-to-refresh. They share page and isRefresh, so load-more advances page before asking,
 * refresh resets it to 1 and makes the reply replace the rows, and a failed next-page request
 * rolls page back so that page can be asked for again.
 */
package com.kr.police.fragment;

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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.activity.BaseFragment;
import com.kr.police.activity.MeFeedBackActivity;
import com.kr.police.bean.QuestionListBean;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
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
 * 调查研究
 */
@ContentView(R.layout.fragment_investigate_list)
public class MeInvestigateListFragment extends BaseFragment {


    //加载
    @ViewInject(R.id.loading_view)
    private TextView loadingView;

    /**
     * Pull-to-refresh container; its spinner is stopped in every error and status branch of the
     * request callback.
     */
    @ViewInject(R.id.swip_refresh)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.fragment_recyclerview)
    RecyclerView recyclerView;
    /**
     * Created in onActivityCreated; each request reply appends to or replaces its rows and drives
     * its load-more footer.
     */
    MyAdappter myAdapter;


    /**
     * Rows handed to the adapter when it is built; the reference is swapped for the new list on
     * refresh.
     */
    private List<QuestionListBean> questionListBeanList = new ArrayList<>();
    /**
     * Number of the last page requested; back to 1 after the first load or a refresh.
     */
    private int page = 1;
    /**
     * Makes initData send its request only once per fragment instance, even if onActivityCreated
     * runs again.
     */
    private boolean isLoaded = false;
    /**
     * Also keeps page from being rolled back when the refresh request fails.
     */
    private boolean isRefresh = false;

    /**
     * List selector read from the arguments: 0 means the first list, any other value the second.
     */
    private int curIndex = 0;


    /**
     * The argument index is stored under "key" and read back in initData.
     */
    public static MeInvestigateListFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("key", index);
        MeInvestigateListFragment fragment = new MeInvestigateListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each row uses the item_apply_prison layout, filled in by MyAdappter.convert.
        myAdapter = new MyAdappter(R.layout.item_apply_prison, questionListBeanList);

        // The adapter shows this in place of rows while its data is empty; it is sized to fill the
        // list.
        final View nodataView = getLayoutInflater().inflate(R.layout.view_no_data, null);
        nodataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        myAdapter.setEmptyView(nodataView);

        recyclerView.setAdapter(myAdapter);
        // Called only after the adapter exists and is attached, because the request callbacks
        // write rows and footer state into myAdapter.
        initData();
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item's id goes as a string, and the index extra is 0 for the first list and
                // 1 for the other, not the raw curIndex.
                if (curIndex == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", myAdapter.getData().get(position).getId() + "");
                    bundle.putInt("index", 0);
                    CommonFuncUtil.goNextActivityWithArgs(getActivity(), MeFeedBackActivity.class, bundle, false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", myAdapter.getData().get(position).getId() + "");
                    bundle.putInt("index", 1);
                    CommonFuncUtil.goNextActivityWithArgs(getActivity(), MeFeedBackActivity.class, bundle, false);
                }
            }
        });
        myAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request, so page holds the number of the last
                // page asked for until a failure lowers it again.
                page += 1;
                // Status 0 for the first list and 2 otherwise, as in initData.
                getQuestionnaireList(curIndex == 0 ? 0 : 2, page);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // This tells the next successful response to replace the adapter's data. The flag
                // is cleared once any response arrives.
                isRefresh = true;
                getQuestionnaireList(curIndex == 0 ? 0 : 2, page);
            }
        });
    }


    private void initData() {
        // Read on every call; Bundle.getInt yields 0 for a missing key, which selects the first
        // list.
        curIndex = getArguments().getInt("key");
        if (!isLoaded) {
            isLoaded = true;
            // The first load always asks for page 1; page is set right after, before the
            // asynchronous reply can arrive.
            getQuestionnaireList(curIndex == 0 ? 0 : 2, 1);
            page = 1;
        }
    }


    /**
     * Posts status and pageIndex as form parameters and shows the loading view until a reply or
     * error arrives. A successful reply's data object carries questionnaireList, pageIndex and
     * pageCount, and the last two decide when load-more stops.
     */
    private void getQuestionnaireList(int status, int pageIndex) {
        loadingView.setVisibility(View.VISIBLE);
        String url = GlobalSet.BASE_URL + "investigate/getQuestionnaireList";

        OkHttpUtils.post().url(url)
                .addParams("status", status + "")
                .addParams("pageIndex", pageIndex + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingView.setVisibility(View.GONE);
                        // A failed next page is asked again when its footer is tapped; a failed
                        // pull leaves the rows shown.
                        if (!isRefresh) {
                            // For example, load-more raised page to 3 and the request failed, so
                            // page drops back to 2 and the next load-more asks for 3 again.
                            page = pageIndex - 1;
                        }
                        isRefresh = false;
                        refreshLayout.setRefreshing(false);
                        // The footer is marked failed on every error, refresh or not.
                        myAdapter.loadMoreFail();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(getActivity(), "连接超时");
                        } else {
                            CommonFuncUtil.getToast(getActivity(), "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            loadingView.setVisibility(View.GONE);
                            if (jsonObject.getInt("status") == 0) {
                                // The array is turned back into text so fastjson can map each
                                // element onto QuestionListBean.
                                String questionnaireJson = jsonObject.optJSONObject("data").optJSONArray("questionnaireList").toString();
                                if (!TextUtils.isEmpty(questionnaireJson)) {
                                    List<QuestionListBean> questionListBeans = JSON.parseArray(questionnaireJson, QuestionListBean.class);
                                    if (isRefresh) {
                                        // The field follows the adapter, so a recreated view shows
                                        // these rows.
                                        questionListBeanList = questionListBeans;
                                        myAdapter.setNewData(questionListBeans);
                                    } else {
                                        // The first load also comes here; it starts from the empty
                                        // list the adapter was built with.
                                        myAdapter.addData(questionListBeans);
                                    }
                                }
                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                // Readies the footer for the next page; loadMoreEnd then replaces
                                // that state when this was the last page.
                                myAdapter.loadMoreComplete();
                                // For example, pageIndex 3 and pageCount 3 ends loading. optInt
                                // gives 0 for a missing key, so a reply with neither field also
                                // ends it.
                                if (jsonObject.optJSONObject("data").optInt("pageIndex") >= jsonObject.optJSONObject("data").optInt("pageCount")) {
                                    myAdapter.loadMoreEnd();
                                }
                            } else {
                                // A non-zero status rolls page back just as a network error does,
                                // then the shared handler reports the reply.
                                if (!isRefresh) {
                                    page = pageIndex - 1;
                                }
                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                myAdapter.loadMoreFail();
                                CommonFuncUtil.handleError(getActivity(), jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Fills each row with the item's title, time range and a status badge.
     */
    public class MyAdappter extends BaseQuickAdapter<QuestionListBean, BaseViewHolder> {

        public MyAdappter(int layoutResId, @Nullable List<QuestionListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuestionListBean item) {
            helper.setText(R.id.appoint_number, item.getTitle());
            helper.setText(R.id.time, item.getTimeRange());
            TextView textView = helper.getView(R.id.appoint_status);
            // Only a status equal to this exact text gets blue styling; any other status is shown
            // as given on a gray badge.
            if (item.getStatus().equals("进行中")) {
                textView.setText("进行中");
                textView.setTextColor(getResources().getColor(R.color.type_blue));
                textView.setBackgroundResource(R.drawable.sp_blue_shape);
            } else {
                textView.setText(item.getStatus());
                textView.setTextColor(getResources().getColor(R.color.status_done));
                textView.setBackgroundResource(R.drawable.sp_gray_shape);
            }
        }
    }
}
