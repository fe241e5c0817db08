/*
 * Shows the signed-in user's submitted advice entries as a paged list with pull-to-refresh and
 * load-more. onCreate sends a user without a token to LoginActivity; otherwise it sets up the list
 * and requests page 1. getAdviceList posts the page number with serviceCode 115 and the bearer
 * token, then either replaces the list (refresh) or appends to it (load more). The page and
 * isRefresh fields carry state between the listeners and the callback, and every failure path puts
 * page back so the same page is requested again. Tapping an item opens AdviceInfoActivity with the
 * entry's id.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.BussinessInfo;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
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
 * 我的建议列表界面
 */
@ContentView(R.layout.activity_me_advice)
public class MeAdviceActivity  extends BaseActivity {

    @ViewInject(R.id.fragment_recyclerview)
    RecyclerView recyclerView;
    MyAdappter myAdapter;
    @ViewInject(R.id.swip_refresh)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    /**
     * Backing list handed to the adapter at construction; later changes go through setNewData and
     * addData.
     */
    private List<BussinessInfo> bussinessInfoList = new ArrayList<>();
    /**
     * Page index of the most recent request; load-more increments it before asking and failures
     * roll it back.
     */
    private int page = 1;
    private boolean isLoaded = false;
    /**
     * Set only by pull-to-refresh; it makes the response replace the list instead of appending,
     * and it is cleared on every outcome.
     */
    private boolean isRefresh = false;
    /**
     * Loading spinner shown at the start of each request and dismissed on each outcome.
     */
    private QMUITipDialog tipDialog = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Without a token the list is never built and no request is sent.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(MeAdviceActivity.this, LoginActivity.class, true);
        } else {
            titleBarView.setText("我的建议");
            initView();
            getAdviceList(page);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // The dialog is created before any request, because getAdviceList calls show() on it.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        myAdapter = new MyAdappter(R.layout.item_apply_prison, bussinessInfoList);
        // Shown by the adapter whenever the list is empty.
        View emptyView = getLayoutInflater().inflate(R.layout.view_no_data, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        myAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The id is passed as a String under key "id".
                bundle.putString("id", "" + myAdapter.getData().get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(MeAdviceActivity.this, AdviceInfoActivity.class, bundle, false);
            }
        });
        myAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; getAdviceList puts it back if the
                // request fails.
                page = page + 1;
                getAdviceList(page);
            }
        });
        // Pull-to-refresh restarts from page 1 and replaces the data rather than appending.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                getAdviceList(page);
            }
        });
    }

    private void getAdviceList(int pageIndex) {
        // The spinner appears for every request, including refresh and load-more.
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "business/getList";

        // POST with serviceCode 115, the page index and the bearer token.
        OkHttpUtils.post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "115")
                .addParams("pageIndex", "" + pageIndex)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tipDialog.dismiss();
                        // Rolls back a failed load-more: after page 2 loaded, page becomes 3 for
                        // the request, returns to 2 on failure, and the next attempt asks for 3
                        // again. After a refresh page stays 1.
                        if (!isRefresh) {
                            page = pageIndex - 1;
                        }
                        isRefresh = false;
                        refreshLayout.setRefreshing(false);
                        myAdapter.loadMoreFail();
                        // Timeouts get their own message; every other error gets a general network
                        // failure message.
                        if (e instanceof SocketTimeoutException) {
                            //判断超时异常
                            CommonFuncUtil.getToast(MeAdviceActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(MeAdviceActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // getInt throws when "status" is missing, which lands in the catch
                            // below.
                            int status = result.getInt("status");
                            if (status == 0) {
                                // The infoList array is serialized back to text so fastjson can
                                // map it to BussinessInfo objects.
                                String resultData = result.optJSONObject("data").optJSONArray("infoList").toString();
                                if (!TextUtils.isEmpty(resultData)) {
                                    List<BussinessInfo> adviceList = JSON.parseArray(resultData, BussinessInfo.class);
                                    // Refresh replaces the whole list; load-more appends the new
                                    // page after the current items.
                                    if (isRefresh) {
                                        myAdapter.setNewData(adviceList);
                                    } else {
                                        myAdapter.addData(adviceList);
                                    }
                                }
                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                // loadMoreComplete ends the current load; loadMoreEnd below then
                                // stops further requests once the last page has arrived.
                                myAdapter.loadMoreComplete();
                                // Stops loading when the server's pageIndex reaches pageCount,
                                // e.g. 3 of 3; if both fields are missing, 0 >= 0 also ends
                                // loading.
                                if (result.optJSONObject("data").optInt("pageIndex") >= result.optJSONObject("data").optInt("pageCount")) {
                                    myAdapter.loadMoreEnd();
                                }
                                tipDialog.dismiss();
                            } else {
                                // A nonzero status goes through the same rollback as a network
                                // error, then handleError receives the whole response object.
                                tipDialog.dismiss();
                                if (!isRefresh) {
                                    page = pageIndex - 1;
                                }
                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                myAdapter.loadMoreFail();
                                CommonFuncUtil.handleError(MeAdviceActivity.this, result);
                            }
                        } catch (JSONException e) {
                            // Unparseable JSON gets the same rollback, with the exception passed
                            // to handleError.
                            e.printStackTrace();
                            tipDialog.dismiss();
                            if (!isRefresh) {
                                page = pageIndex - 1;
                            }
                            isRefresh = false;
                            refreshLayout.setRefreshing(false);
                            myAdapter.loadMoreFail();
                            CommonFuncUtil.handleError(MeAdviceActivity.this, e);
                        }
                    }
                });
    }

    /**
     * Inner class, so convert can read the activity's resources for colors.
     */
    public class MyAdappter extends BaseQuickAdapter<BussinessInfo, BaseViewHolder> {
        public MyAdappter(int layoutResId, @Nullable List<BussinessInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BussinessInfo info) {
            helper.setText(R.id.appoint_number, info.getTitle());
            helper.setText(R.id.time, "留言时间：" + info.getAddTime());
            TextView stateTv = helper.getView(R.id.appoint_status);
            // Maps the server status to a label: "已办结" shows "已答复" in blue, "已退回" keeps its text
            // in gray.
            if (info.getStatus().equals("已办结")) {
                stateTv.setText("已答复");
                stateTv.setTextColor(getResources().getColor(R.color.type_blue));
                stateTv.setBackgroundResource(R.drawable.sp_blue_shape);
            } else if (info.getStatus().equals("已退回")) {
                stateTv.setText("已退回");
                stateTv.setTextColor(getResources().getColor(R.color.status_done));
                stateTv.setBackgroundResource(R.drawable.sp_gray_shape);
            } else {
                // Any other status, including ones not listed above, shows "已留言" in gray.
                stateTv.setText("已留言");
                stateTv.setTextColor(getResources().getColor(R.color.status_done));
                stateTv.setBackgroundResource(R.drawable.sp_gray_shape);
            }
        }
    }
}
