/*
 * Shows the details of one alarm record, whose id arrives in the launching intent's extras under
 * "id". Each onResume posts that id, with serviceCode 35, to business/getInfo and parses the
 * response's data field into cpi. setUI then fills in the text fields, the three-step progress
 * row, the recording, the video thumbnail, up to four photos and the rating. Tapping the video
 * opens VideoPlayerActivity, tapping the rating prompt opens CallPolicePrizeActivity with the same
 * id, and tapping a photo opens ImageShow with the photo list and the tapped position. The audio
 * button toggles a single MediaPlayer that is built lazily from wavurl, which setUI fills in.
 */
package com.kr.police.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.bean.CallPoliceInfo;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.ImageTools;
import com.kr.police.util.RecyclerViewSpacesItemDecoration;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ImageManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_call_police_list_info)
public class CallPoliceListInfoActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.update_time)
    private TextView tvUpdateTime;

    @ViewInject(R.id.sblx)
    private TextView tvSblx;

    @ViewInject(R.id.ajsj)
    private TextView tvAjsj;

    @ViewInject(R.id.afcs)
    private TextView tvAfcs;

    @ViewInject(R.id.xxdz)
    private TextView tvXxdz;

    @ViewInject(R.id.bacs)
    private TextView tvBacs;

    @ViewInject(R.id.badz)
    private TextView tvBadz;

    @ViewInject(R.id.banlijieguo)
    private TextView tvBanlijieguo;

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

    @ViewInject(R.id.view_fankui)
    private View viewFankui;

    @ViewInject(R.id.tv_fankui)
    private TextView tvFankui;

    @ViewInject(R.id.tv_anjianneirong)
    private TextView tvAjnr;

    @ViewInject(R.id.iv_play_audio)
    private ImageView ivPlayAudio;

    @ViewInject(R.id.layout_audio)
    private View layoutAudio;

    @ViewInject(R.id.tv_record_name)
    private TextView tvAudioName;

    @ViewInject(R.id.call_video_layout)
    private View layoutVideo;

    @ViewInject(R.id.call_video_img)
    private ImageView ivVideo;

    @ViewInject(R.id.call_police_recylerview)
    private RecyclerView recyclerView;

    private ImageAdappter imageAdappter;

    @ViewInject(R.id.tv_pingjia)
    private TextView tvPingjia;

    @ViewInject(R.id.pingjias)
    private TextView tvPingjiaText;

    @ViewInject(R.id.star_layout)
    private View starLayout;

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
     * Null until the first tap on the audio button, and set back to null after playback completes,
     * after a failed prepare and in onDestroy.
     */
    private MediaPlayer player = null;

    /**
     * mIsPlaying and mIsPause are kept as opposites. playAudio acts only on the pairs (true,
     * false) and (false, true), so any other combination makes a tap do nothing.
     */
    boolean mIsPlaying = false;

    boolean mIsPause = true;

    /**
     * Written by the thumbnail thread in setUI and read on the main thread by mHandler once
     * message 1 arrives.
     */
    Bitmap bitmap;

    /**
     * Empty until setUI finds a recording path. playAudio hands it to setDataSource, so the audio
     * button only works once a response has been applied.
     */
    private String wavurl = "";

    /**
     * The same list object is passed to the adapter and to the ImageShow intent. setUI clears and
     * refills it in place rather than replacing it.
     */
    private List<String> photos = new ArrayList<String>();

    String id;

    private QMUITipDialog tipDialog = null;

    /**
     * Null until a response with non-empty data is parsed. setUI makes the video layout visible
     * only after cpi holds a video path, and playVideo reads that path.
     */
    private CallPoliceInfo cpi;

    /**
     * Created without a Looper argument during activity construction, so it runs on the main
     * thread. Only message 1 is handled, and it puts the background-built thumbnail into ivVideo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ivVideo.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event methods. It has to run before initView, which
        // uses titleBarView and recyclerView.
        x.view().inject(this);
        // getExtras() returns null when the intent has no extras, so the launcher must always put
        // "id" in them or this line throws.
        id = getIntent().getExtras().getString("id");
        // With no token the login screen is opened, but onCreate does not return, so initView
        // still runs.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
        }
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("报警历史");
        // getData shows this dialog, so initView must run before the first onResume.
        tipDialog = new QMUITipDialog.Builder(CallPoliceListInfoActivity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
        HashMap<String, Integer> decorationMap = new HashMap<>();
        decorationMap.put("top_decoration", 40);
        decorationMap.put("left_decoration", 40);
        decorationMap.put("right_decoration", 40);
        // Four columns; the decoration below is also given 4 so its spacing matches the grid span.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(decorationMap, 4, 30));

        imageAdappter = new ImageAdappter(R.layout.item_image, photos);
        recyclerView.setAdapter(imageAdappter);
        imageAdappter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(CallPoliceListInfoActivity.this, ImageShow.class);
                // The list is sent as it stands at the moment of the tap, along with the tapped
                // index, so ImageShow can open on that photo.
                intent.putExtra("photos", (Serializable) photos);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the fetch runs on every resume, coming back from the rating screen reloads the
        // record and shows the rating just given.
        getData(id);
    }

    private void getData(String id) {
        tipDialog.show();
        String geturl = GlobalSet.BASE_URL + "business/getInfo";
        OkHttpUtils
                .post()
                .url(geturl)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "35")
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The loading dialog is dismissed before the toast so it does not stay up
                        // after a failure. A timeout gets its own message, and every other failure
                        // gets a generic one.
                        tipDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(CallPoliceListInfoActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(CallPoliceListInfoActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject resObj = new JSONObject(response);
                            // Status 0 means success. If "status" is missing or not a number,
                            // getInt throws a JSONException, which the catch below handles.
                            if (resObj.getInt("status") == 0) {
                                String data = resObj.optString("data");
                                // Empty data is treated as success with nothing to show: the
                                // dialog closes and the screen keeps whatever it showed before.
                                if (!TextUtils.isEmpty(data)) {
                                    cpi = JSON.parseObject(data, CallPoliceInfo.class);
                                    setUI();
                                }
                                tipDialog.dismiss();
                            } else {
                                tipDialog.dismiss();
                                CommonFuncUtil.handleError(CallPoliceListInfoActivity.this, resObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipDialog.dismiss();
                            CommonFuncUtil.handleError(CallPoliceListInfoActivity.this, e);
                        }
                    }
                });
    }

    @Event(R.id.call_video_layout)
    private void playVideo(View view) {
        Bundle bundle = new Bundle();
        // The record's video path is relative; prefixing BASE_IMG_URL gives the full address the
        // player opens.
        bundle.putString("path", GlobalSet.BASE_IMG_URL + cpi.getShipin());
        CommonFuncUtil.goNextActivityWithArgs(CallPoliceListInfoActivity.this, VideoPlayerActivity.class, bundle, false);
    }

    @Event(R.id.tv_pingjia)
    private void pingjia(View view) {
        Bundle bundle = new Bundle();
        // Passes the same record id on, so the rating is stored against this record.
        bundle.putString("id", id);
        CommonFuncUtil.goNextActivityWithArgs(CallPoliceListInfoActivity.this, CallPolicePrizeActivity.class, bundle, false);
    }

    @Event(R.id.iv_play_audio)
    private void playAudio(View view) {
        // The player is built only on the first tap. prepare() is synchronous, so start() below
        // can run right after it.
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(wavurl);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
                CommonFuncUtil.getToast(CallPoliceListInfoActivity.this, "播放失败");
                return;
            }
        }

        // Pauses when playing and resumes when paused, swapping the button icon each time.
        if (mIsPlaying == true && mIsPause == false) {
            player.pause();
            ivPlayAudio.setImageResource(R.drawable.icon_play);
            mIsPlaying = false;
            mIsPause = true;
        } else if (mIsPlaying == false && mIsPause == true) {
            player.start();
            ivPlayAudio.setImageResource(R.drawable.icon_pause);
            mIsPlaying = true;
            mIsPause = false;
        }
        // Set again on every tap, and each call replaces the listener from the previous one.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // A stopped MediaPlayer cannot be started again without being prepared. It is
                // released and the field cleared, so the next tap builds and prepares a fresh
                // player from wavurl.
                player.stop();
                player.release();
                player = null;
                ivPlayAudio.setImageResource(R.drawable.icon_play);
                mIsPlaying = false;
                mIsPause = true;
            }
        });
    }

    /**
     * Fills every view from cpi and does nothing while cpi is null. Views for values the switches
     * below do not cover keep their previous state.
     */
    private void setUI() {
        if (cpi != null) {
            tvUpdateTime.setText("更新时间：" + cpi.getTime());
            tvSblx.setText(cpi.getSblx());
            tvAjsj.setText(cpi.getAjsj());
            tvAfcs.setText(cpi.getAfcs());
            tvXxdz.setText(cpi.getDizhi110());
            tvBacs.setText(cpi.getBacs());
            tvBadz.setText(cpi.getBadz());
            tvAjnr.setText(cpi.getBjnr());
            // Maps the status code to the three progress steps. For 0, all three are not done and
            // the third label reads returned. For 2, step one is in progress. For 32, step one is
            // done and step two is in progress. For 128, all three are done and the feedback view
            // appears. Any other code leaves the row as it was.
            switch (cpi.getStatusCode()) {
                case 0:
                    iconFirst.setImageResource(R.drawable.icon_flow_no_finish);
                    iconSecond.setImageResource(R.drawable.icon_flow_no_finish);
                    iconThird.setImageResource(R.drawable.icon_flow_no_finish);
                    tvFirst.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvSecond.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setText("已退回");
                    viewFankui.setVisibility(View.GONE);
                    break;
                case 2:
                    iconFirst.setImageResource(R.drawable.icon_flow_inprogress);
                    iconSecond.setImageResource(R.drawable.icon_flow_no_finish);
                    iconThird.setImageResource(R.drawable.icon_flow_no_finish);
                    tvFirst.setTextColor(getResources().getColor(R.color.status_inprogress));
                    tvSecond.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setText("已办结");
                    viewFankui.setVisibility(View.GONE);
                    break;
                case 32:
                    iconFirst.setImageResource(R.drawable.icon_flow_finish);
                    iconSecond.setImageResource(R.drawable.icon_flow_inprogress);
                    iconThird.setImageResource(R.drawable.icon_flow_no_finish);
                    tvFirst.setTextColor(getResources().getColor(R.color.status_done));
                    tvSecond.setTextColor(getResources().getColor(R.color.status_inprogress));
                    tvThird.setTextColor(getResources().getColor(R.color.status_notdone));
                    tvThird.setText("已办结");
                    viewFankui.setVisibility(View.GONE);
                    break;
                case 128:
                    iconFirst.setImageResource(R.drawable.icon_flow_finish);
                    iconSecond.setImageResource(R.drawable.icon_flow_finish);
                    iconThird.setImageResource(R.drawable.icon_flow_finish);
                    tvFirst.setTextColor(getResources().getColor(R.color.status_done));
                    tvSecond.setTextColor(getResources().getColor(R.color.status_done));
                    tvThird.setTextColor(getResources().getColor(R.color.status_done));
                    tvThird.setText("已办结");
                    viewFankui.setVisibility(View.VISIBLE);
                    tvFankui.setText(cpi.getReply());
                    // A deal result of 0 shows failure in red and 1 shows success in green. Any
                    // other value leaves tvBanlijieguo unchanged.
                    switch (cpi.getDealResult()) {
                        case 0:
                            tvBanlijieguo.setText("失败");
                            tvBanlijieguo.setTextColor(getResources().getColor(R.color.red_hot));
                            break;
                        case 1:
                            tvBanlijieguo.setText("成功");
                            tvBanlijieguo.setTextColor(getResources().getColor(R.color.green_status));
                            break;
                    }
                    break;
            }
            if (!TextUtils.isEmpty(cpi.getLuyin())) {
                layoutAudio.setVisibility(View.VISIBLE);
                // The displayed name is the last "/"-separated segment, e.g. "rec/2/a.wav" gives
                // "a.wav". The length check matters because "/".split("/") returns an empty array.
                String[] strArr = cpi.getLuyin().split("/");
                if (strArr.length > 0) {
                    tvAudioName.setText(strArr[strArr.length - 1]);
                }
                wavurl = GlobalSet.BASE_IMG_URL + cpi.getLuyin();
            }
            if (!TextUtils.isEmpty(cpi.getShipin())) {
                layoutVideo.setVisibility(View.VISIBLE);
                // The thumbnail is built off the main thread at 800 by 480. It goes back to the
                // main thread through the bitmap field and message 1, since views may only be
                // touched there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = ImageTools.createVideoThumbnail(GlobalSet.BASE_IMG_URL + cpi.getShipin(), 800, 480);
                        mHandler.sendEmptyMessage(1);
                    }
                }).start();
            }
            // The list is cleared first so that a reload on resume does not append duplicates. Up
            // to four photos are kept in their field order, and empty fields are skipped, e.g.
            // only photos 1 and 3 give a two-item list.
            photos.clear();
            if (!TextUtils.isEmpty(cpi.getZhaopian1())) {
                photos.add(cpi.getZhaopian1());
            }
            if (!TextUtils.isEmpty(cpi.getZhaopian2())) {
                photos.add(cpi.getZhaopian2());
            }
            if (!TextUtils.isEmpty(cpi.getZhaopian3())) {
                photos.add(cpi.getZhaopian3());
            }
            if (!TextUtils.isEmpty(cpi.getZhaopian4())) {
                photos.add(cpi.getZhaopian4());
            }
            // Passes the same list object back to the adapter, which makes the grid redraw with
            // the refilled contents.
            imageAdappter.setNewData(photos);

            // The rating is only handled for a finished record (128). An evaluate value of 0 shows
            // the "rate" prompt. Values 1 to 5 hide the prompt, fill that many stars from the left
            // and show the matching label, e.g. 3 fills stars one to three. Any other non-zero
            // value shows the star row with whatever icons it already had.
            if (cpi.getStatusCode() == 128) {
                if (cpi.getEvaluate() == 0) {
                    tvPingjia.setVisibility(View.VISIBLE);
                    starLayout.setVisibility(View.GONE);
                    tvPingjiaText.setVisibility(View.GONE);
                } else {
                    tvPingjia.setVisibility(View.GONE);
                    starLayout.setVisibility(View.VISIBLE);
                    tvPingjiaText.setVisibility(View.VISIBLE);
                    switch (cpi.getEvaluate()) {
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
     * A read-only grid of the record's photos. Each item is a relative path that is joined to
     * BASE_IMG_URL and loaded through xUtils' image manager with the app-wide options, and the
     * delete icon in the item layout is hidden.
     */
    public class ImageAdappter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ImageAdappter(@LayoutRes int layoutResId, @Nullable List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageManager imageManager = x.image();
            ImageView itemImageIv = helper.getView(R.id.item_image_iv);
            String imageurl = GlobalSet.BASE_IMG_URL + item;
            imageManager.bind(itemImageIv, imageurl, PoliceApplication.imageOptions);
            helper.getView(R.id.item_image_delete).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any player still alive when the screen goes away and drops the reference to it.
        if (player != null) {
            player.stop();
            player = null;
        }
    }
}
