/*
 * Builds a home screen from one GET request to home/getHomeInfo. onActivityCreated creates the
 * loading dialog, starts the request, then sets up a vertical news list and a four-column service
 * grid whose adapters wrap the fragment's list fields. When the answer arrives, onResponse parses
 * each section of its data object with fastjson, replaces those list fields and feeds them to the
 * adapters, the rotating banner, the head news title and two fixed banner images. Click handlers
 * later read the state the response leaves behind (channelId, bannerId, doanloadUrl, headNew,
 * bannerBeanList) to open article, web, message, search and news-list screens. On a failed or
 * rejected request the content view is hidden, the empty view is shown, and tryAgain can rerun the
 * request.
 */
package com.kr.police.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.activity.ArticleInfoActivity;
import com.kr.police.activity.HomeNewsActivity;
import com.kr.police.activity.InteractionWebActivity;
import com.kr.police.activity.MainActivity;
import com.kr.police.activity.MsgActivity;
import com.kr.police.activity.SearchHomeActivity;
import com.kr.police.bean.ArticleInfo;
import com.kr.police.bean.BannerBean;
import com.kr.police.bean.HomeServ;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.InteractJumpUtil;
import com.kr.police.util.RecyclerViewSpacesItemDecoration;
import com.kr.police.view.CustomDecoration;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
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

@ContentView(R.layout.fragment_home)
public class HomeFragment extends Fragment implements OnBannerListener {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Cached on first onActivityCreated; ServAdapter reads its imageOptions, so it must be set
     * before any service cell is bound.
     */
    private PoliceApplication mApplication;

    @ViewInject(R.id.contentview)
    private View contentView;
    @ViewInject(R.id.emptyview)
    private View emptyview;
    @ViewInject(R.id.download_app)
    private ImageView downBanner;

