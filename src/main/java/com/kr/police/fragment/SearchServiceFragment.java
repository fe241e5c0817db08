/*
 * Fetches services matching a keyword from the search/searchServiceByKeywords endpoint, lists
 * their names in one column and opens the tapped one. Keywords come in as "doSearch" MessageEvents
 * while the fragment is started. initData posts each keyword with a fixed serviceCode of "0", and
 * the response replaces the adapter's list and toggles the empty view. hisSearch keeps the latest
 * keyword for pull-to-refresh. The nested GridSpacingItemDecoration computes offsets that give
 * equal gaps between the columns of a grid from a span count and a spacing.
 */
package com.kr.police.fragment;

import android.graphics.Rect;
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

@ContentView(R.layout.fragment_search_service)
public class SearchServiceFragment extends BaseFragment {

    /**
     * Built in onActivityCreated, which runs before onStart registers for events, so searches
     * started by events find it in place.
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
     * Sent again on pull-to-refresh; holds this fixed initial text until the first "doSearch"
     * event replaces it.
     */
    String hisSearch = "adjhajdajkjskjfkwsdfwdfwf";

    public static SearchServiceFragment newInstance(){
        Bundle args = new Bundle();
        SearchServiceFragment fragment = new SearchServiceFragment();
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

        HashMap<String, Integer> map = new HashMap<>();
        map.put("top_decoration",40);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The map entry and the values 1 and 30 are read by RecyclerViewSpacesItemDecoration to
        // space the rows.
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(map,1,30));

        recyclerGridViewAdapter = new MyAdapter(R.layout.item_text_bg_gray,serviceLists);
        recyclerView.setAdapter(recyclerGridViewAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the stored keyword; the callback in initData clears the refreshing state
                // on every outcome.
                initData(hisSearch);
            }
        });

        recyclerGridViewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped position indexes the adapter's current data, which is the list from
                // the latest successful response.
                InteractJumpUtil.jump(getActivity(),recyclerGridViewAdapter.getData().get(position));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only between onStart and onStop
        // and the fragment is not registered twice in a row.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Only "doSearch" messages trigger a request; the request goes out before the keyword is
        // saved, but both use the same content.
        if(messageEvent.getMessage().equals("doSearch")){
            initData(messageEvent.getContent());
            hisSearch = messageEvent.getContent();
        }
    }

    public void initData(String searchStr){
        String url = GlobalSet.BASE_URL+"search/searchServiceByKeywords";

        // Posts the keyword as a form parameter together with serviceCode "0"; overlapping calls
        // are not cancelled, so the last response to arrive decides the list.
        OkHttpUtils.post().url(url)
                .addParams("keywords",searchStr)
                .addParams("serviceCode","0")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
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
                        // dataList is re-serialized for fastjson; an empty array yields "[]",
                        // which passes the isEmpty check, parses to an empty list and so shows the
                        // empty view.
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

    private class MyAdapter extends BaseQuickAdapter<HomeServ.ServiceList,BaseViewHolder> {

        public MyAdapter(int layoutResId, @Nullable List<HomeServ.ServiceList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeServ.ServiceList item) {
            helper.setText(R.id.tv_item_text, item.getServiceName());
        }


    }

    /**
     * Gives grid items offsets so that every column ends up the same width and neighbours are
     * separated by spacing; includeEdge decides whether the outer left, right and top edges also
     * get spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right offsets of
                // 30/10, 20/20 and 10/30. Each inner gap is then 10+20 or 20+10 = 30, and every
                // item loses 40 in width.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row (positions below spanCount) gets a top offset, and every item
                // gets a bottom one, so each gap between rows equals spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same example gives 0/20, 10/10 and 20/0: inner gaps are still
                // 30, outer edges are 0, and every item loses 20.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Every row after the first gets its gap as a top offset, so nothing is added
                // above the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
