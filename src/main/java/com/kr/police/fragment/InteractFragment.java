/*
 * Builds the police-interaction screen from one GET request: a three-column grid of organisation
 * functions, a list of wanted notices, two lost-and-found cards and a three-column grid of
 * government services. onViewCreated creates the lists, initView wires each RecyclerView to its
 * adapter, and getdata then fetches the payload. A status of 0 parses it into the interaction
 * field, which setUI spreads over the adapters and cards. Errors swap in the empty view, whose
 * retry button calls getdata again. The click handlers read the shared interaction field and do
 * nothing until a successful response has set it.
 */
package com.kr.police.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.activity.ArticleInfoActivity;
import com.kr.police.activity.BaseFragment;
import com.kr.police.activity.LeaderShipActivity;
import com.kr.police.activity.LostFoundListActivity;
import com.kr.police.activity.OrganizationMapActivity;
import com.kr.police.activity.WantedListActivity;
import com.kr.police.bean.ArticleInfo;
import com.kr.police.bean.HomeServ;
import com.kr.police.bean.Interaction;
import com.kr.police.bean.OrganFunction;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.InteractJumpUtil;
import com.kr.police.util.RecyclerViewSpacesItemDecoration;
import com.kr.police.view.CustomDecoration;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.squareup.picasso.Picasso;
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
 * The layout is bound by xUtils through this annotation and the ViewInject fields below, which are
 * filled by the inject call in onCreateView.
 */
@ContentView(R.layout.fragment_interact)
public class InteractFragment extends BaseFragment {
    @ViewInject(R.id.inter_recylerView)
    private RecyclerView areaRecyler;
    @ViewInject(R.id.inter_recylerView_wanted)
    private RecyclerView wantedRecyler;
    @ViewInject(R.id.zhengwu_recycler)
    private RecyclerView zhengwuRecycler;
    @ViewInject(R.id.inter_wanted_more)
    private TextView tvWantMore;
    @ViewInject(R.id.inter_lost_img1)
    private ImageView ivLostImg;
    @ViewInject(R.id.inter_lost_tv1)
    private TextView tvLostTv1;
    @ViewInject(R.id.inter_lost_img2)
    private ImageView ivLostImg2;
    @ViewInject(R.id.inter_lost_tv2)
    private TextView tvLostTv2;
    @ViewInject(R.id.mapview)
    private ImageView mapView;
    /**
     * emptyview and contentView are toggled as a pair on every outcome of getdata: one is made
     * visible and the other gone, depending on whether the last reply succeeded.
     */
    @ViewInject(R.id.emptyview)
    private View emptyview;
    @ViewInject(R.id.contentview)
    private View contentView;
    /**
     * This list stays empty, because setUI hands the adapter the list taken from interaction
     * instead.
     */
    private List<OrganFunction> organFunctionList = new ArrayList<>();
    private OrganAdapter organAdapter;
    private List<ArticleInfo> lostfoundList;
    private WantedAdapter wantedAdapter;
    private List<ArticleInfo> wantedList;
    private ServAdapter zhengwuAdapter;
    /**
     * Holds the last successfully parsed payload and is null before that; every click handler that
     * reads it tests for null first.
     */
    private Interaction interaction;
    /**
     * Null until a reply carries governmentServiceList; the service grid's click listener indexes
     * it directly.
     */
    private List<HomeServ.ServiceList> zhengwuList;
    /**
     * Created in initView, shown when getdata starts and dismissed in each of its outcome
     * branches.
     */
    private QMUITipDialog tipDialog = null;

    public static InteractFragment newInstance() {

        return new InteractFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inject inflates fragment_interact and fills the ViewInject fields, so those fields can
        // be used from onViewCreated on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lists are made before initView because the adapters are built over them. initView
        // must also run before getdata, which shows tipDialog and fills adapters that are created
        // there.
        wantedList = new ArrayList<>();
        lostfoundList = new ArrayList<>();
        initView();
        getdata();
    }