    /**
     * Replaced by a new list on each successful response and handed to the adapter through
     * setNewData, so the item click handler's index into this field matches the adapter's order.
     */
    private List<ArticleInfo> homeNewsList = new ArrayList<>();
    /**
     * Same pattern as homeNewsList: the list object the adapter holds and this field point to the
     * same list after each response, which the click handler relies on.
     */
    private List<HomeServ.ServiceList> homeServList = new ArrayList<>();
    /**
     * Filled from the bannerServices section; setBanner only draws it when it has one or two
     * entries.
     */
    private List<HomeServ.ServiceList> serviceBanner = new ArrayList<>();
    /**
     * Indexed by OnBannerClick with the banner position, which works because initBanner builds its
     * image and title lists in this list's order.
     */
    private List<BannerBean> bannerBeanList = new ArrayList<>();
    @ViewInject(R.id.head_title)
    private TextView headTitle;
    /**
     * Empty until the first successful response, then the decimal text of data.channelId, or "0"
     * when that key is missing because optInt defaults to 0.
     */
    String channelId = "";
    @ViewInject(R.id.news_lists)
    RecyclerView newsView;
    @ViewInject(R.id.service_recylerview)
    private RecyclerView serviceRecyclerView;
    @ViewInject(R.id.banner)
    private Banner banner;
    /**
     * Null until a response carries headNews; goHeadnew and setHeadNew both check for null.
     */
    ArticleInfo headNew;
    private MyAdappter newsAdappter;
    private ServAdapter servAdapter;
    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mApplication == null) {
            mApplication = (PoliceApplication) getActivity().getApplication();
        }
        initView();
        // initData only starts the request; its callback uses newsAdappter and servAdapter, which
        // are assigned further down this method.
        initData();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        newsView.setLayoutManager(manager);
        // The divider drawable is spaced by 10 dp, converted to pixels for the current screen
        // density.
        newsView.addItemDecoration(new CustomDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.sp_diliver, CommonFuncUtil.dip2px(getActivity(), 10)));
        newsAdappter = new MyAdappter(homeNewsList);
        // Inflated without a parent, so the root's layout attributes are not applied; MATCH_PARENT
        // is set explicitly on the next line so the no-data view fills the list.
        View view = getLayoutInflater().inflate(R.layout.view_no_data, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        newsAdappter.setEmptyView(view);
        newsView.setAdapter(newsAdappter);
        newsAdappter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The article id comes from the list field, which is the same list the adapter
                // displays.
                bundle.putInt("id", homeNewsList.get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(getActivity(), ArticleInfoActivity.class, bundle, false);
            }
        });
        // Spacing passed to the grid decoration is keyed by "top_decoration"; the same setup is
        // used for the service grid in HomeServiceFragment.
        HashMap<String, Integer> map = new HashMap<>();
        map.put("top_decoration", 40);
        GridLayoutManager manager1 = new GridLayoutManager(getActivity(), 4);
        serviceRecyclerView.setLayoutManager(manager1);
        serviceRecyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(map, 4, 30));
        servAdapter = new ServAdapter(R.layout.item_home_service_large, homeServList);
        serviceRecyclerView.setAdapter(servAdapter);
        servAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A service whose code is "9000" switches the host screen to tab index 1 instead
                // of going through InteractJumpUtil; the cast requires the host activity to be a
                // MainActivity.
                if (servAdapter.getItem(position).getServiceCode().equals("9000")) {
                    ((MainActivity) getActivity()).setChioceItem(1);
                } else {
                    InteractJumpUtil.jump(getActivity(), homeServList.get(position));
                }
            }
        });
    }

    /**
     * doanloadUrl is only filled when bannerServices has exactly two entries; while it is empty a
     * tap does nothing.
     */
    @Event(R.id.download_app)
    private void getApp(View view) {
        if (!TextUtils.isEmpty(doanloadUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", doanloadUrl);
            CommonFuncUtil.goNextActivityWithArgs(getActivity(), InteractionWebActivity.class, bundle, false);
        }
    }

    @Event(R.id.msg_rl)
    private void msg(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), MsgActivity.class, false);
    }

    /**
     * Reruns the whole request, so the loading dialog shows again and every section is reloaded.
     */
    @Event(R.id.btn_tryagain)
    private void tryAgain(View view) {
        initData();
    }

    /**
     * Passes channelId as text; before any successful response this is the empty string.
     */
    @Event(R.id.article_more)
    private void goNewsList(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("channelId", channelId);
        CommonFuncUtil.goNextActivityWithArgs(getActivity(), HomeNewsActivity.class, bundle, false);
    }

    @Event(R.id.search_rl)
    private void goSearch(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), SearchHomeActivity.class, false);
    }

    /**
     * position is the index into the image list built by initBanner, which follows bannerBeanList
     * one to one.
     */
    @Override
    public void OnBannerClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", bannerBeanList.get(position).getId());
        CommonFuncUtil.goNextActivityWithArgs(getActivity(), ArticleInfoActivity.class, bundle, false);
    }

    /**
     * Multi-type news adapter: each article's item type picks one of three registered layouts, and
     * convert fills that layout's views. Type 1 binds text only, type 3 binds text and one image,
     * type 2 binds text and three images.
     */
    public class MyAdappter extends BaseMultiItemQuickAdapter<ArticleInfo, BaseViewHolder> {

        public MyAdappter(List<ArticleInfo> data) {
            super(data);
            addItemType(1, R.layout.item_news_type3);
            addItemType(2, R.layout.item_news_type1);
            addItemType(3, R.layout.item_news_type2);
        }

        @Override
        public void setNewData(@Nullable List<ArticleInfo> data) {
            super.setNewData(data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleInfo item) {
            // An item type other than 1, 2 or 3 falls through the switch and leaves the row's
            // views unset.
            switch (helper.getItemViewType()) {
                case 1:
                    //纯文字类型
                    helper.setText(R.id.item_news_type3_title, item.getTitle() + "")
                            .setText(R.id.item_news_type3_time, item.getTime());
                    setArtivleType(item.getType(), helper.getView(R.id.item_news_type3_type));
                    break;

                case 3:
                    //左图右文类型
                    helper.setText(R.id.item_news_type2_title, item.getTitle() + "");
                    helper.setText(R.id.item_news_type2_time, item.getTime() + "");
                    setArtivleType(item.getType(), helper.getView(R.id.item_news_type2_type));
                    // A path containing "http" is used as it is, anything else is prefixed with
                    // BASE_IMG_URL; for example "img/a.jpg" becomes BASE_IMG_URL + "img/a.jpg".
                    // This layout needs at least one entry in the image list.
                    Picasso.get()
                            .load(item.getImageList().get(0).contains("http") ? item.getImageList().get(0) : GlobalSet.BASE_IMG_URL + item.getImageList().get(0))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into((ImageView) helper.getView(R.id.item_news_type2iv));
                    break;
                case 2:
                    //三张图片类型
                    helper.setText(R.id.item_news_type1_title, item.getTitle() + "");
                    helper.setText(R.id.item_news_type1_time, item.getTime() + "");
                    setArtivleType(item.getType(), helper.getView(R.id.item_news_type1_type));
                    // This layout reads image indexes 0, 1 and 2, so the article needs at least
                    // three image paths, each resolved with the same "http" rule as above.
                    Picasso.get()
                            .load(item.getImageList().get(0).contains("http") ? item.getImageList().get(0) : GlobalSet.BASE_IMG_URL + item.getImageList().get(0))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into((ImageView) helper.getView(R.id.item_news_type1_img1));
                    Picasso.get()
                            .load(item.getImageList().get(1).contains("http") ? item.getImageList().get(1) : GlobalSet.BASE_IMG_URL + item.getImageList().get(1))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into((ImageView) helper.getView(R.id.item_news_type1_img2));
                    Picasso.get()
                            .load(item.getImageList().get(2).contains("http") ? item.getImageList().get(2) : GlobalSet.BASE_IMG_URL + item.getImageList().get(2))
                            .error(R.drawable.img_loading)
                            .placeholder(R.drawable.img_loading)
                            .into((ImageView) helper.getView(R.id.item_news_type1_img3));
                    break;
            }

        }
    }

    /**
     * Each of the three recognised labels sets the text together with its own background shape and
     * text colour; any other value hides the label. type must not be null, since equals is called
     * on it.
     */
    private void setArtivleType(String type, TextView textView) {
        // recycled views may have been hidden for an earlier item
        textView.setVisibility(View.VISIBLE);
        if (type.equals("热门")) {
            textView.setText(type);
            textView.setBackgroundResource(R.drawable.sp_orange_shape);
            textView.setTextColor(Color.parseColor("#F56521"));
        } else if (type.equals("置顶")) {
            textView.setText(type);
            textView.setBackgroundResource(R.drawable.sp_blue_shape);
            textView.setTextColor(Color.parseColor("#1682E2"));
        } else if (type.equals("推荐")) {
            textView.setText(type);
            textView.setBackgroundResource(R.drawable.sp_green_shape);
            textView.setTextColor(Color.parseColor("#47C265"));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Created once in initView, which must run before initData because initData shows this dialog
     * straight away.
     */
    private QMUITipDialog tipDialog = null;

    private void initView() {
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
    }

    private void initData() {
        // The dialog is shown on each call, including retries, and is dismissed in the error
        // branch, in both status branches and when the answer cannot be read.
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "home/getHomeInfo";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tipDialog.dismiss();
                        contentView.setVisibility(View.GONE);
                        emptyview.setVisibility(View.VISIBLE);
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(getActivity(), "连接超时");
                        } else {
                            CommonFuncUtil.getToast(getActivity(), "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Only a response with status 0 fills the screen; any other status is
                        // handed to handleError with the parsed object, and unparseable text or
                        // missing keys land in the catch branch.
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                            if (json.getInt("status") == 0) {
                                contentView.setVisibility(View.VISIBLE);
                                emptyview.setVisibility(View.GONE);
                                // getJSONObject throws when data is missing, sending control to
                                // the catch branch, so the optJSONObject calls below always find
                                // the object.
                                String serviceJson = json.getJSONObject("data").optString("services");
                                if (!TextUtils.isEmpty(serviceJson)) {
                                    // Only replaced when the section is present and non-empty;
                                    // otherwise the grid keeps the services from the previous
                                    // load.
                                    homeServList = JSON.parseArray(serviceJson, HomeServ.ServiceList.class);
                                    servAdapter.setNewData(homeServList);
                                }

                                String bannerListJson = json.optJSONObject("data").optString("bannerList");
                                if (!TextUtils.isEmpty(bannerListJson)) {
                                    bannerBeanList = JSON.parseArray(bannerListJson, BannerBean.class);
                                }
                                // Runs even when bannerList is absent, rebuilding the banner from
                                // whatever bannerBeanList already holds, which is an empty list on
                                // the first load.
                                initBanner();

                                channelId = json.optJSONObject("data").optInt("channelId") + "";

                                String bannerServicesJson = json.optJSONObject("data").optString("bannerServices");
                                if (!TextUtils.isEmpty(bannerServicesJson)) {
                                    serviceBanner = JSON.parseArray(bannerServicesJson, HomeServ.ServiceList.class);
                                    // Drawn only when the section is present; setBanner then
                                    // decides by list size what to show.
                                    setBanner(serviceBanner);
                                }

                                String headNewJson = json.optJSONObject("data").optString("headNews");
                                if (!TextUtils.isEmpty(headNewJson)) {
                                    headNew = JSON.parseObject(headNewJson, ArticleInfo.class);
                                    // setHeadNew only sets the title text; the head news id is
                                    // read later by goHeadnew.
                                    setHeadNew();
                                }

                                String articleListJson = json.optJSONObject("data").optString("articleList");
                                if (!TextUtils.isEmpty(articleListJson)) {
                                    // When articleList is missing or empty the previous list stays
                                    // on screen; on the first load the adapter shows the no-data
                                    // view instead.
                                    homeNewsList = JSON.parseArray(articleListJson, ArticleInfo.class);
                                    newsAdappter.setNewData(homeNewsList);
                                }
                                tipDialog.dismiss();
                            } else {
                                tipDialog.dismiss();
                                contentView.setVisibility(View.GONE);
                                emptyview.setVisibility(View.VISIBLE);
                                CommonFuncUtil.handleError(getActivity(), json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipDialog.dismiss();
                            contentView.setVisibility(View.GONE);
                            emptyview.setVisibility(View.VISIBLE);
                            CommonFuncUtil.handleError(getActivity(), e);
                        }
                    }
                });
    }

    /**
     * Builds image and title lists in bannerBeanList's order so that a banner position maps back
     * to the same bean. The pages change every 3000 ms, and start() applies the settings made
     * before it.
     */
    private void initBanner() {
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bannerBeanList.size(); i++) {
            images.add(bannerBeanList.get(i).getImage());
            titles.add(bannerBeanList.get(i).getTitle());
        }
        banner.setBannerStyle(5);
        banner.setImageLoader(new MyLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.setBannerTitles(titles);
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6);
        banner.setImages(images).setOnBannerListener(this).start();
    }

    /**
     * Resolves banner image paths with the same "http" rule as the news rows; an empty path leaves
     * the ImageView untouched.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            String imgurl = (String) path;
            if (!TextUtils.isEmpty(imgurl)) {
                Picasso.get()
                        .load(imgurl.contains("http") ? imgurl : GlobalSet.BASE_IMG_URL + imgurl)
                        .placeholder(R.drawable.img_loading)
                        .error(R.drawable.img_loading)
                        .into(imageView);
            }
        }
    }

    /**
     * Filled by setBanner with the picture of the first bannerServices entry.
     */
    @ViewInject(R.id.news_img)
    private ImageView imgbanner;


    @Event(R.id.news_img)
    private void clicknews(View view) {
        // TextUtils.isEmpty also covers null, so nothing happens before setBanner has run.
        if (TextUtils.isEmpty(bannerId)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The service code of the first bannerServices entry is used as an article id, so it must
        // be a decimal integer or parseInt throws.
        bundle.putInt("id", Integer.parseInt(bannerId));
        CommonFuncUtil.goNextActivityWithArgs(getActivity(), ArticleInfoActivity.class, bundle, false);
    }

    @Event(R.id.head_news_rl)
    private void goHeadnew(View view) {
        if (headNew != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", headNew.getId());
            CommonFuncUtil.goNextActivityWithArgs(getActivity(), ArticleInfoActivity.class, bundle, false);
        }
    }

    /**
     * bannerId is set by setBanner from the first bannerServices entry; doanloadUrl starts empty
     * and takes the second entry's service URL.
     */
    String bannerId;
    String bannerId2;
    String doanloadUrl = "";

    /**
     * With one entry only the first picture and bannerId are set, and doanloadUrl keeps its
     * earlier value. With two entries the first picture goes to imgbanner and the second to
     * downBanner, whose URL becomes the download link. Any other size changes nothing. Picture
     * paths follow the same "http" rule as the other image loaders.
     */
    private void setBanner(List<HomeServ.ServiceList> mlist) {
        if (mlist.size() == 1) {
            bannerId = mlist.get(0).getServiceCode();
            String imgRul = "";
            if (mlist.get(0).getServicePic().contains("http")) {
                imgRul = mlist.get(0).getServicePic();
            } else {
                imgRul = GlobalSet.BASE_IMG_URL + mlist.get(0).getServicePic();
            }
            Glide.with(getActivity()).load(imgRul).into(imgbanner);
        } else if (mlist.size() == 2) {
            bannerId = mlist.get(0).getServiceCode();
            bannerId2 = mlist.get(1).getServiceCode();
            doanloadUrl = mlist.get(1).getServiceUrl();
            String imgRul1 = "";
            if (mlist.get(0).getServicePic().contains("http")) {
                imgRul1 = mlist.get(0).getServicePic();
            } else {
                imgRul1 = GlobalSet.BASE_IMG_URL + mlist.get(0).getServicePic();
            }
            String imgRul2 = "";
            if (mlist.get(1).getServicePic().contains("http")) {
                imgRul2 = mlist.get(1).getServicePic();
            } else {
                imgRul2 = GlobalSet.BASE_IMG_URL + mlist.get(1).getServicePic();
            }
            Glide.with(getActivity()).load(imgRul1).into(imgbanner);
            Glide.with(getActivity()).load(imgRul2).into(downBanner);
        }

    }

    private void setHeadNew() {
        if (headNew != null) {
            headTitle.setText(headNew.getTitle());
        }
    }

    /**
     * Binds the large service cell used on the home grid: picture through xUtils image loading and
     * name coloured with fuwu_color.
     */
    private class ServAdapter extends BaseQuickAdapter<HomeServ.ServiceList, BaseViewHolder> {
        public ServAdapter(int layoutResId, @Nullable List<HomeServ.ServiceList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeServ.ServiceList item) {
            // Like the other image loaders here, a servicePic that contains "http" is used as it
            // is. mApplication is assigned in onActivityCreated before this adapter is created.
            x.image().bind(helper.getView(R.id.item_home_service_img), item.getServicePic().contains("http") ? item.getServicePic() : GlobalSet.BASE_IMG_URL + item.getServicePic(), mApplication.imageOptions);
            helper.setText(R.id.item_home_service_text, item.getServiceName());
            ((TextView) helper.getView(R.id.item_home_service_text)).setTextColor(getResources().getColor(R.color.fuwu_color));

        }
    }
}
