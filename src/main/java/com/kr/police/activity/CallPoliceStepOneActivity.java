/*
 * Collects the first step of an online "110" report: the report type, incident time, incident and
 * reporting cities, address, description, up to four photos, one short video and one
 * held-to-record audio clip. goNext packs all of these into a Net110 and opens
 * CallPoliceStepTwoActivity with it. On Android M and later, initView runs only once the camera,
 * audio and storage permissions are granted; a denial shows a settings dialog, and onRestart
 * checks again. Photos arrive from TakePhoto through takeSuccess and a main-looper handler into
 * photosPathes, the list the grid adapter shows. The video returns through onActivityResult, and
 * audio comes from touch events on the record button handled by Mp3RecoderUtils.
 */
package com.kr.police.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.bean.Net110;
import com.kr.police.bean.ShengBean;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.FileUtils;
import com.kr.police.util.GetJsonDataUtil;
import com.kr.police.util.RecyclerViewSpacesItemDecoration;
import com.kr.police.util.RotateCompressImageTool;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.CustomDatePicker;
import com.kr.police.widget.TitleBarView;
import com.kr.police.widget.audio.AudioRecoderDialog;
import com.kr.police.widget.audio.Mp3RecoderUtils;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_callpolice_stepone)
public class CallPoliceStepOneActivity extends TakePhotoActivity {

    @ViewInject(value = R.id.callpolice_stepone_titlebar)
    public TitleBarView titleBarView;

    @ViewInject(R.id.callpolice_timepicker)
    private TextView timepicker;

    @ViewInject(value = R.id.btn_stepone_next)
    public Button btnNext;

    @ViewInject(value = R.id.rdobaojing)
    private RadioButton rbBaojing;

    @ViewInject(value = R.id.et_ajnr)
    private EditText etAjnr;

    @ViewInject(value = R.id.etXxdz)
    private EditText etXxdz;

    @ViewInject(value = R.id.et_badz)
    private EditText etBadz;

    @ViewInject(value = R.id.tv_bacs)
    private TextView tvBacs;

    @ViewInject(value = R.id.tv_afcs)
    private TextView tvafcs;

    // 时间选择器
    private CustomDatePicker customDatePicker1;
    // 当前事件Date格式
    private Date mDate = null;
    // 输入法管理器，用于点击屏幕隐藏软键盘
    InputMethodManager imm;

    @ViewInject(R.id.call_police_recylerview)
    private RecyclerView recyclerView;

    @ViewInject(value = R.id.call_video_layout)
    private View layoutVideo;

    @ViewInject(value = R.id.call_video_img)
    private ImageView ivVideo;

    // 视频录制的URI和截图URI
    private String videoUri;
    /**
     * Thumbnail path of the recorded video, loaded into ivVideo; it is cleared with the video in
     * deleteVideo.
     */
    private String videoScreenshot;

    //录音部分
    @ViewInject(R.id.layout_audio)
    private View audioLayout;

    @ViewInject(R.id.iv_play_audio)
    private ImageView mIconBtnPlay; // 播放按钮图标

    private MediaPlayer player = null; // 播放器

    /**
     * These two flags are always set together and always opposite in the shown code: playing means
     * not paused, and idle or paused means paused. playAudio picks its branch from them.
     */
    boolean mIsPlaying = false;
    boolean mIsPause = true;

    @ViewInject(R.id.call_record_audio)
    private ImageView mIvStartRecord;

    @ViewInject(R.id.tv_record_name)
    private TextView recordName;

    private Mp3RecoderUtils recoderUtils;

    /**
     * Path of the last recording. It stays empty until the first release of the record button and
     * is passed to Net110 as the audio path.
     */
    private String mAudioPath = "";

    /**
     * Stays null until a video is recorded, so Net110 may get null here and in videoUri, while the
     * audio fields default to empty strings.
     */
    private String mFileNameVideo;

    private String mFileNameAudio = "";

    private Handler handler = null;

