/*
 * Lists appointment records fetched from the server, with keyword search, pull-to-refresh and
 * paged loading, and opens a detail screen for a tapped row. Resume, swipe, the keyboard search
 * action, the search icon and load-more all go through getdata, which posts the page number and
 * keyword and handles the reply in one callback. Callers set the shared page and isRefresh fields
 * before calling. The callback reads isRefresh to choose between replacing the adapter data and
 * appending to it. On a network error, a non-zero status or an unreadable body it rolls back a
 * load-more page number and ends the refresh and load-more indicators.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.BussinessInfo;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.RecyclerViewSpacesItemDecoration;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_prison_appoint_list)
public class PrisonAppointListActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TitleBarView titleBarView;
    @ViewInject(R.id.appoint_list_recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.et_search)
    private EditText etSearch;
    @ViewInject(R.id.swip_refresh)
    private SwipeRefreshLayout refreshLayout;

    private List<BussinessInfo> bussonessInfoList;
    private MyAdapter myAdapter;
    /**
     * Page number to request. It is reset to 1 by refresh, search and resume, incremented only
     * by load-more, and lowered again when that page fails.
     */
    private int page = 1;
    private String searchStr = "";
    /**
     * Tells onResponse whether to replace the list (true) or append to it (false). Every response
     * resets it to false.
     */
    private boolean isRefresh = false;

    private QMUITipDialog tipDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event handler; initView uses those views, so
        // this call must come before it.
        x.view().inject(this);
        // Without a stored token the login screen is started, but execution carries on, so the
        // list is still built and onResume still sends a request.
        if (TextUtils.isEmpty(mApplication.getToken())){
            CommonFuncUtil.goNextActivityWithNoArgs(this,LoginActivity.class,true);
        }
        // The adapter is built over this list in initView, so it has to exist first.
        bussonessInfoList = new ArrayList<>();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("监管预约");
        titleBarView.setWhiteTheme();

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();

        HashMap<String, Integer> spaces = new HashMap<>();
        spaces.put("top_decoration", 30);
        RecyclerViewSpacesItemDecoration decoration = new RecyclerViewSpacesItemDecoration(spaces, 1, 0);
        recyclerView.addItemDecoration(decoration);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        myAdapter = new MyAdapter(R.layout.item_apply_prison, bussonessInfoList);
        // The adapter shows this view whenever its data is empty, including after a refresh or
        // search that returns no rows.
        View emptyView = getLayoutInflater().inflate(R.layout.view_no_prison_appoint, null);
        myAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Reads the id from the adapter's current data rather than bussonessInfoList,
                // because setNewData swaps in a new list. Appending "" turns the id into the
                // string the detail screen receives.
                bundle.putString("id", myAdapter.getData().get(position).getId()+"");
                CommonFuncUtil.goNextActivityWithArgs(PrisonAppointListActivity.this, PrisonAppointmentInfoActivity.class, bundle, false);
            }
        });

        //加载更多
        myAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page advances before the request, so the next page number is the one sent;
                // a failure lowers it again.
                page++;
                getdata(page, searchStr);
            }
        });

        //刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the current searchStr, so a swipe repeats the last submitted search
                // instead of clearing it.
                page = 1;
                isRefresh = true;
                getdata(page, searchStr);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isRefresh = true;
                    // The keyword is taken only when a search is submitted, so text typed
                    // afterwards is ignored by refresh and load-more until the next search.
                    searchStr = etSearch.getText().toString().trim();
                    page = 1;
                    getdata(page, searchStr);
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well as on every return to this screen, so it both performs the
        // first load and reloads page 1 after the detail screen closes.
        isRefresh = true;
        page = 1;
        getdata(page, searchStr);
    }

    @Event(value = {R.id.iv})
    private void search(View v) {
        searchStr = etSearch.getText().toString().trim();
        isRefresh = true;
        page = 1;
        getdata(page, searchStr);
    }

    /**
     * The page parameter shadows the field, so the callback's rollback uses the page that was
     * requested. Example: field at 2, load-more sends 3, the request fails, and the field is set
     * back to 2 so the next load-more retries 3.
     */
    private void getdata(int page, String search) {
        // Shown for every request. It is dismissed in onError, in both status branches and when
        // the body cannot be read.
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "business/getList";
        OkHttpUtils.post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("pageIndex", page + "")
                .addParams("serviceCode", "112")
                .addParams("keywords", search)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tipDialog.dismiss();
                        // Only a load-more moves the page forward. Refresh requests always send
                        // page 1, so there is nothing to roll back for them.
                        if (!isRefresh) {
                            PrisonAppointListActivity.this.page = page - 1;
                        }
                        isRefresh = false;
                        refreshLayout.setRefreshing(false);
                        // Switches the load-more footer to its failed state so the user can
                        // trigger the same page again.
                        myAdapter.loadMoreFail();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(PrisonAppointListActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(PrisonAppointListActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 0) {
                                // The rows under data.infoList are turned back into a JSON string
                                // so fastjson can map them onto BussinessInfo objects.
                                String infoListStr = jsonObject.optJSONObject("data").optJSONArray("infoList").toString();
                                if (!TextUtils.isEmpty(infoListStr)) {
                                    List<BussinessInfo> infolist = JSON.parseArray(infoListStr, BussinessInfo.class);
                                    // isRefresh is read here before being cleared below. A refresh
                                    // or search replaces the whole list; a load-more appends its
                                    // rows to the end.
                                    if (isRefresh) {
                                        myAdapter.setNewData(infolist);
                                    } else {
                                        myAdapter.addData(infolist);
                                    }
                                }
                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                myAdapter.loadMoreComplete();
                                // optInt yields 0 for a missing field. When the server's pageIndex
                                // reaches pageCount, load-more is closed. For example, 3 of 3 ends
                                // it, and 0 against 0 ends it too.
                                if (jsonObject.optJSONObject("data").optInt("pageIndex")
                                        >= jsonObject.optJSONObject("data").optInt("pageCount")) {
                                    myAdapter.loadMoreEnd();
                                }
                                tipDialog.dismiss();
                            } else {
                                tipDialog.dismiss();
                                if (!isRefresh) {
                                    PrisonAppointListActivity.this.page = page - 1;
                                }
                                isRefresh = false;
                                refreshLayout.setRefreshing(false);
                                myAdapter.loadMoreFail();
                                CommonFuncUtil.handleError(PrisonAppointListActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipDialog.dismiss();
                            if (!isRefresh) {
                                PrisonAppointListActivity.this.page = page - 1;
                            }
                            isRefresh = false;
                            refreshLayout.setRefreshing(false);
                            myAdapter.loadMoreFail();
                            CommonFuncUtil.handleError(PrisonAppointListActivity.this, e);
                        }
                    }
                });
    }

    /**
     * Binds each BussinessInfo to an item_apply_prison row: number, time and a styled status
     * label.
     */
    private class MyAdapter extends BaseQuickAdapter<BussinessInfo, BaseViewHolder> {

        public MyAdapter(int layoutResId, List<BussinessInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BussinessInfo item) {
            helper.setText(R.id.appoint_number, "预约编号："+item.getNumber());
            helper.setText(R.id.time, item.getAddTime());
            TextView tv = helper.getView(R.id.appoint_status);
            // Each of the four known status strings gets its own text colour and background shape.
            // Any other value leaves the label as it was.
            if(item.getStatus().equals("已填报")){
                tv.setText("已填报");
                tv.setTextColor(getResources().getColor(R.color.type_orange));
                tv.setBackgroundResource(R.drawable.sp_orange_shape);
            }else if(item.getStatus().equals("已受理")){
                tv.setText("已受理");
                tv.setTextColor(getResources().getColor(R.color.type_blue));
                tv.setBackgroundResource(R.drawable.sp_blue_shape);
            }else if(item.getStatus().equals("已办结")){
                tv.setText("已办结");
                tv.setTextColor(getResources().getColor(R.color.type_green));
                tv.setBackgroundResource(R.drawable.sp_green_shape);
            }else if(item.getStatus().equals("已退回")){
                tv.setText("已退回");
                tv.setTextColor(getResources().getColor(R.color.status_done));
                tv.setBackgroundResource(R.drawable.sp_gray_shape);
            }
        }
    }
}
