/*
 * Lists the services in one category and opens the chosen one in a web page. onCreate builds the
 * list, reads the serviceCode and serviceName extras, shows the name, and posts the code to the
 * service-info endpoint. The reply's data array replaces serviceInfoList and the adapter's
 * contents. When that array is empty, the adapter shows its no-data view. Tapping a row starts
 * ServiceInfoWebActivity with that row's serviceUrl under the "url" key.
 */
package com.kr.police.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.ServiceInfo;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_service_list)
public class ServiceListAvtivity extends BaseActivity{
    @ViewInject(R.id.service_recycler)
    private RecyclerView recyclerView;
    private ServiceAdapter serviceAdapter;
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    /**
     * The click handler indexes this list by adapter position. It therefore must be the same list
     * the adapter shows, which onResponse keeps true by assigning and then calling setNewData with
     * the same object.
     */
    private List<ServiceInfo> serviceInfoList;
    @ViewInject(R.id.server_type)
    private TextView serverType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Created before initView so that the adapter is built around a non-null list.
        serviceInfoList = new ArrayList<>();
        initView();
        // The intent must carry extras: getExtras() returns null otherwise, and the getString
        // calls below would throw.
        Bundle bundle = getIntent().getExtras();
        String serviceCode = bundle.getString("serviceCode");
        String title = bundle.getString("serviceName");
        serverType.setText(title);
        // Runs after initView, because the response callback writes to serviceAdapter, which
        // initView creates.
        getData(serviceCode);
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("办事服务");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        serviceAdapter = new ServiceAdapter(R.layout.item_text_bg_gray, serviceInfoList);
        // Inflated without a parent. BaseQuickAdapter shows it in place of the rows whenever its
        // data is empty, including before the first reply arrives.
        View view = LayoutInflater.from(this).inflate(R.layout.view_no_data_with_picture, null);
        serviceAdapter.setEmptyView(view);
        recyclerView.setAdapter(serviceAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row gets a 20-pixel gap above it and 20 pixels of inset on each side, with
                // no gap added below.
                outRect.top = 20;
                outRect.left = 20;
                outRect.right = 20;
            }
        });
        serviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Safe to index by position only while serviceInfoList and the adapter hold the
                // same list. For example, tapping the third row passes the serviceUrl of
                // serviceInfoList.get(2).
                bundle.putString("url", serviceInfoList.get(position).getServiceUrl());
                CommonFuncUtil.goNextActivityWithArgs(ServiceListAvtivity.this, ServiceInfoWebActivity.class, bundle, false);
            }
        });
    }


    private class ServiceAdapter extends BaseQuickAdapter<ServiceInfo, BaseViewHolder> {
        public ServiceAdapter(int layoutResId, @Nullable List<ServiceInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ServiceInfo serviceInfo) {
            baseViewHolder.setText(R.id.tv_item_text, serviceInfo.getServiceName());
        }
    }

    private void getData(String serviceCode) {
        String url = GlobalSet.BASE_URL + "service/getServiceInfoList";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("serviceCode", serviceCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A timeout shows its own toast; any other failure shows the generic
                        // connection message. The list is left unchanged.
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(ServiceListAvtivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(ServiceListAvtivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when "status" is missing or not a number, so such a
                            // reply is handled like a success.
                            if (jsonObject.optInt("status") == 0) {
                                // Here "data" is expected to be the array itself. An empty array
                                // gives "[]", which passes the check below and clears the list; a
                                // missing one gives "", which leaves it.
                                String result = jsonObject.optString("data");
                                if (!TextUtils.isEmpty(result)) {
                                    serviceInfoList = JSON.parseArray(result, ServiceInfo.class);
                                    serviceAdapter.setNewData(serviceInfoList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