    /**
     * The Event annotations route clicks on these view ids to the private methods below through
     * xUtils.
     */
    @Event(value = R.id.inter_leader_ship)
    private void goLeaderShip(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), LeaderShipActivity.class, false);
    }

    @Event(value = R.id.mapview)
    private void goMap(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), OrganizationMapActivity.class, false);
    }

    @Event(value = R.id.inter_wanted_more)
    private void gowanted(View view) {
        // Without a loaded payload the list id is unknown, so the tap is ignored.
        if (interaction != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", interaction.getWantedAssistId());
            CommonFuncUtil.goNextActivityWithArgs(getActivity(), WantedListActivity.class, bundle, false);
        }
    }

    @Event(value = R.id.inter_lostmore)
    private void golost(View view) {
        if (interaction != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", interaction.getLostFoundId());
            CommonFuncUtil.goNextActivityWithArgs(getActivity(), LostFoundListActivity.class, bundle, false);
        }
    }

    @Event(value = R.id.inter_lost_card1)
    private void card1(View view) {
        // Card one needs at least one lost-and-found entry and card two needs at least two; the id
        // of that entry opens its article.
        if (interaction != null && interaction.getLostFoundInfoList() != null && interaction.getLostFoundInfoList().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", interaction.getLostFoundInfoList().get(0).getId());
            CommonFuncUtil.goNextActivityWithArgs(getActivity(), ArticleInfoActivity.class, bundle, false);
        }
    }

    @Event(value = R.id.inter_lost_card2)
    private void card2(View view) {
        if (interaction != null && interaction.getLostFoundInfoList() != null && interaction.getLostFoundInfoList().size() > 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", interaction.getLostFoundInfoList().get(1).getId());
            CommonFuncUtil.goNextActivityWithArgs(getActivity(), ArticleInfoActivity.class, bundle, false);
        }
    }

    private void initView() {
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        // The area grid has three columns, and spacing values are passed to the decoration keyed
        // by side name.
        HashMap<String, Integer> areaMap = new HashMap<>();
        areaMap.put("top_decoration", 40);
        GridLayoutManager areaManager = new GridLayoutManager(getActivity(), 3);
        areaRecyler.setLayoutManager(areaManager);
        areaRecyler.addItemDecoration(new RecyclerViewSpacesItemDecoration(areaMap, 3, 30));
        organAdapter = new OrganAdapter(R.layout.item_interact_jigou, organFunctionList);
        areaRecyler.setAdapter(organAdapter);

        HashMap<String, Integer> wantedMap = new HashMap<>();
        wantedMap.put("top_decoration", 1);
        LinearLayoutManager wantedManager = new LinearLayoutManager(getActivity());
        wantedManager.setOrientation(LinearLayoutManager.VERTICAL);
        wantedRecyler.setLayoutManager(wantedManager);
        // The wanted list gets a sp_diliver divider, sized from 10 passed through dip2px.
        wantedRecyler.addItemDecoration(new CustomDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                R.drawable.sp_diliver, CommonFuncUtil.dip2px(getActivity(), 10)));
        wantedAdapter = new WantedAdapter(R.layout.item_text, wantedList);
        wantedRecyler.setAdapter(wantedAdapter);
        wantedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Reads the adapter's own data, which setUI replaces with the wanted list from
                // interaction, so the position matches the tapped row.
                bundle.putInt("id", wantedAdapter.getData().get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(getActivity(), ArticleInfoActivity.class, bundle, false);
            }
        });
        HashMap<String, Integer> zhengwuMap = new HashMap<>();
        zhengwuMap.put("top_decoration", 40);
        zhengwuMap.put("left_decoration", 20);
        zhengwuMap.put("right_decoration", 20);
        GridLayoutManager zhengwuManager = new GridLayoutManager(getActivity(), 3);
        zhengwuRecycler.setLayoutManager(zhengwuManager);
        zhengwuRecycler.addItemDecoration(new RecyclerViewSpacesItemDecoration(zhengwuMap, 3, 30));
        zhengwuAdapter = new ServAdapter(R.layout.item_home_service_with_border, zhengwuList);
        zhengwuRecycler.setAdapter(zhengwuAdapter);
        zhengwuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexes zhengwuList, the same list last handed to setNewData, so positions line
                // up with the rows shown.
                InteractJumpUtil.jump(getActivity(), zhengwuList.get(position));
            }
        });

    }

    @Event(value = R.id.try_btn)
    private void tryAgain(View view) {
        getdata();
    }

    private void getdata() {
        // The loading dialog is dismissed in the error, success, failure-status and parse-error
        // paths alike.
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "interaction/getPoliceInteraction";
        OkHttpUtils.get().url(url)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                contentView.setVisibility(View.GONE);
                emptyview.setVisibility(View.VISIBLE);
                tipDialog.dismiss();
                // A timeout gets its own toast, and any other failure gets a generic
                // network-failure toast.
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(getActivity(), "连接超时");
                } else {
                    CommonFuncUtil.getToast(getActivity(), "网络连接失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // A status of 0 marks success; any other value shows the empty view and passes
                    // the whole object to handleError.
                    if (status == 0) {
                        contentView.setVisibility(View.VISIBLE);
                        emptyview.setVisibility(View.GONE);
                        String data = jsonObject.optString("data");
                        // optString returns an empty string when data is absent, so parsing is
                        // skipped and interaction and the views keep their previous values.
                        if (!TextUtils.isEmpty(data)) {
                            interaction = JSON.parseObject(data, Interaction.class);
                            setUI();
                        }
                        // getJSONObject throws if data is missing or is not an object. The catch
                        // below then shows the empty view, even though the content view was
                        // already made visible above.
                        String zhengwuJson = jsonObject.getJSONObject("data").optString("governmentServiceList");
                        if (!TextUtils.isEmpty(zhengwuJson)) {
                            zhengwuList = JSON.parseArray(zhengwuJson, HomeServ.ServiceList.class);
                            zhengwuAdapter.setNewData(zhengwuList);
                        }
                        tipDialog.dismiss();
                    } else {
                        contentView.setVisibility(View.GONE);
                        emptyview.setVisibility(View.VISIBLE);
                        tipDialog.dismiss();
                        CommonFuncUtil.handleError(getActivity(), jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    contentView.setVisibility(View.GONE);
                    emptyview.setVisibility(View.VISIBLE);
                    tipDialog.dismiss();
                    CommonFuncUtil.handleError(getActivity(), e);
                }
            }

        });
    }

    /**
     * Service tiles. The icon path is used as is when it contains http; otherwise it is appended
     * to BASE_IMG_URL, and a failed load shows img_loading.
     */
    private class ServAdapter extends BaseQuickAdapter<HomeServ.ServiceList, BaseViewHolder> {
        public ServAdapter(int layoutResId, @Nullable List<HomeServ.ServiceList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeServ.ServiceList item) {
            ImageView imageView = helper.getView(R.id.item_home_service_img);
            // For example, a servicePic of icon/a.png loads BASE_IMG_URL followed by icon/a.png,
            // while a full http or https address loads unchanged.
            Picasso.get().load(item.getServicePic().contains("http") ? item.getServicePic() : GlobalSet.BASE_IMG_URL + item.getServicePic()).error(R.drawable.img_loading).into(imageView);
            helper.setText(R.id.item_home_service_text, item.getServiceName());
            ((TextView) (helper.getView(R.id.item_home_service_text))).setTextColor(getResources().getColor(R.color.fuwu_color));
        }
    }

    /**
     * Each organisation function tile shows only its channel title.
     */
    private class OrganAdapter extends BaseQuickAdapter<OrganFunction, BaseViewHolder> {

        public OrganAdapter(int layoutResId, @Nullable List<OrganFunction> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrganFunction item) {
            helper.setText(R.id.item_interact_jigou_name, item.getChannelTitle());
        }
    }

    /**
     * Each wanted row shows only the article title; the listener set in initView opens the article
     * by id.
     */
    private class WantedAdapter extends BaseQuickAdapter<ArticleInfo, BaseViewHolder> {
        public WantedAdapter(int layoutResId, @Nullable List<ArticleInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleInfo item) {
            helper.setText(R.id.tv_item_text, item.getTitle());

        }
    }

    /**
     * Each section of interaction is applied only when its list is non-null, so a missing section
     * keeps what that adapter last showed.
     */
    private void setUI() {
        if (interaction != null) {
            if (interaction.getOrganizationFunctionList() != null) {
                organAdapter.setNewData(interaction.getOrganizationFunctionList());
            }
            if (interaction.getWantedAssistInfoList() != null) {
                wantedAdapter.setNewData(interaction.getWantedAssistInfoList());
            }
            // The two cards are filled only when at least two entries exist. With a single entry
            // neither card's image or text changes, though card1 can still open that entry.
            if (interaction.getLostFoundInfoList() != null && interaction.getLostFoundInfoList().size() > 1) {
                if (interaction.getLostFoundInfoList().get(0).getImageList() != null && interaction.getLostFoundInfoList().get(0).getImageList().size() > 0) {
                    // Only the first image of the entry is shown, using the same http test and
                    // BASE_IMG_URL prefixing as ServAdapter.
                    Picasso.get().load(interaction.getLostFoundInfoList().get(0).getImageList().get(0).contains("http") ? interaction.getLostFoundInfoList().get(0).getImageList().get(0) : GlobalSet.BASE_IMG_URL + interaction.getLostFoundInfoList().get(0).getImageList().get(0)).error(R.drawable.img_loading).placeholder(R.drawable.img_loading).into(ivLostImg);
                } else {
                    // With no images, both the placeholder and the error drawable are img_loading,
                    // so the card shows that drawable instead of an image left over from an
                    // earlier payload.
                    Picasso.get().load("error").error(R.drawable.img_loading).placeholder(R.drawable.img_loading).into(ivLostImg);
                }

                if (interaction.getLostFoundInfoList().get(1).getImageList() != null && interaction.getLostFoundInfoList().get(1).getImageList().size() > 0) {
                    Picasso.get().load(interaction.getLostFoundInfoList().get(1).getImageList().get(0).contains("http") ? interaction.getLostFoundInfoList().get(1).getImageList().get(0) : GlobalSet.BASE_IMG_URL + interaction.getLostFoundInfoList().get(1).getImageList().get(0)).error(R.drawable.img_loading).placeholder(R.drawable.img_loading).into(ivLostImg2);
                } else {
                    Picasso.get().load("error").error(R.drawable.img_loading).placeholder(R.drawable.img_loading).into(ivLostImg2);
                }

                tvLostTv1.setText(interaction.getLostFoundInfoList().get(0).getTitle());
                tvLostTv2.setText(interaction.getLostFoundInfoList().get(1).getTitle());
            }

        }
    }
}
