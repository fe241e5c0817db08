/*
 * Fetches the user's study records and credit scores in one request and shows them in two vertical
 * lists. Records go in recyclerView1, whose rows open a detail screen by id. Scores go in
 * recyclerView2, wrapped by jifenView, which is hidden when there are no scores. onActivityCreated
 * builds the loading dialog and both adapters, and getdata depends on them, so the dialog also
 * serves as the readiness check in setUserVisibleHint. A fetch runs when the view is created while
 * visible, and again each time the page becomes visible; each response replaces the lists
 * wholesale.
 */
package com.kr.police.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.activity.BaseFragment;
import com.kr.police.activity.StuduRecordInfoActivity;
import com.kr.police.bean.StudyPoint;
import com.kr.police.bean.StudyRecord;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.DateTimeUtil;
import com.kr.police.util.GlobalSet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_study_record)
public class StudyRecordListFragment extends BaseFragment {

    public static StudyRecordListFragment newInstance() {
        return new StudyRecordListFragment();
    }

    @ViewInject(R.id.recylerview1)
    private RecyclerView recyclerView1;
    private RecordAdapter mAdapter;
    @ViewInject(R.id.recylerview2)
    private RecyclerView recyclerView2;
    @ViewInject(R.id.jifenview)
    private View jifenView;
    private ScroreAdapter jifenAdapter;
    /**
     * Null until onActivityCreated. getdata calls show on it, so getdata must not run before then.
     */
    QMUITipDialog loading;

    /**
     * Initial backing lists handed to the adapters. onResponse replaces these fields with freshly
     * parsed lists and passes them through setNewData instead of mutating them.
     */
    private List<StudyRecord> list = new ArrayList<>();
    private List<StudyPoint> scroreList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loading = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView1.setLayoutManager(layoutManager1);
        // Both adapters share the lesson row layout; ScroreAdapter reuses its status and name
        // views and hides its icon.
        mAdapter = new RecordAdapter(R.layout.item_study_lesson, list);
        recyclerView1.setAdapter(mAdapter);
        // Only the record list gets a no-data placeholder; the score list is hidden through
        // jifenView instead.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_no_data, null);
        mAdapter.setEmptyView(v);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView2.setLayoutManager(layoutManager2);
        jifenAdapter = new ScroreAdapter(R.layout.item_study_lesson, scroreList);
        recyclerView2.setAdapter(jifenAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Bundle args = new Bundle();
                // Reads from the adapter's current data, which after a refresh is the parsed list,
                // so the position indexes the rows on screen.
                args.putInt("id", mAdapter.getData().get(position).getId());
                CommonFuncUtil.goNextActivityWithArgs(getActivity(), StuduRecordInfoActivity.class, args, false);
            }
        });
        // Fragments outside a pager keep the default visible hint of true, so they load here.
        // Off-screen pager pages wait for setUserVisibleHint instead.
        if (getUserVisibleHint()) {
            getdata();
        }
    }

    /**
     * Refetches every time the page becomes visible to the user, not only on first creation. A
     * page shown before its view exists fetches once onActivityCreated has built it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && loading != null) {
            getdata();
        }
    }

    private void getdata() {
        // Each fetch shows the dialog; the error callback and both status branches dismiss it.
        loading.show();
        String url = GlobalSet.BASE_URL + "trafficELearn/recordQuery";
        OkHttpUtils.get().url(url).addHeader("Authorization", "bearer " + mApplication.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loading.dismiss();
                CommonFuncUtil.handleError(getActivity(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject resObj = new JSONObject(response);
                    // A status of 0 marks success. Any other value passes the whole response
                    // object to the shared error handler and leaves the current lists as they are.
                    if (resObj.optInt("status") == 0) {
                        // 记录
                        if (resObj.optJSONObject("data").optJSONArray("record") != null) {
                            // The org.json array is turned back into text so fastjson can bind it
                            // to StudyRecord beans. A missing record array keeps the previous
                            // rows.
                            String jsonStr = resObj.optJSONObject("data").optJSONArray("record").toString();
                            list = JSON.parseArray(jsonStr, StudyRecord.class);
                            mAdapter.setNewData(list);
                        }

                        if (resObj.optJSONObject("data").optJSONArray("score") != null) {
                            String jsonStr = resObj.optJSONObject("data").optJSONArray("score").toString();
                            scroreList = JSON.parseArray(jsonStr, StudyPoint.class);
                            jifenAdapter.setNewData(scroreList);
                            // A score array with two entries shows the section, while an empty
                            // array or a missing one hides it.
                            if (scroreList.size() > 0) {
                                jifenView.setVisibility(View.VISIBLE);
                            } else {
                                jifenView.setVisibility(View.GONE);
                            }
                        } else {
                            jifenView.setVisibility(View.GONE);
                        }
                        loading.dismiss();
                    } else {
                        loading.dismiss();
                        CommonFuncUtil.handleError(getActivity(), resObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class RecordAdapter extends BaseQuickAdapter<StudyRecord, BaseViewHolder> {
        public RecordAdapter(int layoutResId, @Nullable List<StudyRecord> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudyRecord item) {
            // The start time is divided by 1000, treating it as milliseconds and passing seconds,
            // so 1500000000000 becomes 1500000000.
            helper.setText(R.id.lname, "学习时间：" + DateTimeUtil.getDateFromTimestamp(item.getXxStartSj() / 1000L));
            // Status codes 4, 1, 2 and 3 each set their own label and colour. Any other code sets
            // neither, so the status view keeps whatever it held before.
            if (item.getStatus().equals("4")) {
                ((TextView) helper.getView(R.id.status)).setText("【未完成】");
                ((TextView) helper.getView(R.id.status)).setTextColor(getResources().getColor(R.color.red_hot));
            } else if (item.getStatus().equals("1")) {    //待审核
                ((TextView) helper.getView(R.id.status)).setText("【待审核】");
                ((TextView) helper.getView(R.id.status)).setTextColor(getResources().getColor(R.color.blue_status));
            } else if (item.getStatus().equals("2")) {    //审核通过
                ((TextView) helper.getView(R.id.status)).setText("【审核通过】");
                ((TextView) helper.getView(R.id.status)).setTextColor(getResources().getColor(R.color.green_status));
            } else if (item.getStatus().equals("3")) {    //审核未通过
                ((TextView) helper.getView(R.id.status)).setText("【审核未通过】");
                ((TextView) helper.getView(R.id.status)).setTextColor(getResources().getColor(R.color.orange_status));
            }
        }
    }

    private class ScroreAdapter extends BaseQuickAdapter<StudyPoint, BaseViewHolder> {
        public ScroreAdapter(int layoutResId, @Nullable List<StudyPoint> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudyPoint item) {
            // The getXxfs value is shown in brackets with the credit suffix, in the same red_hot
            // colour used for status 4 records.
            helper.setText(R.id.status, "【" + item.getXxfs() + "学分】");
            ((TextView) helper.getView(R.id.status)).setTextColor(getResources().getColor(R.color.red_hot));
            helper.setText(R.id.lname, item.getCourseName());
            // No click listener is set on this adapter, and the icon is hidden on every score row.
            helper.getView(R.id.righticon).setVisibility(View.GONE);
        }
    }

}
