/*
 * Collects a one-to-five star rating for the record whose id arrives in the "id" extra and posts
 * it to the server. Each star handler stores its level as a string in evaluate and redraws all
 * five stars and the label text. next refuses to send while evaluate is still empty, then submits
 * the rating together with the id and closes the screen on success, so the caller's screen resumes
 * and can reload.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tanjian_pingjia)
public class PrisonPrizeActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.pingjia_text)
    private TextView tvPingjia;

    @ViewInject(R.id.star1)
    private ImageView ivStar1;
    @ViewInject(R.id.star2)
    private ImageView ivStar2;
    @ViewInject(R.id.star3)
    private ImageView ivStar3;
    @ViewInject(R.id.star4)
    private ImageView ivStar4;
    @ViewInject(R.id.star5)
    private ImageView ivStar5;
    private QMUITipDialog tipDialog = null;
    /**
     * Chosen level as "1" to "5"; the empty string means no star has been tapped yet and makes
     * next stop with a toast.
     */
    String evaluate = "";
    /**
     * Record id sent as "id" with the rating.
     */
    private String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // getExtras() returns null for an intent without extras, so callers must pass a Bundle
        // holding "id", as PrisonAppointmentInfoActivity does.
        pid = getIntent().getExtras().getString("id");

        initView();

    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("满意度评价");
        tipDialog = new QMUITipDialog.Builder(this ).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING ).create();

    }


    /**
     * Posts id and rating with the bearer token, once a star has been tapped. On status 0 it
     * finishes, and the info screen's onResume then reloads and shows the stored rating. Any other
     * status goes to the shared error handler.
     */
    @Event(R.id.next)
    private void next(View v) {
        if (TextUtils.isEmpty(evaluate)) {
            CommonFuncUtil.getToast(this, "请选择评价星级");
            return;
        }
        String url = GlobalSet.BASE_URL + "business/setBusinessEvaluate";
        // Uses serviceCode "112" like the info screen's fetch; evaluate goes out as its string
        // form, for example "4".
        OkHttpUtils.post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "112")
                .addParams("id", pid)
                .addParams("evaluate",evaluate)
                .build()
                .execute(new StringCallback() {
                    // A network failure only toasts; evaluate keeps its value, so tapping next
                    // again resends the same rating.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(PrisonPrizeActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(PrisonPrizeActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            // A body that is not JSON or lacks an int "status" is only logged
                            // through printStackTrace, and the screen stays open.
                            JSONObject object = new JSONObject(response);
                            if(object.getInt("status") == 0){
                                CommonFuncUtil.getToast(PrisonPrizeActivity.this, "评价成功");
                                finish();
                            }else {
                                CommonFuncUtil.handleError(PrisonPrizeActivity.this,object);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Each star handler sets all five images, not just its own, so tapping a lower star after a
     * higher one clears the higher stars; for example star4 then star2 leaves stars 1 and 2 filled
     * and evaluate "2".
     */
    @Event(R.id.star1)
    private void click1(View v) {
        evaluate = "1";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_star_empty);
        ivStar3.setImageResource(R.drawable.icon_star_empty);
        ivStar4.setImageResource(R.drawable.icon_star_empty);
        ivStar5.setImageResource(R.drawable.icon_star_empty);
        tvPingjia.setText("非常不满意");
    }

    @Event(R.id.star2)
    private void click2(View v) {
        evaluate = "2";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_start_fill);
        ivStar3.setImageResource(R.drawable.icon_star_empty);
        ivStar4.setImageResource(R.drawable.icon_star_empty);
        ivStar5.setImageResource(R.drawable.icon_star_empty);
        tvPingjia.setText("不满意");
    }

    @Event(R.id.star3)
    private void click3(View v) {
        evaluate = "3";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_start_fill);
        ivStar3.setImageResource(R.drawable.icon_start_fill);
        ivStar4.setImageResource(R.drawable.icon_star_empty);
        ivStar5.setImageResource(R.drawable.icon_star_empty);
        tvPingjia.setText("基本满意");
    }

    @Event(R.id.star4)
    private void click4(View v) {
        evaluate = "4";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_start_fill);
        ivStar3.setImageResource(R.drawable.icon_start_fill);
        ivStar4.setImageResource(R.drawable.icon_start_fill);
        ivStar5.setImageResource(R.drawable.icon_star_empty);
        tvPingjia.setText("满意");
    }

    @Event(R.id.star5)
    private void click5(View v) {
        evaluate = "5";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_start_fill);
        ivStar3.setImageResource(R.drawable.icon_start_fill);
        ivStar4.setImageResource(R.drawable.icon_start_fill);
        ivStar5.setImageResource(R.drawable.icon_start_fill);
        tvPingjia.setText("非常满意");
    }

}
