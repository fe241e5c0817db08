/*
 * Shows the user's messages as a paged list with pull-to-refresh, load-more and an empty-state
 * view. onCreate only checks the token and builds the views; the first load comes from onResume,
 * which reloads page 1 every time the screen becomes visible. getdata posts the page with a fixed
 * size of 20. Its callback replaces or appends rows according to isRefresh and steps the page back
 * on any failure.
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

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.Msg;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Descprition: 我的消息
 */
@ContentView(R.layout.activity_msg)
public class MsgActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter in initView.
     */
    List<Msg> msgList = new ArrayList<>();
    MyAdapter myAdapter;
    @ViewInject(R.id.recylerview)
    private RecyclerView recyclerView;
    /**
     * Advanced by load-more and reset to 1 by refresh and onResume; getdata's parameter shares
     * this name, so the callback writes it as MsgActivity.this.page.
     */
    int page = 1;

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.refreshlayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only between a reload of page 1 (pull-to-refresh or a return to the screen) and its
     * response. It decides replace versus append.
     */
    private boolean isRefresh = false;
    /**
     * Created in initView before onResume first calls getdata, which shows it.
     */
    QMUITipDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // No return follows, so initView and onResume still run and a request is sent with the
        // empty token.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
        }
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("我的消息");
        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        myAdapter = new MyAdapter(R.layout.item_msg, msgList);
        View emptyView = getLayoutInflater().inflate(R.layout.view_no_data_gray_bkg, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        myAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(myAdapter);


        myAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // A failure lowers it again, so a retry asks for the same page.
                page++;
                getdata(page);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                getdata(page);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back reloads page 1 in place of the rows shown, so they are not appended twice.
        page = 1;
        isRefresh = true;
        getdata(page);
    }

    /**
     * The page parameter hides the field; the callbacks read this parameter to compute the
     * rollback value.
     */
    private void getdata(int page) {

        loading.show();
        String url = GlobalSet.BASE_URL + "message/queryMessage";

        // Each request asks for 20 rows for the given page, with the bearer token.
        OkHttpUtils.post().url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("pageIndex", page + "")
                .addParams("pageSize", "20")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        loading.dismiss();
                        // A failed page is asked again when the footer is tapped; a failed pull
                        // leaves the rows shown.
                        if (!isRefresh) {
                            // For example, a failed request for page 3 sets the field back to 2,
                            // and the next load-more asks for 3 again.
                            MsgActivity.this.page = page - 1;
                        }
                        isRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        myAdapter.loadMoreFail();
                        CommonFuncUtil.handleError(MsgActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            // optInt returns 0 when "status" is missing, so such an answer takes
                            // the success branch and then fails on getJSONObject("data").
                            int status = object.optInt("status");
                            if (status == 0) {
                                // A missing data object or msgList goes to the catch below.
                                String msgListJson = object.getJSONObject("data").getJSONArray("msgList").toString();
                                if (!TextUtils.isEmpty(msgListJson)) {
                                    List<Msg> newlist = JSON.parseArray(msgListJson, Msg.class);
                                    // A reload swaps in page 1; a load-more appends after the rows
                                    // already shown.
                                    if (isRefresh) {
                                        myAdapter.setNewData(newlist);
                                    } else {
                                        myAdapter.addData(newlist);
                                    }
                                }
                                loading.dismiss();
                                isRefresh = false;
                                swipeRefreshLayout.setRefreshing(false);
                                // The footer is re-armed first, then disabled for good when the
                                // server's pageIndex has reached pageCount, e.g. pageIndex 2 of
                                // pageCount 2.
                                myAdapter.loadMoreComplete();

                                if (object.optJSONObject("data").optInt("pageIndex") >= object.optJSONObject("data").optInt("pageCount")) {
                                    myAdapter.loadMoreEnd();
                                }
                            } else {
                                // A non-zero status gets the same rollback as a network error, and
                                // the server's JSON goes to handleError.
                                loading.dismiss();
                                if (!isRefresh) {
                                    MsgActivity.this.page = page - 1;
                                }
                                isRefresh = false;
                                swipeRefreshLayout.setRefreshing(false);
                                myAdapter.loadMoreFail();
                                CommonFuncUtil.handleError(MsgActivity.this, object);
                            }
                        } catch (JSONException e) {
                            // Reached for a body that is not JSON or lacks data or msgList; the
                            // state is reset as in the other failure paths.
                            e.printStackTrace();
                            loading.dismiss();
                            if (!isRefresh) {
                                MsgActivity.this.page = page - 1;
                            }
                            isRefresh = false;
                            swipeRefreshLayout.setRefreshing(false);
                            myAdapter.loadMoreFail();
                            CommonFuncUtil.handleError(MsgActivity.this, e);
                        }

                    }
                });
    }

    /**
     * Binds each Msg to an item_msg row, showing its content and post time.
     */
    private class MyAdapter extends BaseQuickAdapter<Msg, BaseViewHolder> {

        public MyAdapter(int layoutResId, @Nullable List<Msg> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, Msg item) {
            helper.setText(R.id.text, item.getContent());
            helper.setText(R.id.time, item.getPost_time());
        }
    }
}
