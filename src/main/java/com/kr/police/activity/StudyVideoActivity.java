/*
 * Runs one timed online-study session for a course and submits the study record. onCreate sets the
 * countdown in seconds from the course's duration. Each press of play opens StudyPlayActivity.
 * Every onResume subtracts mApplication.remain from the countdown, and onPause zeroes it, so the
 * value is shared with the player screen. The finish button posts the elapsed and remaining
 * seconds, start and stop times, location, address and start photo to the record-insert endpoint.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr.police.R;
import com.kr.police.bean.StudyCourse;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.DateTimeUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.TipDialogUtil;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_study_video)
public class StudyVideoActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.total)
    private TextView tvTotal;
    @ViewInject(R.id.shengyushijian)
    private TextView tvRemain;
    @ViewInject(R.id.play_btn)
    private ImageView ivPlay;
    /**
     * Blocking spinner shown while the record upload is in flight.
     */
    QMUITipDialog loading;
    StudyCourse studyCourse;
    /**
     * Location, address and the path of a local image file, all read from the launching bundle;
     * the photo file is uploaded as the start image.
     */
    String photo, longitude, latitude;
    /**
     * time counts down the seconds still to study; total stays fixed at the course length, so
     * total - time is what has been studied.
     */
    int time, total = 0;
    /**
     * Request code for the player launch.
     */
    private int PLAY = 1;
    String addr = "";

    /**
     * Together with firsttime, records the moment of the first play press so that later presses
     * keep the original start time.
     */
    private boolean first = true;
    private String firsttime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Bundle bundle = getIntent().getExtras();
        studyCourse = (StudyCourse) bundle.getSerializable("studyCourse");
        titleBarView.setText("网上学习");
        longitude = bundle.getString("longitude");
        latitude = bundle.getString("latitude");
        photo = bundle.getString("photo");
        addr = bundle.getString("addr");
        // Clears any count left over from an earlier session before onResume first subtracts it.
        mApplication.remain = 0;
        // The duration is multiplied by 60 to give the seconds that getTime formats; for example,
        // a value of 10 gives 600, shown as "10分00秒".
        time = total = studyCourse.getSpsc() * 60;
        tvTotal.setText("总时长：" + getTime(time));
        loading = new QMUITipDialog.Builder(StudyVideoActivity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
        titleBarView.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new QMUIDialog.MessageDialogBuilder(StudyVideoActivity.this)
                        .setTitle("提示")
                        .setMessage("本次学习尚未完成，退出后不会生成学习记录，确认退出吗？")
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction("确定", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // This no-argument finish is Activity's own, so it leaves without
                                // posting anything.
                                finish();
                            }
                        })
                        .show();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // subtract the seconds watched in the player since the last resume
        time = time - mApplication.remain;
        tvRemain.setText("剩余时间：" + getTime(time));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zeroing on pause makes each resume subtract only the seconds counted since this pause,
        // never the same seconds twice.
        mApplication.remain = 0;
    }

    @Event(R.id.play_btn)
    private void play(View view) {
        // Later presses resume the player but keep the original start time.
        if (first) {
            first = false;
            firsttime = DateTimeUtil.getDateEN2();
        }
        Bundle bundle = new Bundle();
        bundle.putString("path", studyCourse.getPicurl());
        CommonFuncUtil.goNextActivityWithArgsForResult(StudyVideoActivity.this, StudyPlayActivity.class, bundle, PLAY);
    }

    @Event(R.id.finish_btn)
    private void finish(View view) {
        // Equal values mean no seconds were counted yet, so nothing is submitted.
        if (time == total) {
            TipDialogUtil.showTipNotCloseActivity(this, "请开始学习");
            return;
        }
        // Ending early asks for confirmation before posting; any value at or below zero posts
        // directly.
        if (time > 0) {
            new QMUIDialog.MessageDialogBuilder(StudyVideoActivity.this)
                    .setTitle("提示")
                    .setMessage("课程学习时间还没有到，如果结束，本次学习作废！")
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            post();
                        }
                    })
                    .show();
        } else {
            post();
        }
    }

    private void post() {
        String url = GlobalSet.BASE_URL + "trafficELearn/recordInsert";
        // With total 600 and time 480 this sends sjXxsj "120" and syXxsj "480".
        int sjXxsj = total - time;
        String syXxsj = time + "";
        // Empty if play was never pressed, which the time == total guard normally prevents.
        String xxStartSj = firsttime;
        String xxStopSj = DateTimeUtil.getDateEN2();
        loading.show();
        OkHttpUtils.post().url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("sjXxsj", sjXxsj + "")
                .addParams("syXxsj", syXxsj)
                .addParams("xxStartSjVo", xxStartSj)
                .addParams("xxStopSjVo", xxStopSj)
                .addParams("jd", longitude)
                .addParams("wd", latitude)
                .addParams("xxAddress", addr)
                .addParams("articleId", studyCourse.getArticleId())
                .addParams("courseId", studyCourse.getCourseId())
                .addFile("xxStartImg", photo.split("/")[photo.split("/").length - 1], new File(photo))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading.dismiss();
                        CommonFuncUtil.handleError(StudyVideoActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A status of 0 counts as success; any other status goes to the shared
                            // error handler with the parsed body.
                            if (json.optInt("status") == 0) {
                                loading.dismiss();
                                TipDialogUtil.showTipNotCloseActivity(StudyVideoActivity.this, "提交成功");
                            } else {
                                loading.dismiss();
                                CommonFuncUtil.handleError(StudyVideoActivity.this, json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same exit confirmation as the title bar's left button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            new QMUIDialog.MessageDialogBuilder(StudyVideoActivity.this)
                    .setTitle("提示")
                    .setMessage("本次学习尚未完成，退出后不会生成学习记录，确认退出吗？")
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }
        return false;
    }

    /**
     * Formats seconds as two-digit fields: 45 gives "00分45秒", 125 gives "02分05秒", and 3725 gives
     * "01时02分05秒" via temp = 62 minutes; a full day or more gives "--".
     */
    private String getTime(long time) {
        if (time < 60) {
            return NumFormat(0L) + "分" + NumFormat(time) + "秒";
        } else if (time < 60 * 60) {
            return NumFormat(time / 60L) + "分" + NumFormat(time % 60L) + "秒";
        } else if (time < 24 * 3600) {
            long temp = time / 60L;
            return NumFormat(temp / 60L) + "时" + NumFormat(temp % 60L) + "分" + NumFormat(time % 60L) + "秒";
        } else {
            return "--";
        }
    }

    /**
     * Left-pads single-digit values with a zero, so 7 becomes "07" and 12 stays "12".
     */
    public String NumFormat(long num) {
        if (String.valueOf(num).length() < 2) {
            return "0" + num;
        } else {
            return String.valueOf(num);
        }
    }

}
