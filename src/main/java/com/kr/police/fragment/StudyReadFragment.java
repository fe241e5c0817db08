/*
 * Shows a single start button that does nothing until a MessageEvent whose message equals REGINFO
 * arrives over EventBus; that event enables the button and sets its label from the event content.
 * The subscription exists only between onStart and onStop, so events posted while the fragment is
 * stopped do not reach it. Once enabled, a click lets the host activity decide the route.
 * Unregistered users go to the register screen. Registered users trigger a course-article query
 * whose result picks one of two lesson-choice screens.
 */
package com.kr.police.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.kr.police.R;
import com.kr.police.activity.BaseFragment;
import com.kr.police.activity.StudyActivity;
import com.kr.police.activity.StudyChooseLesson1Activity;
import com.kr.police.activity.StudyChooseLesson2Activity;
import com.kr.police.activity.StudyRegisterActivity;
import com.kr.police.bean.MessageEvent;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_study_read)
public class StudyReadFragment extends BaseFragment {

    public static StudyReadFragment newInstance() {
        return new StudyReadFragment();
    }

    public static String REGINFO = "StudyReadFragment";
    public static String HAS_REG = "已注册，开始选择学习课程";
    public static String NOT_REG = "未注册，立即去注册";


    @ViewInject(R.id.btn_start)
    private Button btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gate for startStudy. It stays false until the first matching event, so taps made before the
     * label is set are ignored.
     */
    private boolean clickable = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other MessageEvent traffic on the same bus is ignored. Only the REGINFO tag opens the
        // gate, and nothing in this class closes it again.
        if (event.getMessage().equals(REGINFO)) {
            clickable = true;
            btn.setText(event.getContent());
        }
    }

    @Event({R.id.btn_start})
    private void startStudy(View view) {
        if (!clickable) return;
        // Requires the host to be a StudyActivity; any other activity makes this cast throw.
        if (((StudyActivity) getActivity()).hasReg()) {
            getData();
        } else {
            CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), StudyRegisterActivity.class, false);
        }
    }

    private void getData() {
        String url = GlobalSet.BASE_URL + "trafficELearn/courseArticleQuery";
        // The token is sent with a bearer prefix. On failure the shared error handler runs and no
        // screen is opened.
        OkHttpUtils.get().url(url).addHeader("Authorization", "bearer " + mApplication.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                CommonFuncUtil.handleError(getActivity(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject resObj = new JSONObject(response);
                    // optJSONArray yields null when data is missing or is not an array, so both
                    // that case and an empty array such as {"data":[]} lead to the first lesson
                    // screen. Any non-empty array leads to the second. No status field is checked
                    // here.
                    if (resObj.optJSONArray("data") != null && resObj.optJSONArray("data").length() > 0) {
                        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), StudyChooseLesson2Activity.class, false);
                    } else {
                        CommonFuncUtil.goNextActivityWithNoArgs(getActivity(), StudyChooseLesson1Activity.class, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
