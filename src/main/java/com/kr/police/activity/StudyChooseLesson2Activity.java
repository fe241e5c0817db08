/*
 * Shows the articles of the chosen course with their status and lets the user submit the course
 * once every article is approved. getData loads the list with the bearer token and hands it to
 * MyAdapter, which renders each title with a coloured status label. Tapping a row opens
 * StudyPreStudyActivity with that article as the "lesson" extra. The finish button checks that the
 * list is non-empty and that each status is "2", then posts the first entry's course id and shows
 * a tip on success. studyLessonList is shared by the adapter and the submit check, so getData
 * reassigns the field and the adapter's data together.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.StudyCourse;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.TipDialogUtil;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_study_choose_lesson_2)
public class StudyChooseLesson2Activity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.recylerview)
    private RecyclerView recyclerView;

    private QMUITipDialog loading, postDialog = null;
    MyAdapter myAdapter;

    /**
     * Passed to MyAdapter in initView; getData replaces both the field and the adapter's data,
     * keeping the check in finish(View) in step with the rows on screen.
     */
    List<StudyCourse> studyLessonList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills titleBarView and recyclerView, which initView uses right after.
        x.view().inject(this);
        initView();
        getData();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("网上学习");
        loading = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
        postDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with the empty list, so no rows appear until getData answers.
        myAdapter = new MyAdapter(R.layout.item_study_lesson, studyLessonList);
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Reads from the adapter's current data so position matches the row shown; the
                // item travels as a Serializable under "lesson".
                bundle.putSerializable("lesson", myAdapter.getData().get(position));
                CommonFuncUtil.goNextActivityWithArgs(StudyChooseLesson2Activity.this, StudyPreStudyActivity.class, bundle, false);
            }
        });
    }

    private void getData() {
        String REQUEST_URL = GlobalSet.BASE_URL + "trafficELearn/courseArticleQuery";
        OkHttpUtils.get()
                .url(REQUEST_URL)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading.dismiss();
                        CommonFuncUtil.handleError(StudyChooseLesson2Activity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing "data" gives an empty string and leaves the old list in
                            // place; the reply's status is not checked.
                            String arrs = obj.optString("data");
                            if (!TextUtils.isEmpty(arrs)) {
                                studyLessonList = JSON.parseArray(arrs, StudyCourse.class);
                                // setNewData swaps the adapter's list and redraws the rows.
                                myAdapter.setNewData(studyLessonList);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, leaving the previous list on screen.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Takes a View, so this is an overload bound to the finish button, not Activity.finish().
     */
    @Event(R.id.finish)
    private void finish(View v) {
        // An empty list, as before getData answers or when the server sends none, stops here with
        // a tip and no request.
        if (studyLessonList.size() == 0) {
            TipDialogUtil.showTipNotCloseActivity(this, "暂未选择课程");
            return;
        }
        // notApprovedCount counts entries whose status is not "2" (approved). Any count
        // above zero blocks submission. For example, statuses 2, 1, 2 give a count of 1, so the
        // submit is refused.
        int notApprovedCount = 0;
        for (int i = 0; i < studyLessonList.size(); i++) {
            if (!studyLessonList.get(i).getRwaStatus().equals("2")) {
                notApprovedCount++;
            }
        }
        if (notApprovedCount > 0) {
            TipDialogUtil.showTipNotCloseActivity(this, "该课程还未完成，请继续学习");
            return;
        }

        postDialog.show();
        String REQUEST_URL = GlobalSet.BASE_URL + "trafficELearn/jfInsert";
        OkHttpUtils.post()
                .url(REQUEST_URL)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("courseId", studyLessonList.get(0).getCourseId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        postDialog.dismiss();
                        CommonFuncUtil.handleError(StudyChooseLesson2Activity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        postDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("status") == 0) {
                                // On success only a tip is shown; the screen stays open.
                                TipDialogUtil.showTipNotCloseActivity(StudyChooseLesson2Activity.this, "提交成功");
                            } else {
                                CommonFuncUtil.handleError(StudyChooseLesson2Activity.this, object);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Binds a StudyCourse to an item_study_lesson row: the title goes to lname and the status code
     * picks the label and colour of the status view.
     */
    private class MyAdapter extends BaseQuickAdapter<StudyCourse, BaseViewHolder> {
        public MyAdapter(int layoutResId, @Nullable List<StudyCourse> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudyCourse item) {
            helper.setText(R.id.lname, item.getTitle());
            // Codes "0" to "3" each set a label and a colour; any other value sets neither, so the
            // status view keeps whatever text and colour it already had.
            if (item.getRwaStatus().equals("0")) {
                ((TextView) helper.getView(R.id.status)).setText("【未完成】");
                ((TextView) helper.getView(R.id.status)).setTextColor(getResources().getColor(R.color.red_hot));
            }else if (item.getRwaStatus().equals("1")) {
                ((TextView) helper.getView(R.id.status)).setText("【待审核】");
                ((TextView) helper.getView(R.id.status)).setTextColor(getResources().getColor(R.color.blue_status));
            }else if (item.getRwaStatus().equals("2")) {
                ((TextView) helper.getView(R.id.status)).setText("【审核通过】");
                ((TextView) helper.getView(R.id.status)).setTextColor(getResources().getColor(R.color.green_status));
            }else if (item.getRwaStatus().equals("3")) {
                ((TextView) helper.getView(R.id.status)).setText("【审核未通过】");
                ((TextView) helper.getView(R.id.status)).setTextColor(getResources().getColor(R.color.orange_status));
            }
        }
    }
}
