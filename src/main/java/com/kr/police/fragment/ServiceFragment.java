/*
 * Downloads the service categories from service/getServices and stacks one ServiceView per
 * category in a scrolling container, with a tab of the same name for each. Tabs and scroll
 * position follow each other: picking a tab smooth-scrolls to that section, and a scroll the user
 * starts moves the tab indicator to the section being read. The isScroll flag tells the two cases
 * apart, because a touch sets it and a tab selection clears it, so scrolls made by smoothScrollTo
 * leave the tabs alone. A failed load swaps the content for an empty view whose retry button
 * repeats the request.
 */
package com.kr.police.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.kr.police.R;
import com.kr.police.activity.BaseFragment;
import com.kr.police.activity.SearchServiceActivity;
import com.kr.police.bean.HomeServ;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.view.ServiceView;
import com.kr.police.widget.CustomScrollView;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_service)
public class ServiceFragment extends BaseFragment {
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.container)
    private LinearLayout container;
    @ViewInject(R.id.scrollView)
    private CustomScrollView scrollView;
    @ViewInject(R.id.contentview)
    private View contentView;
    @ViewInject(R.id.emptyview)
    private View emptyview;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    /**
     * Categories from the last successful response; their order sets both the view order in
     * container and the tab order, and serviceViewList is kept index-aligned with them.
     */
    private List<HomeServ> homeServList;
    /**
     * True after a finger touches the scroll view and false after a tab is picked; onScrollChanged
     * only updates the tabs while it is true.
     */
    private boolean isScroll;
    private List<ServiceView> serviceViewList = new ArrayList<>();
    /**
     * Tab index last shown by setScrollPos, used to skip indicator moves that would change
     * nothing.
     */
    private int lastPos = 0;

    private final String[] items = new String[]{"全部服务","个人业务","法人业务"};
    private int selected = 0;
    private QMUITipDialog tipDialog = null;

    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeServList = new ArrayList<>();
        // The loading dialog must exist before getdata runs, because getdata shows it at once.
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        getdata();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Event(R.id.tryagain_btn)
    private void tryAgain(View view) {
        getdata();
    }

    private void setScrollPos(int pos) {
        // setScrollPosition only moves the indicator and highlights the text; it does not select
        // the tab, so onTabSelected does not fire and isScroll stays true during a user scroll.
        if (lastPos != pos) {
            tabLayout.setScrollPosition(pos, 0f, true);
        }
        lastPos = pos;
    }

    private int getScreenHeight() {
        return this.getResources().getDisplayMetrics().heightPixels;
    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform dimension status_bar_height; getIdentifier returns 0 when that
        // dimension is absent, so the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Event(R.id.search_imageview)
    private void goSearchService(View view) {
        Bundle bundle = new Bundle();
        // The current selection index is sent as a string, for example "0".
        bundle.putString("selected", "" + selected);
        CommonFuncUtil.goNextActivityWithArgs(getActivity(), SearchServiceActivity.class, bundle, false);
    }

    private void getdata() {
        // The dialog is shown before the request and dismissed in the error branch and in both
        // status branches.
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "service/getServices";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                tipDialog.dismiss();
                // On any transport error, the content is hidden and the empty view with its retry
                // button takes its place.
                contentView.setVisibility(View.GONE);
                emptyview.setVisibility(View.VISIBLE);
                if(e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(getActivity(), "连接超时");
                } else {
                    CommonFuncUtil.getToast(getActivity(), "网络连接失败");
                }
            }

            @Override
            public void onResponse(String result, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 0) {
                        contentView.setVisibility(View.VISIBLE);
                        emptyview.setVisibility(View.GONE);
                        String data = jsonObject.optString("data");
                        // An empty or missing data string leaves the previous tabs and sections as
                        // they were; only a non-empty one rebuilds them.
                        if (!TextUtils.isEmpty(data)) {
                            homeServList = JSON.parseArray(data, HomeServ.class);
                            initPagers();
                        }
                        tipDialog.dismiss();
                    } else {
                        tipDialog.dismiss();
                        contentView.setVisibility(View.GONE);
                        emptyview.setVisibility(View.VISIBLE);
                        CommonFuncUtil.handleError(getActivity(), jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initPagers() {
        // All three are cleared first, so a reload after a retry rebuilds sections and tabs from
        // scratch instead of appending to the old ones.
        serviceViewList.clear();
        container.removeAllViews();
        tabLayout.removeAllTabs();

        for (int i = 0; i < homeServList.size(); i++) {
            ServiceView servicetItemView = new ServiceView(getActivity(), homeServList.get(i));
            serviceViewList.add(servicetItemView);
            container.addView(servicetItemView);
            tabLayout.addTab(tabLayout.newTab().setText(homeServList.get(i).getServiceName()));
        }
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Nothing needs stretching when the response held no categories; the listener
                // still unregisters itself.
                if (serviceViewList.isEmpty()) {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                //获取屏幕高度
                int height = getScreenHeight() - getStatusBarHeight(getActivity()) - tabLayout.getHeight()-48;
                //获取最后一个item view
                ServiceView lastView = serviceViewList.get(serviceViewList.size() - 1);
                //如果布局高度小于屏幕高度，则拉伸
                if (lastView.getHeight() < height) {
                    // Example: a 1920 px screen, a 63 px status bar and a 144 px tab bar give a
                    // height of 1920-63-144-48 = 1665. A 900 px last section is then set to 1665,
                    // which gives the scroll view room to bring that section's top up to the top.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height = height;
                    lastView.setLayoutParams(params);
                }
                // Removed after one pass, so the height is set once per rebuild and later layout
                // passes do not rerun this check.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        container.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Cleared before the smooth scroll so that the scroll events it produces do not
                // feed back into the tab indicator.
                isScroll = false;
                int postion = tab.getPosition();

                ServiceView serviceView = serviceViewList.get(postion);
                // getTop is the section's offset within container, and it is used directly as the
                // scroll target.
                int top = serviceView.getTop();
                scrollView.smoothScrollTo(0, top);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the first touch of a gesture is checked; returning false lets the scroll
                // view still handle the event.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isScroll = true;
                }
                return false;
            }
        });
        scrollView.setCallbacks(new CustomScrollView.Callbacks() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (isScroll) {
                    // Searches from the last section upward for the first one whose top lies less
                    // than 10 px below the scroll offset t. Example: with tops 0, 800 and 1600 and
                    // t = 795, index 2 fails and index 1 passes because 795 > 790, so tab 1 is
                    // marked.
                    for (int i = homeServList.size() - 1; i >= 0; i--) {
                        if (t > serviceViewList.get(i).getTop() - 10) {
                            setScrollPos(i);
                            break;
                        }
                    }
                }
            }
        });
    }
}
