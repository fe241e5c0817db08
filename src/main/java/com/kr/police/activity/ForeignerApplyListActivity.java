/*
 * Lists the signed-in user's applications and opens the detail screen for a tapped row. Without a
 * token, onCreate sends the user to login and skips setup. Otherwise initView wires the
 * RecyclerView, empty view, row clicks and pull-to-refresh, and getdata loads the list with an
 * authenticated GET. A successful response replaces the adapter data. Each tapped row passes its
 * id as the "id" extra to ForeignerApplyInfoActivity, and MyAdapter renders each row's type label
 * and date.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.os.Handler;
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
import com.kr.police.bean.ForeignerApplyListBean;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.DateTimeUtil;
import com.kr.police.util.GlobalSet;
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

@ContentView(R.layout.activity_foreigner_qianzhenglist)
public class ForeignerApplyListActivity extends BaseActivity {

    private MyAdapter myAdapter;

    @ViewInject(R.id.fragment_recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swip_refresh)
    private SwipeRefreshLayout refreshLayout;


    private QMUITipDialog tipDialog = null;

    private  QMUITipDialog loading = null;




    private String token = "";

    /**
     * Initial backing list for the adapter; setNewData later swaps in the parsed list.
     */
    private List<ForeignerApplyListBean> foreignerApplyListBeans = new ArrayList<ForeignerApplyListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // An empty token sends the user to login, and neither initView nor getdata runs.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(ForeignerApplyListActivity.this, LoginActivity.class, true);

        } else {
            initView();

            getdata();
        }
    }


    @Override
    public void initView() {
        super.initView();

        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();


        LinearLayoutManager layoutManager = new LinearLayoutManager(ForeignerApplyListActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter(R.layout.item_foreigner_apply, foreignerApplyListBeans);
        // Inflated without a parent, so it is given match-parent layout params explicitly before
        // becoming the adapter's empty view.
        final View view = getLayoutInflater().inflate(R.layout.view_no_data, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        myAdapter.setEmptyView(view);
        recyclerView.setAdapter(myAdapter);

        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The numeric id is turned into a string because ForeignerApplyInfoActivity reads
                // it with getString("id").
                bundle.putString("id", myAdapter.getData().get(position).getId()+"");
                CommonFuncUtil.goNextActivityWithArgs(ForeignerApplyListActivity.this, ForeignerApplyInfoActivity.class, bundle, false);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull reloads the whole list; the same getdata callback clears the refresh
                // indicator.
                getdata();
            }
        });

    }

    private void getdata() {
        String url = GlobalSet.BASE_URL + "CrjVisaOrder/query";
        OkHttpUtils.get()
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        loading.dismiss();
                        // Stops the pull-to-refresh spinner so a failed reload does not leave it
                        // spinning.
                        refreshLayout.setRefreshing(false);
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(ForeignerApplyListActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(ForeignerApplyListActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A missing "status" reads as 0 through optInt and is treated as
                            // success.
                            if (jsonObject.optInt("status") == 0) {
                                loading.dismiss();
                                // An empty JSON array still prints as "[]", so an empty result
                                // replaces the list and shows the empty view; a missing "data"
                                // gives "" and leaves the list as it was.
                                String dataString = jsonObject.optString("data");
                                if (!TextUtils.isEmpty(dataString)) {
                                    List<ForeignerApplyListBean> beans = JSON.parseArray(dataString, ForeignerApplyListBean.class);
                                    myAdapter.setNewData(beans);

                                }
                            } else {
                                loading.dismiss();
                                showTip("获取列表失败");

                            }
                            // Clears the spinner after both status outcomes; the catch block below
                            // does not reach this line.
                            refreshLayout.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Shows an info dialog with the text and dismisses it 1000 ms later through the field, so a
     * newer tip would be the one dismissed.
     */
    private void showTip(String text) {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(text)
                .create();
        tipDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tipDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Binds one application bean to one row of item_foreigner_apply.
     */
    private class MyAdapter extends BaseQuickAdapter<ForeignerApplyListBean, BaseViewHolder> {
        public MyAdapter(int layoutResId, @Nullable List<ForeignerApplyListBean> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder holder, ForeignerApplyListBean bean) {


            // Exact string match on the type code; any other value leaves the type text as it was.
            if (bean.getApplyType().equals("Visa")){
                holder.setText(R.id.type,"签证(Visa)");
            } else if (bean.getApplyType().equals("Stay")){
                holder.setText(R.id.type,"停留证件（Stay Permit)");
            } else if (bean.getApplyType().equals("Residence")){
                holder.setText(R.id.type,"居留证件（Residence permit)");
            } else if (bean.getApplyType().equals("Free")){
                holder.setText(R.id.type,"免签（Visa free)");
            }


            // The raw applyDate is passed straight to DateTimeUtil for the time text.
            holder.setText(R.id.time, DateTimeUtil.getDateFromTimestamp(bean.getApplyDate()));

        }
    }




}