    public PoliceApplication mApplication;
    private ImageAdappter imageAdappter;
    CompressConfig config;

    /**
     * Created once in onCreate. The grid adapter, the image viewer intent and Net110 all use this
     * same list, so adding or removing here is what the grid shows after setNewData.
     */
    private List<String> photosPathes;
    private TakePhoto takePhoto;

    /**
     * One Net110 per screen; goNext overwrites its fields on every valid tap before putting it in
     * the bundle.
     */
    private Net110 net110;

    private AudioRecoderDialog recoderDialog;// 录音效果的dialog
    /**
     * Time of the record press, in milliseconds. The recorder's update callback subtracts it from
     * the current time to show the elapsed length.
     */
    private long downT;// 按下录音的时间

    /**
     * Every permission the screen needs. initPermission asks for the whole array whenever any
     * entry is missing.
     */
    String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Ties the permission request to its result: only results with this code can set the denial
     * flag in onRequestPermissionsResult.
     */
    private final int mRequestCode = 100;
    AlertDialog mPermissionDialog;
    /**
     * Used only to build the "package:" URI that opens this app's system settings page.
     */
    String mPackName = "com.kr.police";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything touches an injected view, since every @ViewInject field is null
        // until then.
        x.view().inject(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        if(null == mApplication){
            mApplication = (PoliceApplication) getApplication();
        }
        // Hands this activity to the application object, which is taken from getApplication when
        // the field is still null.
        mApplication.addActivity_(this);
        takePhoto = getTakePhoto();
        photosPathes = new ArrayList<>();
        net110 = new Net110();

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Luban compression limits each picked photo to 1000 by 1000 and a max size of 1024*100,
        // that is 102400. The same config is applied before both camera capture and album picking.
        config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxHeight(1000)
                .setMaxWidth(1000)
                .setMaxSize(1024*100)
                .create()
        );
        config.enableReserveRaw(false);
        // Below Android M, permissions are granted at install time, so the view is built at once
        // without a runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        }else {
            initView();
        }
        // Bound to the main looper so that the photo list and adapter are changed on the UI thread
        // even when the TakePhoto callback arrives elsewhere. Only what == 2, sent by takeSuccess
        // with a TResult, does any work.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:

                        break;
                    case 2:
                        TResult result = (TResult) msg.obj;
                        List<TImage> images = result.getImages();
                        for (int i = 0; i < images.size(); i++) {
                            // The compressed path is rotated and compressed again, and only the
                            // new destPath goes into the list the grid shows.
                            String oldPath = images.get(i).getCompressPath();
                            //旋转压缩之后的图片
                            String destPath = RotateCompressImageTool.getInstance().compRotate(oldPath);
                            photosPathes.add(destPath);
                            imageAdappter.setNewData(photosPathes);
                        }
                        break;
                }
            }
        };
    }

    private void initPermission() {
        mPermissionList.clear();
        // Collects only the missing permissions. An empty list means all four are granted, and the
        // view is built at once.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this,permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {
            // The full array is requested, not just mPermissionList, so the result also lists
            // permissions that were already granted.
            ActivityCompat.requestPermissions(this,permissions, mRequestCode);
        } else {
            initView();
        }
    }

    public void initView(){

        titleBarView.setText("网上110");
        titleBarView.setWhiteTheme();

        initDatePicker();
        //录音
        recoderDialog = new AudioRecoderDialog(this);
        recoderDialog.setShowAlpha(0.98f);// 对话框透明度
        recoderUtils = new Mp3RecoderUtils();
        // On each level update, the dialog shows the time since the press, for example 3200 ms if
        // the press was 3.2 seconds ago. The db value is ignored.
        recoderUtils.setOnAudioStatusUpdateListener(new Mp3RecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db) {
                if(recoderDialog != null){
                    recoderDialog.setTime(System.currentTimeMillis()-downT);// 显示录音时间
                }

            }
        });
        HashMap<String, Integer> decorations = new HashMap<String, Integer>();
        decorations.put("top_decoration", 40);
        decorations.put("left_decoration", 40);
        decorations.put("right_decoration", 40);

        // Four columns, which matches the four-photo limit in takephoto, so all photos fit in one
        // row.
        GridLayoutManager manager = new GridLayoutManager(this,4);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(decorations,4,30));
        imageAdappter = new ImageAdappter(R.layout.item_image,photosPathes);
        recyclerView.setAdapter(imageAdappter);

        imageAdappter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(CallPoliceStepOneActivity.this,ImageShow.class);
                // The list is an ArrayList, which is Serializable, so the viewer gets every path
                // plus the tapped index to start from.
                intent.putExtra("timages", (Serializable) photosPathes);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });

        imageAdappter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data is photosPathes itself, so the position maps straight to the
                // file to delete and the entry to remove before refreshing.
                FileUtils.deleteFile(new File(photosPathes.get(position)));
                photosPathes.remove(position);
                imageAdappter.setNewData(photosPathes);
            }
        });
    }

    /**
     * Shows one photo path per cell, loaded with the application's shared image options. Taps on
     * the delete icon go to the item-child listener set in initView.
     */
    public class ImageAdappter extends BaseQuickAdapter<String,BaseViewHolder>{
        public ImageAdappter(@LayoutRes int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {

            x.image().bind(helper.getView(R.id.item_image_iv), item, mApplication.imageOptions);
            helper.addOnClickListener(R.id.item_image_delete);
        }
    }


    /**
     * 跳转到下一步页面
     * @param v
     */
    @Event(R.id.btn_stepone_next)
    private void goNext(View v){
        // Fails if any of the three text fields is empty, or if either city still shows its
        // placeholder. Picking a city in showPickerView replaces the placeholder text.
        if (TextUtils.isEmpty(etXxdz.getText().toString()) ||
                TextUtils.isEmpty(etBadz.getText().toString()) ||
                TextUtils.isEmpty(etAjnr.getText().toString()) ||
                tvafcs.getText().toString().contains("请选择") ||
                tvBacs.getText().toString().contains("请选择")){

            CommonFuncUtil.getToast(CallPoliceStepOneActivity.this, "请完善信息");
        }else {
            // The radio button chooses between the two report types; anything other than the
            // checked "报警" button counts as "举报".
            if (rbBaojing.isChecked()) {
                net110.setSblx("报警");
            } else {
                net110.setSblx("举报");
            }
            // The time is sent as displayed, with slashes, because the date picker callback swaps
            // '-' for '/' before setting the text.
            net110.setAjsj(timepicker.getText().toString().trim());
            net110.setDizhi110(etXxdz.getText().toString());
            net110.setBadz(etBadz.getText().toString());
            net110.setBjnr(etAjnr.getText().toString());
            net110.setPhotos(photosPathes);

            net110.setAudioPath(mAudioPath);
            net110.setVideoPath(videoUri);
            net110.setAudioName(mFileNameAudio);
            net110.setVideoName(mFileNameVideo);

            net110.setAfcs(tvafcs.getText().toString());
            net110.setBacs(tvBacs.getText().toString());

            Bundle bundle = new Bundle();
            bundle.putSerializable("net110", net110);
            // The last argument, false, is passed to CommonFuncUtil along with the bundle that
            // holds the Net110 under the key "net110".
            CommonFuncUtil.goNextActivityWithArgs(this, CallPoliceStepTwoActivity.class, bundle, false);
        }
    }

    /**
     * 报警时间选择单击事件
     * @param v
     */
    @Event(R.id.callpolice_timepicker)
    private void pickTime(View v){
        if(imm != null){
            // 隐藏输入法键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // The dash format matches both the date picker's bounds in initDatePicker and the parse in
        // its callback, and the picker opens on the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String nowString = sdf.format(new Date());
        // 日期格式为yyyy-MM-dd HH:mm:ss
        customDatePicker1.show(nowString.replace('/','-'));
    }

    /**
     * 录制视频
     * @param v
     */
    @Event(R.id.callpolice_camera)
    private void recordVideo(View v){

        // Clips are 480 by 480, at most 10 * 1000 = 10000 ms and at least 1500 ms long, at up to
        // 20 frames per second and a bitrate of 580000.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(false)
                .smallVideoWidth(480)
                .smallVideoHeight(480)
                .recordTimeMax(10 * 1000)
                .recordTimeMin(1500)
                .maxFrameRate(20)
                .videoBitrate(580000)
                .captureThumbnailsTime(1)
                .build();
        // onActivityResult looks for request code 111 with "video_uri" and "video_screenshot"
        // extras to show the recorded clip.
        MediaRecorderActivity.goSmallVideoRecorder(this, CallPoliceStepOneActivity.class.getName(), config);
    }

    /**
     * 放大播放视频
     * @param v
     */
    @Event(R.id.call_video)
    private void goDisplayVideo(View v){
        Bundle bundle = new Bundle();
        bundle.putString("path",videoUri);
        CommonFuncUtil.goNextActivityWithArgs(CallPoliceStepOneActivity.this,VideoPlayerActivity.class,bundle,false);
    }

    /**
     * 删除视频
     * @param v
     */
    @Event(R.id.call_video_del)
    private void deleteVideo(View v){
        // Deletes the file first, then clears every video field to empty strings and hides the
        // preview. goNext then sends empty video values rather than the old ones.
        FileUtils.deleteFile(new File(videoUri));
        videoUri = "";
        videoScreenshot = "";
        mFileNameVideo = "";
        layoutVideo.setVisibility(View.GONE);
    }

    //录音部分
    /**
     * 录音
     * @param event
     * @return
     */
    @Event(type = View.OnTouchListener.class, value = R.id.call_record_audio)
    private boolean recordAudio(View v, MotionEvent event) {

        // The press must return true on ACTION_DOWN, or ACTION_UP is never delivered to this
        // listener. ACTION_CANCEL, a press the system takes away, stops the recording as a release
        // does. Other actions are not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 开始录音
                if (player != null) {
                    // A new recording replaces the file the player reads, so any playback is
                    // stopped and the play button reset first. The next play tap then builds a
                    // fresh player on the new file.
                    player.stop();
                    player.release();
                    player = null;
                    mIconBtnPlay.setImageResource(R.drawable.icon_play);
                    mIsPlaying = false;
                    mIsPause = true;
                }
                recoderUtils.startRecord();
                // Taken right after startRecord, so the elapsed time the dialog shows counts from
                // the moment recording began.
                downT = System.currentTimeMillis();

                recoderDialog.showAtLocation(v, Gravity.CENTER, 0, 0);// 显示dialog
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停止录音
                recoderUtils.stopRecord();
                recoderDialog.dismiss();

                // Read only after stopRecord, so the path and name are those of the clip just
                // finished. The audio row is then shown with that name.
                mAudioPath = recoderUtils.getFilePath();
                mFileNameAudio = recoderUtils.getFileName();
                audioLayout.setVisibility(View.VISIBLE);
                recordName.setText(mFileNameAudio);

                break;
            default:
                return false;
        }
        return true;
    }

    @Event(R.id.iv_play_audio)
    private void playAudio(View v){
        // Before initView runs there is no recorder and nothing to play, so the tap does nothing.
        if(null == recoderUtils){
            return;
        }
        // The player is built lazily on the latest recording. If the source cannot be set or
        // prepared, it is released and nulled so that the next tap tries again from scratch.
        if (player == null) { // 若播放器为null则新建一个新播放器
            player = new MediaPlayer();
            try {
                player.setDataSource(recoderUtils.getFilePath());
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
                CommonFuncUtil.getToast(CallPoliceStepOneActivity.this, "播放失败");
                return;
            }
        }

        // With the two flags always opposite, exactly one branch runs: a playing clip is paused,
        // and an idle or paused clip starts or resumes.
        if (mIsPlaying == true && mIsPause == false) { // 若播放器已经开始播放，用户再点击则按照暂停处理
            player.pause();
            mIconBtnPlay.setImageResource(R.drawable.icon_play);
            mIsPlaying = false;
            mIsPause = true;
        } else if (mIsPlaying == false && mIsPause == true) { // 若播放器没有播放，则开始播放
            player.start();
            mIconBtnPlay.setImageResource(R.drawable.icon_pause);
            mIsPlaying = true;
            mIsPause = false;
        }
        // Set again on every tap. When a clip ends, the player is released and nulled, so the next
        // tap starts from the beginning with a new player.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                CallPoliceStepOneActivity.this.player.stop();
                CallPoliceStepOneActivity.this.player.release();
                CallPoliceStepOneActivity.this.player = null;
                mIconBtnPlay.setImageResource(R.drawable.icon_play);
                mIsPlaying = false;
                mIsPause = true;
            }
        });
    }

    @Event(R.id.audio_del)
    private void deleteAudio(View v){
        // Only the file and the audio fields are cleared; the player still holds any clip it has
        // already opened.
        FileUtils.deleteFile(new File(mAudioPath));
        mAudioPath = "";
        mFileNameAudio = "";
        audioLayout.setVisibility(View.GONE);
    }

    /**
     * 拍照
     * @param v
     */
    @Event(R.id.callpolice_takepicture)
    private void takephoto(View v){
        // Four photos is the cap, so with four already present no source dialog is shown.
        if(photosPathes.size() >= 4){
            Toast.makeText(this,"最多只能选择4张照片",Toast.LENGTH_SHORT).show();
            return;
        }
        String[] photoSources = new String[]{"拍照","从相册选择"};
        // Position 0 of this array is camera capture and position 1 is the album, which is what
        // the switch below relies on.
        final ActionSheetDialog dialog = new ActionSheetDialog(this, photoSources, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        takePhoto.onEnableCompress(config, false);
                        // The camera writes to a new image URI from FileUtils, and a successful
                        // result comes back through takeSuccess.
                        takePhoto.onPickFromCapture(FileUtils.createImagePathUri(CallPoliceStepOneActivity.this));
                        break;
                    case 1:
                        takePhoto.onEnableCompress(config, false);
                        // Album picking is limited to the free slots, for example 4 - 1 = 3 more
                        // when one photo is already present.
                        takePhoto.onPickMultiple(4-photosPathes.size());
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 案发城市
     */
    @Event(R.id.tv_afcs)
    private void selectafCity(View v){
        if(imm != null){
            // 隐藏输入法键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // province.json is read again on each tap, and the picker then fills the tapped TextView,
        // which replaces its placeholder text.
        parseData();
        showPickerView((TextView) v);
    }

    /**
     * 报案城市
     */
    @Event(R.id.tv_bacs)
    private void selectbacs(View v){
        if(imm != null){
            // 隐藏输入法键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        parseData();
        showPickerView((TextView) v);
    }

    private List<ShengBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * 省市区三级联动
     */
    private void parseData(){

        // The JSON is a list of provinces, each with cities and each city with an optional area
        // list, turned into ShengBean objects by Gson.
        String PCCjson = new GetJsonDataUtil().getJson(this, "province.json");
        List<ShengBean> shengBeans = new Gson().fromJson(PCCjson, new TypeToken<List<ShengBean>>() {
        }.getType()
        );
        // options1Items is replaced on each call, while the two lower levels gain one entry per
        // province in the same order as options1Items.
        options1Items = shengBeans;
        for (int i=0;i<shengBeans.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
            // Example: a province whose first city has areas [A, B] and whose second city has none
            // adds [c1, c2] to options2Items and [[A, B], [""]] to options3Items.
            for (int c=0; c<shengBeans.get(i).city.size(); c++){//遍历该省份的所有城市
                String CityName = shengBeans.get(i).city.get(c).name;
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (shengBeans.get(i).city.get(c).area == null
                        ||shengBeans.get(i).city.get(c).area.size()==0) {
                    City_AreaList.add("");
                }else {
                    City_AreaList.addAll(shengBeans.get(i).city.get(c).area);
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }
    private void showPickerView(final TextView tv) {
        // The three indices address the parallel lists by province, then city, then area. A city
        // with no areas adds "", so the text becomes province + city only.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 三个参数分别是三个级别的选中位置
                String tx = options1Items.get(options1).name
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);
                tv.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        // All three lists must line up by index, which is why every city carries at least one area
        // entry.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * 初始化时间选择器
     */
    private void initDatePicker() {
        // mDate starts as the current time, truncated to whole seconds by formatting and parsing
        // again. The picker is then limited to the range from now to 2099-01-01 00:00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String nowString = sdf.format(new Date());
        try {
            mDate = sdf.parse(nowString);// 默认时间，即系统当前时间
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 以当前时间和结束时间初始化日期选择器，格式为yyyy-MM-dd HH:mm:ss
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picker returns dashes, but the label shows slashes, and that label text is
                // what goNext sends. mDate keeps the parsed Date.
                timepicker.setText(time.replace('-','/'));
                try {
                    mDate = sdf.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, nowString, "2099-01-01 00:00:00");
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.setIsLoop(false); // 不允许循环滚动
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results get past here, so the RESULT_CANCELED check below always
        // passes. super runs first so TakePhoto can still receive its own results.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (resultCode != Activity.RESULT_CANCELED) { // 0
            // The recorder returns the video path and thumbnail path as string extras.
            if (requestCode == 111) {
                videoUri = data.getStringExtra("video_uri");
                videoScreenshot = data.getStringExtra("video_screenshot");
                // Keeps the last path segment as the file name, for example "/sdcard/v/clip.mp4"
                // gives "clip.mp4".
                mFileNameVideo = videoUri.split("/")[videoUri.split("/").length-1];
                layoutVideo.setVisibility(View.VISIBLE);
                x.image().bind(ivVideo, videoScreenshot, mApplication.imageOptions);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // super is called first so the TakePhoto base class still gets its own permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean hasPermissionDismiss = false;
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // One denial is enough to show the settings dialog, and initView then does not
                // run. A request code other than mRequestCode leaves the flag false, so initView
                // runs anyway.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
        }
        // Once the dialog is shown, the screen stays unbuilt until onRestart finds the permissions
        // granted or the user cancels and the activity closes.
        if (hasPermissionDismiss) {//权限未申请
            showPermissionDialog();
        }else {
            //系统授权回调
            initView();
        }
    }

    private void showPermissionDialog() {
        // Built once and reused, so a second denial shows the same dialog again.
        if (mPermissionDialog == null) {
            mPermissionDialog = new android.app.AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            // Opens this app's page in system settings, where the permissions can
                            // be granted by hand; coming back triggers onRestart.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //关闭页面
                            cancelPermissionDialog();
                            // Without the permissions the screen cannot work, so cancel closes the
                            // activity.
                            finish();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    private void cancelPermissionDialog() {
        mPermissionDialog.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the settings page that the permission dialog opened, the permissions are
        // checked again, so initView runs once they have been granted there.
        if (recoderUtils == null) {
            // recoderUtils is only created in initView, so a null value means the screen was never
            // built, and the check runs again only in that case.
            initPermission();
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The result is posted as what == 2 so that the main-looper handler does the rotate,
        // compress and list update.
        handler.obtainMessage(2, result).sendToTarget();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // Only a toast is shown; photosPathes and the grid stay unchanged.
        CommonFuncUtil.getToast(CallPoliceStepOneActivity.this, "获取图片失败");
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the reference dropped when the activity is destroyed.
        if(player != null){
            player.stop();
            player = null;
        }
    }
}
