/*
 * Shows a leadership profile screen: one director's avatar, name and introduction at the top, and
 * the other leaders in a three-column grid below. onCreate creates an empty list, wires it into
 * the grid adapter in initView, then fetches the profile with a GET request. A reply whose status
 * is 0 and whose data string is non-empty is parsed into a LeaderShipInfo and handed to setUI.
 * setUI fills the header and replaces the grid's rows; any other status goes to the shared error
 * handler.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.bean.LeaderShipInfo;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.RecyclerViewSpacesItemDecoration;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 地方领导和各部门领导班子
 */
@ContentView(R.layout.activity_leadership)
public class LeaderShipActivity extends BaseActivity {
    @ViewInject(R.id.leader_recylerview)
    private RecyclerView recyclerView;

    @ViewInject(R.id.iv_leader_avatar)
    private ImageView ivLeaderAvatar;

    @ViewInject(R.id.tv_leader_name)
    private TextView tvLeaderName;

    @ViewInject(R.id.tv_leader_introduce)
    private TextView tvLeaderIntro;

    private List<LeaderShipInfo.LeaderInfo> leaderInfoList;

    private LeaderAdapter leaderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The list must exist before initView, because the adapter is built around it and shows
        // its rows until setUI replaces them with the server's list.
        leaderInfoList = new ArrayList<>();
        initView();
        getData();
    }

    private void getData() {
        String url = GlobalSet.BASE_URL + "interaction/getLeadershipProfile";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Timeouts get their own toast and every other transport failure shares a generic
                // network message; nothing on screen is cleared, so the grid stays as it was.
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(LeaderShipActivity.this, "连接超时");
                } else {
                    CommonFuncUtil.getToast(LeaderShipActivity.this, "网络连接失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException if status is missing or not numeric, and the
                    // catch below only logs it, so such a reply changes nothing on screen.
                    if (jsonObject.getInt("status") == 0) {
                        String resultJson = jsonObject.optString("data");
                        // An absent or empty data field is skipped silently, leaving the header
                        // and grid untouched.
                        if (!TextUtils.isEmpty(resultJson)) {
                            LeaderShipInfo leaderShipInfo = JSON.parseObject(resultJson, LeaderShipInfo.class);
                            setUI(leaderShipInfo);
                        }
                    } else {
                        CommonFuncUtil.handleError(LeaderShipActivity.this, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        //顶上到RECYLERVIEW的间距
        HashMap<String, Integer> spaceHashMap = new HashMap<>();
        // Only the top spacing is given in the map; the 3 passed next matches the span count of
        // the GridLayoutManager built below.
        spaceHashMap.put("top_decoration", 60);
        RecyclerViewSpacesItemDecoration recyclerViewSpacesItemDecoration = new RecyclerViewSpacesItemDecoration(spaceHashMap, 3, 30);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(recyclerViewSpacesItemDecoration);
        leaderAdapter = new LeaderAdapter(R.layout.item_leader, leaderInfoList);
        recyclerView.setAdapter(leaderAdapter);
    }

    //设置UI
    private void setUI(LeaderShipInfo leaderShipInfo) {
        // Both the object and its director must be present; without a director the leader list is
        // not applied either, so the grid stays empty.
        if (leaderShipInfo != null && leaderShipInfo.getDirectorInfo() != null) {
            // The image path from the server is appended to BASE_IMG_URL as is, with no check for
            // an absolute URL.
            x.image().bind(ivLeaderAvatar, GlobalSet.BASE_IMG_URL + leaderShipInfo.getDirectorInfo().getImage(), PoliceApplication.imageOptions);
            tvLeaderName.setText(leaderShipInfo.getDirectorInfo().getName());
            tvLeaderIntro.setText(leaderShipInfo.getDirectorInfo().getInfo());

            leaderAdapter.setNewData(leaderShipInfo.getLeadershipInfoList());
        }
    }

    /**
     * Binds each item_leader row: name, brief text and an avatar whose address is BASE_IMG_URL
     * followed by the item's image path.
     */
    private class LeaderAdapter extends BaseQuickAdapter<LeaderShipInfo.LeaderInfo, BaseViewHolder> {

        public LeaderAdapter(int layoutResId, List<LeaderShipInfo.LeaderInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LeaderShipInfo.LeaderInfo item) {
            helper.setText(R.id.item_leader_name, item.getName());
            helper.setText(R.id.item_leader_brief, item.getBrief());
            x.image().bind(helper.getView(R.id.item_leader_avatar), GlobalSet.BASE_IMG_URL + item.getImage(), PoliceApplication.imageOptions);
        }
    }
}
