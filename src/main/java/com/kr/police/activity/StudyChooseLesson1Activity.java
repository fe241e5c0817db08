/*
 * Lets the user pick one course from a server list and register it before moving to the next study
 * screen. On creation the views are injected and getData fetches the course list with the stored
 * bearer token, filling studyLessonList and the parallel lessonNames array. Tapping the lesson
 * field opens a single-choice dialog over lessonNames and stores the picked course id in selectId.
 * Tapping next posts that id and, when the reply's status is 0, opens StudyChooseLesson2Activity.
 */
package com.kr.police.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kr.police.R;
import com.kr.police.bean.StudyLesson;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.TipDialogUtil;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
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

//选课程
@ContentView(R.layout.study_lesson_1_activity)
public class StudyChooseLesson1Activity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.lesson)
    private TextView tvLesson;

    private QMUITipDialog loading, postDialog = null;

    List<StudyLesson> studyLessonList = new ArrayList<>();
    /**
     * Starts empty so a dialog opened before the list arrives shows no items instead of failing on
     * null; getData replaces it with one name per course, index for index with studyLessonList.
     */
    String[] lessonNames = new String[0];//选课课程名数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which uses titleBarView.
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
    }

    @Event(R.id.next)
    private void next(View v) {
        // TextUtils.isEmpty covers both the null start value and an empty id, so no request is
        // sent until a course has been picked in the dialog.
        if (TextUtils.isEmpty(selectId)) {
            TipDialogUtil.showTipNotCloseActivity(this, "请选择课程");
            return;
        }
        postDialog.show();
        String REQUEST_URL = GlobalSet.BASE_URL + "trafficELearn/addCourseArticle";
        OkHttpUtils.post()
                .url(REQUEST_URL)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("courseId", selectId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        postDialog.dismiss();
                        CommonFuncUtil.handleError(StudyChooseLesson1Activity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        postDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A status of 0 leads on; optInt also gives 0 when "status" is absent,
                            // so such a reply is handled the same way.
                            if (obj.optInt("status") == 0) {
                                CommonFuncUtil.goNextActivityWithNoArgs(StudyChooseLesson1Activity.this,StudyChooseLesson2Activity.class,false);
                            } else {
                                CommonFuncUtil.handleError(StudyChooseLesson1Activity.this, obj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Null until a choice is made; afterwards holds the id of the course picked last in the
     * dialog.
     */
    String selectId;
    @Event(R.id.lesson)
    private void chooseLesson(View v) {
        new QMUIDialog.CheckableDialogBuilder(this)
                .addItems(lessonNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvLesson.setText(lessonNames[which]);
                        // which indexes both collections, which works because getData builds
                        // lessonNames from studyLessonList in the same order; picking the second
                        // item shows lessonNames[1] and takes the id of studyLessonList.get(1).
                        selectId = studyLessonList.get(which).getId();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void getData() {
        String REQUEST_URL = GlobalSet.BASE_URL + "trafficELearn/courseQuery";
        OkHttpUtils.get()
                .url(REQUEST_URL)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading.dismiss();
                        CommonFuncUtil.handleError(StudyChooseLesson1Activity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // optString returns an empty string when "data" is absent, so the old
                            // list and names are kept; the reply's status is not checked here.
                            String arrs = obj.optString("data");
                            if (!TextUtils.isEmpty(arrs)) {
                                studyLessonList = JSON.parseArray(arrs, StudyLesson.class);
                                // Resized right after the list is replaced, so both have the same
                                // length once the loop ends; three courses give three names, each
                                // the course's getXxyy value.
                                lessonNames = new String[studyLessonList.size()];
                                for (int i = 0; i < studyLessonList.size(); i++) {
                                    lessonNames[i] = studyLessonList.get(i).getXxyy();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
