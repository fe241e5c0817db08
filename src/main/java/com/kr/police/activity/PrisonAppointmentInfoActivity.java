/*
 * Shows one appointment record fetched from the server and lets a finished one be rated. onCreate
 * reads the record id from the intent and builds the loading dialog; onResume calls getData on
 * every return to the screen, which posts the id, parses the reply into pa and calls setUI to fill
 * the labels, the three-step progress row and the rating area. pa stays null until the first
 * usable reply, and the image handlers read it. The rating label opens PrisonPrizeActivity with
 * the same id, and the onResume reload then shows the new rating when the user comes back.
 */
package com.kr.police.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.PrisonAppoint;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_prison_appointment_info)
public class PrisonAppointmentInfoActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.update_time)
    private TextView tvUpdateTime;
    @ViewInject(R.id.flow_first_icon)
    private ImageView iconFirst;
    @ViewInject(R.id.flow_second_icon)
    private ImageView iconSecond;
    @ViewInject(R.id.flow_third_icon)
    private ImageView iconThird;
    @ViewInject(R.id.flow_first_status)
    private TextView tvFirst;
    @ViewInject(R.id.flow_second_status)
    private TextView tvSecond;
    @ViewInject(R.id.flow_third_status)
    private TextView tvThird;
    @ViewInject(R.id.prisoner_name)
    private TextView tvmingzi;
    @ViewInject(R.id.prisoner_card_number)
    private TextView tvIdcard;
    @ViewInject(R.id.meet_way)
    private TextView tvJmfs;
    @ViewInject(R.id.meet_time)
    private TextView tvMeettime;
    @ViewInject(R.id.reg_phone)
    private TextView tvZcrsjh;
    @ViewInject(R.id.reg_name)
    private TextView tvZcrxm;
    @ViewInject(R.id.yuyueren_name)
    private TextView tvYyrxm;
    @ViewInject(R.id.card_type)
    private TextView tvYyrzjlx;
    @ViewInject(R.id.card_numb)
    private TextView tvYyrzjhm;
    @ViewInject(R.id.relationship)
    private TextView tvXhgx;
    @ViewInject(R.id.remark)
    private TextView tvBeizhu;
    @ViewInject(R.id.img_name1)
    private TextView tvImgName1;
    @ViewInject(R.id.img_name2)
    private TextView tvImgName2;
    @ViewInject(R.id.img_name3)
    private TextView tvImgName3;
    @ViewInject(R.id.tv_pingjia)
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
    @ViewInject(R.id.pingjias)
    private TextView tvPingjiaText;
    @ViewInject(R.id.star_layout)
    private View starLayout;
    /**
     * Parsed record from the last successful getData; null until then, and replaced on each reload
     * whose data object is present.
     */
    PrisonAppoint pa;

    /**
     * Record id from the "id" intent extra; getData sends it to the server and pingjia passes it
     * on to PrisonPrizeActivity.
     */
    String id;
    /**
     * Created in initView, which onCreate runs before the lifecycle reaches onResume, so the
     * show() call in getData finds a dialog.
     */
    private QMUITipDialog tipDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // getExtras() returns null for an intent with no extras, so the starting intent must carry
        // a Bundle with a String under "id" or this line throws.
        id = getIntent().getExtras().getString("id");
        initView();
        // An empty or null token opens LoginActivity, since every request in this screen sends the
        // token as a bearer header.
        if(TextUtils.isEmpty(mApplication.getToken())){
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
        }

        titleBarView.setWhiteTheme();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("监管预约");
        tipDialog = new QMUITipDialog.Builder(this ).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING ).create();
    }

    /**
     * Each of the three image handlers does nothing until a record has loaded, then passes that
     * record's raw path for the matching image to ImageShow under "photo".
     */
    @Event(R.id.img_see1)
    private void see1(View v){
        if (pa == null) {
            return;
        }
        Intent intent = new  Intent(PrisonAppointmentInfoActivity.this,ImageShow.class);
        intent.putExtra("photo",pa.getYyrzjtp1());
        startActivity(intent);
    }
    @Event(R.id.img_see2)
    private void see2(View v){
        if (pa == null) {
            return;
        }
        Intent intent = new  Intent(PrisonAppointmentInfoActivity.this,ImageShow.class);
        intent.putExtra("photo",pa.getYyrzjtp2());
        startActivity(intent);
    }

    @Event(R.id.img_see3)
    private void see3(View v){
        if (pa == null) {
            return;
        }
        Intent intent = new  Intent(PrisonAppointmentInfoActivity.this,ImageShow.class);
        intent.putExtra("photo",pa.getYyrzjtp3());
        startActivity(intent);
    }

    /**
     * Opens the rating screen with this record's id under "id", the key PrisonPrizeActivity reads;
     * it uses the field id, not pa, so it works before the record loads.
     */
    @Event(R.id.tv_pingjia)
    private void pingjia(View v){
        Bundle args = new  Bundle();
        args.putString("id",id);
        CommonFuncUtil.goNextActivityWithArgs(PrisonAppointmentInfoActivity.this, PrisonPrizeActivity.class,args,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only in onCreate refreshes the record each time the user
        // returns, for example after submitting a rating.
        getData(id);
    }

    /**
     * Posts serviceCode "112" and the record id with the bearer token; the loading dialog is shown
     * first and dismissed on network error and once a status has been read.
     */
    private void getData(final String appointId) {
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "business/getInfo";
        OkHttpUtils.post().url(url).addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "112")
                .addParams("id", appointId)
                .build().execute(new StringCallback() {
            // Inside these callbacks the int id parameter shadows the field id; it is the request
            // id from OkHttpUtils, not the record id.
            @Override
            public void onError(Call call, Exception e, int id) {
                tipDialog.dismiss();
                // A SocketTimeoutException gets its own toast; every other failure shares the
                // generic one.
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(PrisonAppointmentInfoActivity.this, "连接超时");
                } else {
                    CommonFuncUtil.getToast(PrisonAppointmentInfoActivity.this, "网络连接失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // A body that is not JSON or lacks an int "status" throws JSONException, which
                    // is only printed.
                    JSONObject object = new JSONObject(response);
                    JSONObject data;
                    int status = object.getInt("status");
                    if (status == 0) {
                        // optJSONObject yields null when "data" is absent or not an object; that
                        // becomes an empty string, so setUI is skipped and any earlier pa stays on
                        // screen. Example: {"status":0,"data":null} leaves the view unchanged.
                        data = object.optJSONObject("data");
                        String stringData = data == null ? "" : data.toString();

                        if (!TextUtils.isEmpty(stringData)) {
                            // fastjson maps the data object's keys onto PrisonAppoint properties
                            // by name.
                            pa = JSON.parseObject(stringData, PrisonAppoint.class);
                            setUI();
                        }
                        tipDialog.dismiss();
                    } else {
                        tipDialog.dismiss();
                        // Any non-zero status is passed with the whole reply object to
                        // CommonFuncUtil.handleError.
                        CommonFuncUtil.handleError(PrisonAppointmentInfoActivity.this, object);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    //设置从后台获取数据后的ui
    private void setUI() {
        // Text fields are set straight from pa's getters; TextView treats a null text as empty, so
        // a missing value clears its label.
        if (pa != null) {
            tvUpdateTime.setText("更新时间：" + pa.getTime());
            tvmingzi.setText(pa.getZyryxm());
            tvIdcard.setText(pa.getZyryzjhm());
            tvJmfs.setText(pa.getHjfs());
            tvMeettime.setText(pa.getYyhjsj());
            tvZcrsjh.setText(pa.getZcrsjh());
            tvZcrxm.setText(pa.getZcrxm());
            tvYyrxm.setText(pa.getYyrxm());
            tvYyrzjlx.setText(pa.getYyrzjlx());
            tvYyrzjhm.setText(pa.getYyrzjhm());
            tvXhgx.setText(pa.getXhgx());
            tvBeizhu.setText(pa.getBz());
            // For each of the three image paths only the last "/" segment is shown. Example:
            // "upload/2/a.jpg" splits to ["upload","2","a.jpg"] and shows "a.jpg". The length
            // check matters because split drops trailing empty strings, so "/" or "//" gives an
            // empty array that would throw when indexed. An empty or null path leaves the label as
            // it was.
            if (!TextUtils.isEmpty(pa.getYyrzjtp1())) {
                String[] strings1 = pa.getYyrzjtp1().split("/");
                if (strings1.length > 0) {
                    tvImgName1.setText(strings1[strings1.length - 1]);
                }
            }
            if (!TextUtils.isEmpty(pa.getYyrzjtp2())) {
                String[] strings2 = pa.getYyrzjtp2().split("/");
                if (strings2.length > 0) {
                    tvImgName2.setText(strings2[strings2.length - 1]);
                }
            }
            if (!TextUtils.isEmpty(pa.getYyrzjtp3())) {
                String[] strings3 = pa.getYyrzjtp3().split("/");
                if (strings3.length > 0) {
                    tvImgName3.setText(strings3[strings3.length - 1]);
                }
            }
            // Each case sets all three flow icons and label colours, so a reload that moves to
            // another status leaves no stale step. Case 2 marks only the first step in progress,
            // 32 marks the first done and the second in progress, and 128 marks all three done. A
            // code with no case here keeps whatever images and colours the layout or a previous
            // load set.
            switch (pa.getStatusCode()) {
                case 0://已退回
                    iconFirst.setImageResource(R.drawable.icon_flow_no_finish);
                    iconSecond.setImageResource(R.drawable.icon_flow_no_finish);
                    iconThird.setImageResource(R.drawable.icon_flow_no_finish);
                    tvFirst.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvSecond.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setText("已退回");
                    break;
                case 2:
                    iconFirst.setImageResource(R.drawable.icon_flow_inprogress);
                    iconSecond.setImageResource(R.drawable.icon_flow_no_finish);
                    iconThird.setImageResource(R.drawable.icon_flow_no_finish);
                    tvFirst.setTextColor(getResources().getColor(R.color.status_inprogress));
                    tvSecond.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setText("已办结");
                    break;
                case 32:
                    iconFirst.setImageResource(R.drawable.icon_flow_finish);
                    iconSecond.setImageResource(R.drawable.icon_flow_inprogress);
                    iconThird.setImageResource(R.drawable.icon_flow_no_finish);
                    tvFirst.setTextColor(getResources().getColor(R.color.status_done));
                    tvSecond.setTextColor(getResources().getColor(R.color.status_inprogress));
                    tvThird.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setText("已办结");
                    break;
                case 128://办结
                    iconFirst.setImageResource(R.drawable.icon_flow_finish);
                    iconSecond.setImageResource(R.drawable.icon_flow_finish);
                    iconThird.setImageResource(R.drawable.icon_flow_finish);
                    tvFirst.setTextColor(getResources().getColor(R.color.status_done));
                    tvSecond.setTextColor(getResources().getColor(R.color.status_done));
                    tvThird.setTextColor(getResources().getColor(R.color.status_done));
                    tvThird.setText("已办结");
                    break;
            }


            // The rating area is touched only for status 128; for other codes its visibility stays
            // as the layout or a previous load left it.
            if (pa.getStatusCode() == 128) {
                // Evaluate 0 shows the tappable label that opens PrisonPrizeActivity and hides the
                // star row and its text.
                if (pa.getEvaluate() == 0){

                    tvPingjia.setVisibility(View.VISIBLE);
                    starLayout.setVisibility(View.GONE);
                    tvPingjiaText.setVisibility(View.GONE);


                }else {//已评价

                    tvPingjia.setVisibility(View.GONE);
                    starLayout.setVisibility(View.VISIBLE);
                    tvPingjiaText.setVisibility(View.VISIBLE);
                    // A rating n from 1 to 5 fills the first n stars, empties the rest and sets
                    // one label per level; for example 3 fills star1 to star3. Any other non-zero
                    // value shows the star row and text without changing them.
                    switch (pa.getEvaluate()) {
                        case 1:
                            tvPingjiaText.setText("非常不满意");
                            ivStar1.setImageResource(R.drawable.icon_start_fill);
                            ivStar2.setImageResource(R.drawable.icon_star_empty);
                            ivStar3.setImageResource(R.drawable.icon_star_empty);
                            ivStar4.setImageResource(R.drawable.icon_star_empty);
                            ivStar5.setImageResource(R.drawable.icon_star_empty);
                            break;
                        case 2:
                            tvPingjiaText.setText("不满意");
                            ivStar1.setImageResource(R.drawable.icon_start_fill);
                            ivStar2.setImageResource(R.drawable.icon_start_fill);
                            ivStar3.setImageResource(R.drawable.icon_star_empty);
                            ivStar4.setImageResource(R.drawable.icon_star_empty);
                            ivStar5.setImageResource(R.drawable.icon_star_empty);
                            break;
                        case 3:
                            tvPingjiaText.setText("基本满意");
                            ivStar1.setImageResource(R.drawable.icon_start_fill);
                            ivStar2.setImageResource(R.drawable.icon_start_fill);
                            ivStar3.setImageResource(R.drawable.icon_start_fill);
                            ivStar4.setImageResource(R.drawable.icon_star_empty);
                            ivStar5.setImageResource(R.drawable.icon_star_empty);
                            break;
                        case 4:
                            tvPingjiaText.setText("满意");
                            ivStar1.setImageResource(R.drawable.icon_start_fill);
                            ivStar2.setImageResource(R.drawable.icon_start_fill);
                            ivStar3.setImageResource(R.drawable.icon_start_fill);
                            ivStar4.setImageResource(R.drawable.icon_start_fill);
                            ivStar5.setImageResource(R.drawable.icon_star_empty);
                            break;
                        case 5:
                            tvPingjiaText.setText("非常满意");
                            ivStar1.setImageResource(R.drawable.icon_start_fill);
                            ivStar2.setImageResource(R.drawable.icon_start_fill);
                            ivStar3.setImageResource(R.drawable.icon_start_fill);
                            ivStar4.setImageResource(R.drawable.icon_start_fill);
                            ivStar5.setImageResource(R.drawable.icon_start_fill);
                            break;

                    }
                }
            }
        }
    }


    /**
     * Row adapter for path strings: each row shows the last "/" segment of its string in img_name1
     * and hides the img_delete1 view.
     */
    private class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public MyAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Example: the item "x/y.png" is shown as "y.png".
            helper.setText(R.id.img_name1, item.split("/")[item.split("/").length - 1]);
            helper.getView(R.id.img_delete1).setVisibility(View.GONE);
        }
    }

}
