/*
 * Shows one page of service shortcuts in a four-column grid. newInstance stores a page key and the
 * service list as arguments; initData reads them back before the adapter is built from that list.
 * Tapping the service with code "9000" records the page key and a from-home flag on the
 * application object and switches the host screen to tab index 1; any other service is opened
 * through InteractJumpUtil.
 */
package com.kr.police.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.activity.BaseFragment;
import com.kr.police.activity.MainActivity;
import com.kr.police.bean.HomeServ;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.InteractJumpUtil;
import com.kr.police.util.RecyclerViewSpacesItemDecoration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home_service)
public class HomeServiceFragment extends BaseFragment {

    /**
     * The list is cast to Serializable, so callers must pass a list class that implements it, such
     * as ArrayList, or the cast throws.
     */
    public static HomeServiceFragment newInstance(String key, List<HomeServ.ServiceList> list) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putSerializable("serviceListList", (Serializable) list);
        HomeServiceFragment fragment = new HomeServiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.fragment_recyclerview)
    RecyclerView recyclerView;
    MyAdapter myAdapter;
    List<HomeServ.ServiceList> serviceLists;
    /**
     * Page key read from the arguments; stored on the application when the "9000" service is
     * tapped.
     */
    private String pageIndex = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the adapter is created, because MyAdapter is given serviceLists, which
        // initData fills from the arguments.
        initData();
        HashMap<String, Integer> map = new HashMap<>();
        map.put("top_decoration", 40);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(map, 4, 30));
        myAdapter = new MyAdapter(R.layout.item_home_service, serviceLists);
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (myAdapter.getItem(position).getServiceCode().equals("9000")) {
                    // mApplication is inherited from BaseFragment; the page key and the flag are
                    // set before the tab switch.
                    mApplication.setFragmentpage(pageIndex);
                    mApplication.setFromHome(true);
                    ((MainActivity) getActivity()).setChioceItem(1);
                } else {
                    InteractJumpUtil.jump(getActivity(), myAdapter.getItem(position));
                }
            }
        });
    }


    private void initData() {
        serviceLists = (List) getArguments().getSerializable("serviceListList");
        pageIndex = getArguments().getString("key");
    }


    private class MyAdapter extends BaseQuickAdapter<HomeServ.ServiceList, BaseViewHolder> {
        public MyAdapter(int layoutResId, @Nullable List<HomeServ.ServiceList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeServ.ServiceList item) {
            // The picture path is always appended to BASE_IMG_URL here, and the name is coloured
            // with status_done.
            x.image().bind(helper.getView(R.id.item_home_service_img), GlobalSet.BASE_IMG_URL + item.getServicePic(), mApplication.imageOptions);
            helper.setText(R.id.item_home_service_text, item.getServiceName());
            ((TextView) helper.getView(R.id.item_home_service_text)).setTextColor(getResources().getColor(R.color.status_done));

        }
    }
}
