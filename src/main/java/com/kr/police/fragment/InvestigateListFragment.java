/*
 * Shows one tab of questionnaires as a paged list fetched by POST. The index stored under key in
 * the arguments decides the status that is sent: 0 for index 0 and 2 for any other. It also
 * decides what a tap opens: the questionnaire's url in WebActivity for index 0, or
 * FeedBackActivity with its id otherwise. page, isRefresh and the adapter are shared by three
 * request paths: first load, swipe refresh and load-more. The error, failure-status and success
 * paths clear isRefresh and stop the refresh spinner.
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
import com.kr.police.activity.FeedBackActivity;
import com.kr.police.activity.WebActivity;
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

@ContentView(R.layout.fragment_investigate_list)
public class InvestigateListFragment extends BaseFragment {
    @ViewInject(R.id.fragment_recyclerview)
    RecyclerView recyclerView;
    @ViewInject(R.id.swip_refresh)
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter is built over this list; addData appends rows and setNewData replaces them.
     */
    private List<QuestionListBean> questionListBeanList = new ArrayList<>();
    MyAdappter myAdapter;
    /**
     * The last page requested. Load-more raises it before asking, and failures outside a refresh
     * lower it again.
     */
    private int page = 1;
    /**
     * Keeps initData from issuing the first request more than once for this instance.
     */
    private boolean isLoaded = false;
    /**
     * Marks a swipe refresh in flight, so its reply replaces the rows instead of appending to
     * them.
     */
    private boolean isRefresh = false;
    @ViewInject(R.id.loading_view)
    private TextView loadingView;
    /**
     * Read from the arguments in initData. A value of 0 selects status 0 and url taps; any other
     * value selects status 2 and feedback taps.
     */
    private int curIndex = 0;

    /**
     * initData reads the index back under the same key.
     */
    public static InvestigateListFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("key", index);
        InvestigateListFragment fragment = new InvestigateListFragment();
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
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        myAdapter = new MyAdappter(R.layout.item_apply_prison, questionListBeanList);
        // This no-data view fills the list area and is shown by the adapter while it holds no
        // rows.
        View view = getLayoutInflater().inflate(R.layout.view_no_data, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        myAdapter.setEmptyView(view);
        recyclerView.setAdapter(myAdapter);
        // initData sets curIndex, which the click listener and both request listeners below read.
        initData();
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (curIndex == 0) {
                    Bundle bundle = new Bundle();
                    // For index 0 the row's url opens in WebActivity. For other tabs the numeric
                    // id is sent as a string to FeedBackActivity.
                    bundle.putString("url", myAdapter.getData().get(position).getUrl());
                    CommonFuncUtil.goNextActivityWithArgs(getActivity(), WebActivity.class, bundle, false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", myAdapter.getData().get(position).getId() + "");
                    CommonFuncUtil.goNextActivityWithArgs(getActivity(), FeedBackActivity.class, bundle, false);
                }
            }
        });
        myAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page advances before the request, so the request asks for the next page
                // after the last one loaded; a failure lowers it again.
                page = page + 1;
                getQuestionnaireList(curIndex == 0 ? 0 : 2, page);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and sets isRefresh so the reply replaces the list.
                page = 1;
                isRefresh = true;
                getQuestionnaireList(curIndex == 0 ? 0 : 2, page);
            }
        });
    }

    private void initData() {
        curIndex = getArguments().getInt("key");
        if (!isLoaded) {
            isLoaded = true;
            // The first load asks for page 1 without isRefresh, so its rows are appended to the
            // still-empty list.
            getQuestionnaireList(curIndex == 0 ? 0 : 2, 1);
            page = 1;
        }
    }

    /**
     * status and page are sent as form strings named status and pageIndex. For example, tab 1
     * loading its third page posts status 2 and pageIndex 3.
     */
    private void getQuestionnaireList(int status, int page) {
        loadingView.setVisibility(View.VISIBLE);
        String url = GlobalSet.BASE_URL + "investigate/getQuestionnaireList";
        OkHttpUtils.post().url(url)
                .addParams("status", status + "")
                .addParams("pageIndex", page + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loadingView.setVisibility(View.GONE);
                // A failed next page is asked again when its footer is tapped; a failed pull
                // leaves the rows shown.
                if (!isRefresh) {
                    // Here page is the parameter, so the field goes back to one below the page
                    // that failed. A failed page 3 leaves the field at 2, and the next load-more
                    // asks for 3 again.
                    InvestigateListFragment.this.page = page - 1;
                }
                isRefresh = false;
                refreshLayout.setRefreshing(false);
                // loadMoreFail is called on every failure, a refresh included.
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
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        // The array under data.questionnaireList is turned back into a string so
                        // fastjson can map it to beans.
                        String questionnaireJson = jsonObject.optJSONObject("data").optJSONArray("questionnaireList").toString();
                        if (!TextUtils.isEmpty(questionnaireJson)) {
                            List<QuestionListBean> questionList = JSON.parseArray(questionnaireJson, QuestionListBean.class);
                            // The flag is cleared after each response, so later pages append
                            // again.
                            if (isRefresh) {
                                myAdapter.setNewData(questionList);
                            } else {
                                myAdapter.addData(questionList);
                            }
                        }
                        isRefresh = false;
                        refreshLayout.setRefreshing(false);
                        myAdapter.loadMoreComplete();
                        // When pageIndex reaches pageCount, the footer switches to its no-more
                        // state; for example, pageIndex 3 of pageCount 3 ends paging. optInt reads
                        // missing fields as 0, so a reply lacking both also ends paging, since 0
                        // >= 0.
                        if (jsonObject.optJSONObject("data").optInt("pageIndex") >= jsonObject.optJSONObject("data").optInt("pageCount")) {
                            myAdapter.loadMoreEnd();
                        }
                    } else {
                        if (!isRefresh) {
                            // A non-zero status rolls the page back the same way onError does.
                            InvestigateListFragment.this.page = page - 1;
                        }
                        isRefresh = false;
                        refreshLayout.setRefreshing(false);
                        myAdapter.loadMoreFail();
                        CommonFuncUtil.handleError(getActivity(), jsonObject);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be read as JSON only has its stack trace printed; the
                    // spinner, the footer and isRefresh are not touched.
                    e.printStackTrace();
                }
            }
        });
    }

    public class MyAdappter extends BaseQuickAdapter<QuestionListBean, BaseViewHolder> {
        public MyAdappter(int layoutResId, @Nullable List<QuestionListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuestionListBean item) {
            helper.setText(R.id.appoint_number, item.getTitle());
            helper.setText(R.id.time, item.getTimeRange());
            TextView textView = helper.getView(R.id.appoint_status);
            // Only the exact status 进行中 (in progress) gets the blue style; any other status text
            // is shown as sent, with the grey style.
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
