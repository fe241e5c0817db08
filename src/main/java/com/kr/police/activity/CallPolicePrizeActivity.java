/*
 * Lets the user rate a finished alarm record with one to five stars and submits that rating. The
 * record id comes from the intent extras under "id". Each star handler stores its own digit in
 * evaluate, fills that many stars and shows a matching label. The next button posts id, evaluate
 * and serviceCode 35 to business/setBusinessEvaluate. On status 0 it shows a toast and finishes,
 * and the detail screen underneath refetches in its onResume.
 */
package com.kr.police.activity;

import android.os.Bundle;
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

@ContentView(R.layout.activity_baojing_pingjia)
public class CallPolicePrizeActivity extends BaseActivity {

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

    /**
     * Holds the digit of the last star tapped, "1" to "5". It stays empty until a tap, and next
     * sends it exactly as it is.
     */
    String evaluate = "";

    /**
     * The record id from the intent extras. The launcher must supply extras, because getExtras()
     * returns null otherwise.
     */
    private String pid;

    private QMUITipDialog tipDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        pid = getIntent().getExtras().getString("id");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("满意度评价");
        tipDialog = new QMUITipDialog.Builder(CallPolicePrizeActivity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
    }

    /**
     * Nothing is checked before sending, and every tap starts a new request.
     */
    @Event(R.id.next)
    private void next(View view) {
        String url = GlobalSet.BASE_URL + "business/setBusinessEvaluate";
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "35")
                .addParams("id", pid)
                .addParams("evaluate", evaluate)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(CallPolicePrizeActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(CallPolicePrizeActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject resObj = new JSONObject(response);
                            // On success the screen finishes, which returns to the record detail
                            // so that it reloads. Any other status goes to the shared error
                            // handler together with the full response object.
                            if (resObj.getInt("status") == 0) {
                                CommonFuncUtil.getToast(CallPolicePrizeActivity.this, "评价成功");
                                finish();
                            } else {
                                CommonFuncUtil.handleError(CallPolicePrizeActivity.this, resObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonFuncUtil.handleError(CallPolicePrizeActivity.this, e);
                        }
                    }
                });
    }

    /**
     * Each star handler rewrites all five icons, so the filled count always matches the latest
     * tap. For example, tapping star 4 and then star 2 leaves two stars filled and evaluate set to
     * "2".
     */
    @Event(R.id.star1)
    private void click1(View view) {
        evaluate = "1";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_star_empty);
        ivStar3.setImageResource(R.drawable.icon_star_empty);
        ivStar4.setImageResource(R.drawable.icon_star_empty);
        ivStar5.setImageResource(R.drawable.icon_star_empty);
        tvPingjia.setText("非常不满意");
    }

    @Event(R.id.star2)
    private void click2(View view) {
        evaluate = "2";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_start_fill);
        ivStar3.setImageResource(R.drawable.icon_star_empty);
        ivStar4.setImageResource(R.drawable.icon_star_empty);
        ivStar5.setImageResource(R.drawable.icon_star_empty);
        tvPingjia.setText("不满意");
    }

    @Event(R.id.star3)
    private void click3(View view) {
        evaluate = "3";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_start_fill);
        ivStar3.setImageResource(R.drawable.icon_start_fill);
        ivStar4.setImageResource(R.drawable.icon_star_empty);
        ivStar5.setImageResource(R.drawable.icon_star_empty);
        tvPingjia.setText("基本满意");
    }

    @Event(R.id.star4)
    private void click4(View view) {
        evaluate = "4";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_start_fill);
        ivStar3.setImageResource(R.drawable.icon_start_fill);
        ivStar4.setImageResource(R.drawable.icon_start_fill);
        ivStar5.setImageResource(R.drawable.icon_star_empty);
        tvPingjia.setText("满意");
    }

    @Event(R.id.star5)
    private void click5(View view) {
        evaluate = "5";
        ivStar1.setImageResource(R.drawable.icon_start_fill);
        ivStar2.setImageResource(R.drawable.icon_start_fill);
        ivStar3.setImageResource(R.drawable.icon_start_fill);
        ivStar4.setImageResource(R.drawable.icon_start_fill);
        ivStar5.setImageResource(R.drawable.icon_start_fill);
        tvPingjia.setText("非常满意");
    }
}
