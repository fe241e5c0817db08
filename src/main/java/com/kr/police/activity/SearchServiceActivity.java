/*
 * Lets the user search services by keyword and shows the matches as a one-column list; tapping an
 * item hands it to InteractJumpUtil. A search starts from the keyboard's search action or from the
 * search button. Both paths call getData, which posts the typed text to the service-search
 * endpoint. Its callback replaces serviceLists, passes the new list to the adapter with
 * setNewData, and shows or hides emptyview. On start the edit field takes focus, and the soft
 * keyboard is requested one second later from a Timer thread.
 */
package com.kr.police.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.kr.police.bean.HomeServ;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.InteractJumpUtil;
import com.kr.police.util.RecyclerViewSpacesItemDecoration;
import com.kr.police.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search_service)
public class SearchServiceActivity extends BaseActivity {
    @ViewInject(R.id.recylerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.et_search)
    private EditText etSearch;
    @ViewInject(R.id.emptyview)
    private View emptyview;
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    private MyAdapter recyclerGridViewAdapter;
    /**
     * Read once in onCreate from the "selected" extra and passed to getData on every search.
     */
    String selected;
    /**
     * Starts as the empty list the adapter is built with. Each successful search assigns a new
     * parsed list here and hands it to the adapter, so this field and the adapter's data stay the
     * same list.
     */
    List<HomeServ.ServiceList> serviceLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The launching intent must carry extras: getExtras() returns null when there are none,
        // and the chained getString would then throw.
        selected = getIntent().getExtras().getString("selected");
        // Must come after x.view().inject, because initView uses the injected views.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        HashMap<String, Integer> mSpaces = new HashMap<>();
        mSpaces.put("top_decoration", 40);
        // A GridLayoutManager with a span count of 1 lays items out in a single column, one
        // service per row.
        recyclerView.setLayoutManager(new GridLayoutManager(SearchServiceActivity.this, 1));
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(mSpaces, 1, 30));
        recyclerGridViewAdapter = new MyAdapter(R.layout.item_text_bg_gray, serviceLists);
        recyclerView.setAdapter(recyclerGridViewAdapter);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed. Returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = etSearch.getText().toString();
                    getData(selected, keyword);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        // The keyboard is hidden after the request is sent; the response arrives
                        // later through getData's callback.
                        inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        recyclerGridViewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 跳转
                HomeServ.ServiceList serviceList = recyclerGridViewAdapter.getItem(position);
                InteractJumpUtil.jump(SearchServiceActivity.this, serviceList);
            }
        });
        etSearch.setFocusable(true);
        etSearch.requestFocus();
        // The keyboard is requested 1000 ms after focus is taken, inside a TimerTask that runs on
        // the Timer's own thread rather than the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etSearch, 0);
            }
        }, 1000L);
    }

    /**
     * xUtils binds this to clicks on tv_seach. Unlike the keyboard search action, this path leaves
     * the soft keyboard open.
     */
    @Event(R.id.tv_seach)
    private void doSearch(View v) {
        String keyword = etSearch.getText().toString();
        getData(selected, keyword);
    }

    /**
     * Posts the keyword as the "keywords" parameter. An empty field sends an empty string, and the
     * server's reply decides what is listed.
     */
    private void getData(String selected, String keyword) {
        String url = GlobalSet.BASE_URL + "search/searchServiceByKeywords";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("keywords", keyword)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A timeout gets its own toast; every other network failure shows the
                        // generic connection message. In both cases the list keeps its previous
                        // results.
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(SearchServiceActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(SearchServiceActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when "status" is missing or not numeric,
                            // as getJSONObject and getJSONArray do when data or dataList is. The
                            // catch below then leaves the list unchanged and says the request
                            // failed.
                            if (jsonObject.getInt("status") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String result = data.getJSONArray("dataList").toString();
                                // JSONArray.toString() gives at least "[]", so this check passes
                                // for any array that was found. For example, an empty dataList
                                // parses to an empty list, the adapter is cleared and emptyview
                                // becomes visible.
                                if (!TextUtils.isEmpty(result)) {
                                    serviceLists = JSON.parseArray(result, HomeServ.ServiceList.class);
                                    recyclerGridViewAdapter.setNewData(serviceLists);
                                    if (serviceLists.size() == 0) {
                                        emptyview.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyview.setVisibility(View.GONE);
                                    }
                                } else {
                                    emptyview.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Any non-zero status is passed whole to
                                // CommonFuncUtil.handleError, and the list and empty view stay as
                                // they were.
                                CommonFuncUtil.handleError(SearchServiceActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonFuncUtil.handleError(SearchServiceActivity.this, e);
                        }
                    }
                });
    }

    private class MyAdapter extends BaseQuickAdapter<HomeServ.ServiceList, BaseViewHolder> {
        public MyAdapter(int layoutResId, @Nullable List<HomeServ.ServiceList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, HomeServ.ServiceList serviceList) {
            baseViewHolder.setText(R.id.tv_item_text, serviceList.getServiceName());
        }
    }
}
