/*
 * Shows a single-column list of results for a keyword posted to the
 * search/searchBusinessByKeywords endpoint, and opens the entry the user taps. A keyword arrives
 * as a "doSearch" MessageEvent while the fragment is started, and initData posts it. The response
 * callback parses the returned dataList, replaces the adapter's data and shows or hides the empty
 * view. The keyword is also kept in hisSearch, so a pull-to-refresh repeats the same query. The
 * adapter and listeners are built in onActivityCreated, which Android runs before onStart
 * registers for events.
 */
package com.kr.police.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.activity.BaseFragment;
import com.kr.police.bean.HomeServ;
import com.kr.police.bean.MessageEvent;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.InteractJumpUtil;
import com.kr.police.util.RecyclerViewSpacesItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search_self_service)
public class SearchSelfServiceFragment extends BaseFragment {

    /**
     * Created in onActivityCreated; each successful response gives it a new list through
     * setNewData, and the click handler reads positions from its current data.
     */
    private MyAdapter recyclerGridViewAdapter;
    @ViewInject(R.id.recylerview)
    RecyclerView recyclerView;
    @ViewInject(R.id.swip_refresh)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.emptyview)
    private View emptyview;

    List<HomeServ.ServiceList> serviceLists = new ArrayList<>();
    private int pageIndex = 1;
    /**
     * Keyword that pull-to-refresh sends again; it keeps this fixed initial text until the first
     * "doSearch" event overwrites it with that event's content.
     */
    String hisSearch = "adjhajdajkjskjfkwsdfwdfwf";//历史搜索关键词

    public static SearchSelfServiceFragment newInstance(){
        Bundle args = new Bundle();
        SearchSelfServiceFragment fragment = new SearchSelfServiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // recyclerView, refreshLayout and emptyview can be used from here on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HashMap<String, Integer> map = new HashMap<>();
        map.put("top_decoration",40);

        // A span count of 1 makes the grid a plain vertical list with one result per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(map,1,30));
        
        recyclerGridViewAdapter = new MyAdapter(R.layout.item_text_bg_gray,serviceLists);
        recyclerView.setAdapter(recyclerGridViewAdapter);
        
        // Re-runs the last keyword; every branch of initData's callback turns the spinner off, so
        // no extra stop is needed here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(hisSearch);
            }
        });

        recyclerGridViewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                InteractJumpUtil.jump(getActivity(),recyclerGridViewAdapter.getData().get(position));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so searches are only received while the
        // fragment is started; the pairing also prevents a second registration of the same
        // subscriber, which EventBus rejects.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; only "doSearch" messages start a request, and their content
     * becomes the keyword for later refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if(messageEvent.getMessage().equals("doSearch")){
            initData(messageEvent.getContent());
            hisSearch = messageEvent.getContent();//保存搜索内容
        }
    }

    public void initData(String searchStr){
        // Each call starts its own request and none is cancelled, so when two searches overlap,
        // the response that arrives last decides what the list shows.
        String url = GlobalSet.BASE_URL+"search/searchBusinessByKeywords";

        OkHttpUtils.post().url(url)
                .addParams("keywords",searchStr)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // The spinner is stopped before the message, so both error branches leave it off;
                // a SocketTimeoutException gets the timeout text and any other error gets the
                // generic network text.
                refreshLayout.setRefreshing(false);
                if(e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(getActivity(), "连接超时");
                } else {
                    CommonFuncUtil.getToast(getActivity(), "网络连接失败");
                }
            }

            @Override
            public void onResponse(String response, int i) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("status") == 0){
                        // The dataList array is turned back into JSON text for fastjson. An empty
                        // array becomes "[]", which is not empty text, so it parses to a size-0
                        // list and reaches the branch that shows the empty view.
                        String dataStrings = jsonObject.optJSONObject("data").optJSONArray("dataList").toString();
                        if(!TextUtils.isEmpty(dataStrings)) {
                            serviceLists = JSON.parseArray(dataStrings, HomeServ.ServiceList.class);
                            recyclerGridViewAdapter.setNewData(serviceLists);
                            if(serviceLists.size() == 0){
                                emptyview.setVisibility(View.VISIBLE);
                            }else{
                                emptyview.setVisibility(View.GONE);
                            }
                        } else {
                            emptyview.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    } else {
                        // A non-zero status counts as a server-side failure, and the whole
                        // response object is passed to handleError.
                        refreshLayout.setRefreshing(false);
                        CommonFuncUtil.handleError(getActivity(), jsonObject);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    CommonFuncUtil.handleError(getActivity(), e);
                }

            }
        });

    }

    /**
     * Binds each ServiceList's service name into tv_item_text of the item_text_bg_gray row; no
     * other field is displayed.
     */
    private class MyAdapter extends BaseQuickAdapter<HomeServ.ServiceList,BaseViewHolder> {

        public MyAdapter(int layoutResId, @Nullable List<HomeServ.ServiceList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeServ.ServiceList item) {
            helper.setText(R.id.tv_item_text, item.getServiceName());
        }


    }
}
