/*
 * Shows a paged, searchable list of the user's alarm records fetched from the server, and opens a
 * detail screen when a record is tapped. Every load goes through getdata, which posts the page
 * number, a fixed service code and the keyword, then either replaces the adapter data or appends
 * to it, depending on the shared isRefresh flag. Pull-to-refresh, the search button, the keyboard
 * search action and each onResume reset page to 1 and set isRefresh before calling it, while
 * scrolling to the end advances page. The network callbacks read and clear isRefresh and, when a
 * non-refresh load fails, move page back.
 */
package com.kr.police.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 报警历史列表
 */
@ContentView(R.layout.activity_call_police_history_list)
public class CallPoliceHistoryActivity extends BaseActivity {

    /**
     * Page index sent as pageIndex. It starts at 1 and every full reload resets it to 1.
     */
    private int page = 1;
    /**
     * Keyword from the last committed search. It is kept so later refreshes and load-more requests
     * go on filtering by it.
     */
    private String searchStr = "";
    /**
     * True while a full reload is pending. It means the reply replaces the list instead of being
     * appended, and it decides whether a failure rolls page back.
     */
    private boolean isRefresh = false;
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.police_recylerview)
    private RecyclerView recyclerView;
    /**
     * Backing list given to the adapter at construction. Later loads change the data only through
     * the adapter's setNewData and addData.
     */
    private List<BussinessInfo> bussonessInfoList;
    private MyAdapter myAdapter;

    @ViewInject(R.id.swip_refresh)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.et_search)
    private EditText etSearch;

    /**
     * One loading dialog, reused: it is shown at the start of each request and dismissed in each
     * reply path.
     */
    private QMUITipDialog tipDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before any view field is touched, since the @ViewInject fields are
        // null until then.
        x.view().inject(this);
        titleBarView.setWhiteTheme();
        titleBarView.setText("报警历史");
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
        bussonessInfoList = new ArrayList<BussinessInfo>();

        // Without a token the login screen is opened, but the setup below still runs.
        if(TextUtils.isEmpty(mApplication.getToken())){
            CommonFuncUtil.goNextActivityWithNoArgs(this,LoginActivity.class,true);
        }

        // Spacing map for the item decoration, holding a top gap of 30.
        HashMap<String, Integer> integerHashMap = new HashMap<>();
        integerHashMap.put("top_decoration", 30);
        RecyclerViewSpacesItemDecoration spacesItemDecoration = new RecyclerViewSpacesItemDecoration(integerHashMap, 1, 0);
        recyclerView.addItemDecoration(spacesItemDecoration);
        LinearLayoutManager recyclerViewManager = new LinearLayoutManager(this);
        recyclerViewManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewManager);
        myAdapter = new MyAdapter(R.layout.item_call_police_history, bussonessInfoList);
        // The adapter shows this view whenever its data list is empty, such as after a refresh
        // that returns no records.
        View no_police_view = getLayoutInflater().inflate(R.layout.view_no_call_police , null);
        myAdapter.setEmptyView(no_police_view);
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The record id is passed as a string under the key "id". Position indexes the
                // adapter's current data, which a refresh may have replaced.
                bundle.putString("id",""+myAdapter.getData().get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(CallPoliceHistoryActivity.this, CallPoliceListInfoActivity.class, bundle, false);
            }
        });
        myAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The field is bumped before the request and rolled back on failure, so a retry
                // after loadMoreFail asks for the same page again.
                page++;

                getdata(page,searchStr );
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps the current searchStr, so it reloads the first page of the
                // filtered results.
                page = 1;
                isRefresh = true;
                getdata(page,searchStr );

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled here. Returning false for other
                // actions leaves them to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {

                    isRefresh = true;
                    searchStr = etSearch.getText().toString().trim();
                    page = 1;
                    getdata(page,searchStr );
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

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
        // This also runs on first start, right after onCreate, so the initial load comes from
        // here. Returning from the detail screen reloads page 1 as well.
        isRefresh = true;
        page = 1;
        getdata(page,searchStr );
    }

    /**
     * Bound to tv_search by xUtils event injection. It does the same reset as the keyboard search
     * action.
     */
    @Event(value = R.id.tv_search)
    private void search(View view){
        searchStr = etSearch.getText().toString().trim();
        isRefresh = true;
        page = 1;
        getdata(page,searchStr );
    }

    //获取报警历史列表数据
    private void getdata(int page,String searchStr ) {
        tipDialog.show();
        // Each request carries the stored token as a bearer Authorization header.
        String url = GlobalSet.BASE_URL+"business/getList";
        OkHttpUtils.post().url(url).addHeader("Authorization","bearer "+mApplication.getToken())
                .addParams("pageIndex",page+"")
                .addParams("serviceCode","35")
                .addParams("keywords",searchStr)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                tipDialog.dismiss();
                // Only a load-more moved page forward, so only then is it rolled back. A refresh
                // already asked for page 1.
                if (!isRefresh) {
                    CallPoliceHistoryActivity.this.page = page - 1;
                }
                isRefresh = false;
                refreshLayout.setRefreshing(false);
                // Puts the adapter's load-more footer into its failed state after an error.
                myAdapter.loadMoreFail();
                if (e instanceof SocketTimeoutException) {//判断超时异常
                    CommonFuncUtil.getToast(CallPoliceHistoryActivity.this,"连接超时");
                }else {
                    CommonFuncUtil.getToast(CallPoliceHistoryActivity.this,"网络连接失败");
                }
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 0) {
                        // The list is read from data.infoList as JSON text and parsed by fastjson
                        // into BussinessInfo objects. An empty array gives the text "[]", which is
                        // not empty, so a refresh with no results still replaces the list with an
                        // empty one and the empty view appears.
                        String infoListJson = object.optJSONObject("data").optJSONArray("infoList").toString();
                        if (!TextUtils.isEmpty(infoListJson)) {
                            List<BussinessInfo> results = JSON.parseArray(infoListJson, BussinessInfo.class);
                            if (isRefresh) {
                                myAdapter.setNewData(results);
                            } else {
                                myAdapter.addData(results);
                            }
                        }
                        // The flag is cleared after every reply, failed ones too, so the next
                        // load-more page is added to the list.
                        isRefresh = false;
                        refreshLayout.setRefreshing(false);
                        myAdapter.loadMoreComplete();
                        // For example, pageIndex 3 with pageCount 3 ends paging, so no further
                        // load-more is triggered. A missing field reads as 0 through optInt.
                        if(object.optJSONObject("data").optInt("pageIndex")>=object.optJSONObject("data").optInt("pageCount")){
                            myAdapter.loadMoreEnd();
                        }
                        tipDialog.dismiss();
                    }else {
                        tipDialog.dismiss();
                        if (!isRefresh) {
                            CallPoliceHistoryActivity.this.page = page - 1;
                        }
                        isRefresh = false;
                        refreshLayout.setRefreshing(false);
                        myAdapter.loadMoreFail();
                        CommonFuncUtil.handleError(CallPoliceHistoryActivity.this,object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tipDialog.dismiss();
                    if (!isRefresh) {
                        CallPoliceHistoryActivity.this.page = page - 1;
                    }
                    isRefresh = false;
                    refreshLayout.setRefreshing(false);
                    myAdapter.loadMoreFail();
                    CommonFuncUtil.handleError(CallPoliceHistoryActivity.this, e);
                }
            }
        });
    }

    // 设置适配器
    private class MyAdapter extends BaseQuickAdapter<BussinessInfo, BaseViewHolder> {

        public MyAdapter(int layoutResId, @Nullable List<BussinessInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BussinessInfo item) {

            helper.setText(R.id.item_police_number, "报警号：" + item.getNumber());
            helper.setText(R.id.item_police_title, item.getFormName());
            helper.setText(R.id.item_time, item.getAddTime());

            LinearLayout linearLayout = helper.getView(R.id.item_police_type);
            // Rows are recycled, so old chips are removed first. Without this, tags from a
            // previous item would pile up.
            linearLayout.removeAllViews();

            // fileTypes is comma-separated. For example, "图文,视频" yields two chips, orange then
            // green. Any value other than the three known labels still adds a padded TextView with
            // no text or colour.
            String[] strTypes = item.getFileTypes().split(",");
            for(int i = 0 ; i < strTypes.length ; i++){
                TextView textView = new TextView(CallPoliceHistoryActivity.this);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if(strTypes[i].equals("图文")){
                    textView.setText("图文");
                    textView.setTextColor(getResources().getColor(R.color.type_orange));
                    textView.setBackgroundResource(R.drawable.sp_orange_shape);
                }else if(strTypes[i].equals("视频")){
                    textView.setText("视频");
                    textView.setTextColor(getResources().getColor(R.color.type_green));
                    textView.setBackgroundResource(R.drawable.sp_green_shape);
                }else if(strTypes[i].equals("音频")){
                    textView.setText("音频");
                    textView.setTextColor(getResources().getColor(R.color.type_blue));
                    textView.setBackgroundResource(R.drawable.sp_blue_shape);
                }
                textView.setPadding(8,4,8,4);
                // getLayoutParams returns the object set above, so changing its margins takes
                // effect before addView. This gives a 10 px right gap between chips.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textView.getLayoutParams();
                params.setMargins(0,0,10,0);
                linearLayout.addView(textView);
            }
        }
    }
}
