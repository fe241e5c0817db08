/*
 * Shows the signed-in user's consultations (service code 114) as a paged list with
 * pull-to-refresh, load-more and an empty-state view. onCreate sends a user without a token to the
 * login screen; otherwise it builds the views and loads page 1. The load-more and refresh
 * listeners set the page and isRefresh fields and call getConsultList. Its callback uses isRefresh
 * to either replace or append the adapter data, and on any failure it steps the page back. Tapping
 * a row opens the consultation detail screen with that row's id.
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
 * Descprition: 我的咨询
 */
@ContentView(R.layout.activity_me_consult)
public class MeConsultActivity extends BaseActivity {
    /**
     * Backing list for the adapter; it is created in the constructor so it already exists when
     * initView passes it to MyAdappter.
     */
    private List<BussinessInfo> bussinessInfoList;
    @ViewInject(R.id.fragment_recyclerview)
    RecyclerView recyclerView;
    @ViewInject(R.id.swip_refresh)
    private SwipeRefreshLayout refreshLayout;

    /**
     * Starts at 1. Load-more increments it before each request, and a failed load-more lowers it
     * again; pull-to-refresh resets it to 1.
     */
    private int page = 1;   //页码
    private boolean isLoaded = false;
    /**
     * Tells onResponse whether to replace the adapter data (refresh) or append a page. It is
     * cleared after every response.
     */
    private boolean isRefresh = false;
    MyAdappter myAdapter;
    private QMUITipDialog tipDialog = null;

    public MeConsultActivity() {
        bussinessInfoList = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        TitleBarView titleBarView = findViewById(R.id.titlebar);
        // The return is needed: without it, getConsultList would run before initView has built
        // tipDialog and the adapter.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
            return;
        }
        titleBarView.setText("我的咨询");
        initView();
        // Here page is 1 and isRefresh is false, so the first response appends to the empty list.
        getConsultList(page);
    }

    @Override
    public void initView() {
        super.initView();
        // Built once and reused by every request, so a single loading dialog is shown at a time.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        myAdapter = new MyAdappter(R.layout.item_apply_prison, bussinessInfoList);
        // The adapter shows this view while its data is empty, sized to fill the list area.
        View emptyView = getLayoutInflater().inflate(R.layout.view_no_data, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        myAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The position indexes the adapter's current data, which includes every appended
                // page; the id is sent as a string under "id".
                bundle.putString("id", "" + myAdapter.getData().get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(MeConsultActivity.this, ConsultInfoActivity.class, bundle, false);
            }
        });
        myAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request, e.g. page 2 is shown, page 3 is
                // requested, and if that fails the callback sets the page back to 2.
                page++;
                getConsultList(page);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts over at page 1 and flags the response to replace the list instead of
                // appending to it.
                page = 1;
                isRefresh = true;
                getConsultList(page);
            }
        });
    }

    /**
     * Posts a page request with the bearer token. pageNum is captured by the callback, so a
     * failure sets page to pageNum - 1 instead of decrementing whatever page holds by then.
     */
    private void getConsultList(int pageNum) {
        // The loading dialog is shown for every request and dismissed on the error, success,
        // status-failure and unreadable-answer paths.
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "business/getList";
        OkHttpUtils.post().url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "114")
                .addParams("pageIndex", pageNum + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        tipDialog.dismiss();
                        if (!isRefresh) {
                            // Only a failed load-more is rolled back; a failed refresh keeps page
                            // at 1 and leaves the rows shown.
                            page = pageNum - 1;
                        }
                        isRefresh = false;
                        refreshLayout.setRefreshing(false);
                        myAdapter.loadMoreFail();
                        if (e instanceof SocketTimeoutException) {//判断超时异常
                            CommonFuncUtil.getToast(MeConsultActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(MeConsultActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            int status = object.getInt("status");
                            if (status == 0) {
                                // The array is turned back into JSON text so fastjson can map it
                                // onto BussinessInfo objects.
                                String infoListJson = object.optJSONObject("data").optJSONArray("infoList").toString();
                                if (!TextUtils.isEmpty(infoListJson)) {
                                    List<BussinessInfo> newlist = JSON.parseArray(infoListJson, BussinessInfo.class);
                                    // A refresh swaps in the new page; a load-more appends it
                                    // after the rows already shown.
                                    if (isRefresh) {
                                        myAdapter.setNewData(newlist);
                                    } else {
                                        myAdapter.addData(newlist);
                                    }
                                }

                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                // loadMoreComplete re-arms the footer, then loadMoreEnd disables
                                // it when the server's pageIndex has reached pageCount, e.g.
                                // pageIndex 3 of pageCount 3; if both are absent, optInt gives 0
                                // >= 0 and loading also ends.
                                myAdapter.loadMoreComplete();

                                if (object.optJSONObject("data").optInt("pageIndex") >= object.optJSONObject("data").optInt("pageCount")) {
                                    myAdapter.loadMoreEnd();
                                }
                                tipDialog.dismiss();

                            } else {
                                tipDialog.dismiss();
                                // A non-zero status is rolled back like a network error, and the
                                // server's JSON is passed to handleError.
                                if (!isRefresh) {
                                    page = pageNum - 1;
                                }
                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                myAdapter.loadMoreFail();
                                CommonFuncUtil.handleError(MeConsultActivity.this, object);
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not JSON or has no "status" field; the same
                            // rollback applies.
                            e.printStackTrace();
                            tipDialog.dismiss();
                            if (!isRefresh) {
                                page = pageNum - 1;
                            }
                            isRefresh = false;
                            refreshLayout.setRefreshing(false);
                            myAdapter.loadMoreFail();
                            CommonFuncUtil.handleError(MeConsultActivity.this, e);
                        }

                    }
                });
    }

    /**
     * Binds each BussinessInfo to an item_apply_prison row: title, the "留言时间：" prefixed add time,
     * and a status badge.
     */
    public class MyAdappter extends BaseQuickAdapter<BussinessInfo, BaseViewHolder> {

        public MyAdappter(int layoutResId, @Nullable List<BussinessInfo> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, BussinessInfo item) {
            helper.setText(R.id.appoint_number, item.getTitle());
            helper.setText(R.id.time, "留言时间：" + item.getAddTime());
            TextView tv = helper.getView(R.id.appoint_status);
            // Only the two exact status strings get their own label; any other value is shown as
            // "已留言" in the gray style.
            if (item.getStatus().equals("已办结")) {
                tv.setText("已答复");
                tv.setTextColor(getResources().getColor(R.color.type_blue));
                tv.setBackgroundResource(R.drawable.sp_blue_shape);
            } else if (item.getStatus().equals("已退回")) {
                tv.setText("已退回");
                tv.setTextColor(getResources().getColor(R.color.status_done));
                tv.setBackgroundResource(R.drawable.sp_gray_shape);
            } else {
                tv.setText("已留言");
                tv.setTextColor(getResources().getColor(R.color.status_done));
                tv.setBackgroundResource(R.drawable.sp_gray_shape);
            }
        }
    }

}
