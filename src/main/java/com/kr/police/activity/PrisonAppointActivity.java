/*
 * Collects a supervised-visit appointment form with prisoner, registrant and visitor details,
 * meeting way, time, card type, relationship, remark and three photos, and posts it as one
 * multipart request. onCreate sets up the loading dialog and the Luban compression settings, then
 * builds the form either at once or through the permission check. Photo picks come back through
 * takeSuccess, which hands them to the main-thread handler. The handler rotates and compresses
 * each image and appends its path to photosPathes, the list shared by the adapter, the three-photo
 * limit and the upload. Submitting validates the fields, posts them, and on status 0 opens
 * PrisonAppointFinishActivity with the number the server returns.
 */
package com.kr.police.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.FileUtils;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.RotateCompressImageTool;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.CustomDatePicker;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 监管预约申请
 */
@ContentView(R.layout.activity_prison_appoint)
public class PrisonAppointActivity extends TakePhotoActivity {

    /**
     * Source of the token, mobile and real name used below. It is taken from getApplication() in
     * onCreate when not already set.
     */
    public PoliceApplication mApplication;
    @ViewInject(R.id.prison_titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.prisoner_name)
    private EditText etPrisonerName;
    @ViewInject(R.id.prisoner_card_number)
    private EditText etPrisonerCardNumber;
    @ViewInject(R.id.meet_way)
    private TextView tvMeetWay;
    @ViewInject(R.id.meet_time)
    private TextView tvMeetTime;
    @ViewInject(R.id.prisoner_phone_number)
    private EditText etPrisonerPhone;
    @ViewInject(R.id.register_name)
    private EditText etRegName;
    @ViewInject(R.id.yuyueren_name)
    private EditText etYuyueName;
    @ViewInject(R.id.card_type)
    private TextView tvCardType;
    @ViewInject(R.id.relationship)
    private TextView tvRelation;
    @ViewInject(R.id.yuyueren_cardnum)
    private EditText etYuyueCard;
    @ViewInject(R.id.remark)
    private EditText etRemark;
    @ViewInject(R.id.recylerview)
    private RecyclerView recyclerView;
    private ImgAdapter imgAdapter;
    /**
     * One list object is shared by reference with imgAdapter, chooseFile's limit check and
     * postData. Its order decides which photo is sent as yyrzjtp1, yyrzjtp2 and yyrzjtp3.
     */
    private List<String> photosPathes;
    /**
     * Starts as the current time, truncated to whole seconds by the format round-trip in
     * initDatePicker. It is replaced by each time picked in the date picker.
     */
    private Date mDate = null;
    private CustomDatePicker customDatePicker1;
    /**
     * Each choice dialog below shows one of these arrays, and the chosen string itself, not its
     * index, is later posted.
     */
    private String[] meetways = {"家属现场会见", "家属双向视频会见", "律师现场会见"};
    private String[] cardtypes = {"身份证", "护照", "军官证", "律师执业证", "其他"};
    private String[] relationsships = {"配偶", "夫", "妻", "子", "独生子", "女婿", "女", "独生女", "儿媳", "孙（外孙）子女",
            "孙子", "孙女", "外孙子", "外孙女", "父母", "父亲", "母亲", "公公", "婆婆", "岳父", "岳母", "祖（外祖）父母", "兄弟姐妹", "兄",
            "嫂", "弟", "弟妹", "姐姐", "姐夫", "妹妹", "妹夫", "其他亲属", "亲属关系", "雇佣"};
    /**
     * Created after the permission branch, but photo results only arrive after a user pick, by
     * which time it is set.
     */
    private Handler handler = null;
    private TakePhoto takePhoto;
    private QMUITipDialog tipDialog = null;
    /**
     * One Luban configuration shared by the camera and gallery picks, both of which enable it in
     * chooseFile.
     */
    CompressConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        //修改状态栏
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        if (mApplication == null) {
            mApplication = (PoliceApplication) getApplication();
        }

        mApplication.addActivity_(this);

        // Without a token the login screen is opened, but onCreate does not return here, so the
        // rest of the setup still runs.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            //go to login
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
        }

        // Loading spinner shown from the moment submit is pressed until validation fails or the
        // server answers.
        tipDialog = new QMUITipDialog.Builder(PrisonAppointActivity.this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();

        takePhoto = getTakePhoto();
        photosPathes = new ArrayList<>();

        // Compressed images are limited to 1000 px on each side and a target size of 100 * 1024 =
        // 102400 bytes.
        config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxHeight(1000)
                .setMaxWidth(1000)
                .setMaxSize(100 * 1024)
                .create());
        config.enableReserveRaw(false);


        // Runtime permissions exist only from API 23. Below that, the form is built at once. Above
        // it, initView waits for the permission result, or for the return from the settings page,
        // so imgAdapter and the date picker stay null until then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        } else {
            initView();
        }


        // Bound to the main looper so the shared path list and the adapter are only changed on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        break;
                    // Sent by takeSuccess with the TResult as obj. A camera shot or a one-image
                    // gallery pick adds exactly one path.
                    case 2:
                        TResult result = (TResult) msg.obj;
                        List<TImage> images = result.getImages();
                        for (int i = 0; i < images.size(); i++) {
                            // The compressed path exists because chooseFile enables compression
                            // before every pick. That path is then rotated and compressed again,
                            // and the returned path is what gets stored.
                            String originalPath = images.get(i).getCompressPath();
                            String compRotate = RotateCompressImageTool.getInstance().compRotate(originalPath);
                            photosPathes.add(compRotate);
                            // The same list object is passed back in, so the adapter simply
                            // redraws with the new entry.
                            imgAdapter.setNewData(photosPathes);
                        }
                        break;
                }
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings page the permission dialog opened, the permissions are checked
        // again, so the form is built once they have been granted there.
        if (imgAdapter == null && mPermissionDialog != null && !mPermissionDialog.isShowing()) {
            initPermission();
        }
    }

    //解决android 6.0以上敏感权限必须动态申请的问题
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    //未授予的权限集合
    List<String> mPermissionList = new ArrayList<>();
    private final int mRequestCode = 100;//权限请求码
    AlertDialog mPermissionDialog;
    String mPackName = "com.kr.police";

    /**
     * Collects the permissions not yet granted. If any is missing, all three in the array are
     * requested and the answer arrives in onRequestPermissionsResult. Otherwise the form is built
     * at once.
     */
    private void initPermission() {

        mPermissionList.clear();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        /**
         * 判断是否已经赋予权限
         */
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {
            //说明权限都已经通过，可以初始化界面
            initView();
        }

    }

    /**
     * Builds the form. It is reached from onCreate below API 23, from initPermission when
     * everything is already granted, or from onRequestPermissionsResult. It prefills the phone and
     * registrant name and creates the date picker and the photo list.
     */
    public void initView() {

        //初始化titlebar
        titleBarView.setText("监管预约");
        titleBarView.setWhiteTheme();

        etPrisonerPhone.setText(mApplication.getMobile());
        etRegName.setText(mApplication.getRealName());
        //初始化时间选择器
        initDatePicker();

        //初始化选择照片recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        imgAdapter = new ImgAdapter(R.layout.item_img_layout, photosPathes);
        recyclerView.setAdapter(imgAdapter);
        //设置item之间的间隔
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 10 px gap above every row, the first row included.
                outRect.top = 10;
            }
        });

        //添加图片删除点击事件
        imgAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Triggered by the delete icon registered in ImgAdapter.convert. The file is
                // removed from disk before its path leaves the list, and position indexes that
                // same list.
                FileUtils.deleteFile(new File(photosPathes.get(position)));
                photosPathes.remove(position);
                imgAdapter.setNewData(photosPathes);
            }
        });
        //recyclerview点击事件，调用图片预览功能
        imgAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(PrisonAppointActivity.this, ImageShow.class);
                // Hands the whole path list and the tapped index to ImageShow. The list is an
                // ArrayList, so the Serializable cast holds.
                intent.putExtra("timages",(Serializable) photosPathes);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
    }

    /**
     * 从相册选取照片或者拍照
     * @param view
     */
    @Event(R.id.choose_file)
    private void chooseFile(View view) {
        // The cap of three matches the three photo fields postData uploads.
        if (photosPathes.size() >= 3) {
            Toast.makeText(this, "最多只能选择3张照片", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] items = {"拍照", "从相册选择"};
        ActionSheetDialog dialog = new ActionSheetDialog(this, items, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://拍照
                        takePhoto.onEnableCompress(config, false);
                        // The camera writes its shot to the URI that FileUtils creates.
                        takePhoto.onPickFromCapture(FileUtils.createImagePathUri(PrisonAppointActivity.this));
                        break;
                    case 1://从相册选取图片
                        takePhoto.onEnableCompress(config, false);
                        // Only one image is allowed per gallery pick, so the list grows by one at
                        // a time and the cap above still applies.
                        takePhoto.onPickMultiple(1);
                        break;
                }
                // Closes the sheet after either option is chosen.
                dialog.dismiss();
            }
        });
    }

    @Event(R.id.meet_way)
    private void chooseMeetWay(View view) {
        // The tapped index selects the text shown, and postData later sends that text as hjfs.
        new QMUIDialog.CheckableDialogBuilder(this).addItems(meetways, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvMeetWay.setText(meetways[which]);
                dialog.dismiss();
            }
        }).show();
    }

    @Event(R.id.card_type)
    private void chooseCardType(View view) {
        new QMUIDialog.CheckableDialogBuilder(this).addItems(cardtypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvCardType.setText(cardtypes[which]);
                dialog.dismiss();
            }
        }).show();
    }

    @Event(R.id.relationship)
    private void chooseRelationship(View view) {
        new QMUIDialog.CheckableDialogBuilder(this).addItems(relationsships, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvRelation.setText(relationsships[which]);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Needs customDatePicker1, which only exists once initView has run. The picker opens at the
     * current time.
     */
    @Event(R.id.choose_meet_time)
    private void chooseDate(View view) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        customDatePicker1.show(now.replace('/', '-'));
    }

    @Event(R.id.submit)
    private void postData(View view) {
        // Shown before validation, which is why each early return below dismisses it.
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "business/newBusinessMatters";
        String prisonerName = etPrisonerName.getText().toString().trim();
        String prisonerCardNumber = etPrisonerCardNumber.getText().toString().trim();
        String meetWay = tvMeetWay.getText().toString();
        String meetTime = tvMeetTime.getText().toString().trim();
        String prisonerPhone = etPrisonerPhone.getText().toString().trim();
        String regName = etRegName.getText().toString().trim();
        String yuyueName = etYuyueName.getText().toString().trim();
        String cardType = tvCardType.getText().toString();
        String relation = tvRelation.getText().toString();
        String yuyueCard = etYuyueCard.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();

        // Photos are checked first, so with two photos the form fields are not checked and only
        // the photo toast appears.
        if (photosPathes.size() < 3) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this,"请添加三张照片");
            return;
        }
        // A TextView that still holds text containing the placeholder counts as unset. The remark
        // and the visitor card number may be empty.
        if (TextUtils.isEmpty(prisonerName) || TextUtils.isEmpty(prisonerCardNumber) || meetTime.contains("请选择") || meetWay.contains("请选择") ||
                TextUtils.isEmpty(prisonerPhone) || TextUtils.isEmpty(regName)
                 || TextUtils.isEmpty(yuyueName) || cardType.contains("请选择") || relation.contains("请选择")) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this,"请完善信息");
            return;
        }

        // Multipart POST sent with the bearer token and a fixed serviceCode "112". Each form value
        // goes as a named parameter.
        OkHttpUtils.post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("serviceCode", "112")
                .addParams("zyryxm", prisonerName)
                .addParams("zyryzjhm", prisonerCardNumber)
                .addParams("hjfs", meetWay)
                .addParams("yyhjsj", meetTime)
                .addParams("zcrsjh", prisonerPhone)
                .addParams("zcrxm", regName)
                .addParams("yyrxm", yuyueName)
                .addParams("yyrzjlx", cardType)
                .addParams("xhgx", relation)
                .addParams("yyrzjhm", yuyueCard)
                .addParams("bz", remark)
                .addFile("yyrzjtp1", photosPathes.get(0).split("/")[photosPathes.get(0).split("/").length - 1], new File(photosPathes.get(0)))
                .addFile("yyrzjtp2", photosPathes.get(1).split("/")[photosPathes.get(1).split("/").length - 1], new File(photosPathes.get(1)))
                .addFile("yyrzjtp3", photosPathes.get(2).split("/")[photosPathes.get(2).split("/").length - 1], new File(photosPathes.get(2)))

                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        tipDialog.dismiss();

                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(PrisonAppointActivity.this,"连接超时");
                        } else {
                            CommonFuncUtil.getToast(PrisonAppointActivity.this,"网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A status of 0 means success, and the data field carries the
                            // appointment number. optString yields "" if data is absent.
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                tipDialog.dismiss();
                                String number = jsonObject.optString("data");

                                //goto finsh activity with number
                                Bundle bundle = new Bundle();
                                bundle.putString("number", number);
                                // The number travels under the key "number", which
                                // PrisonAppointFinishActivity reads.
                                CommonFuncUtil.goNextActivityWithArgs(PrisonAppointActivity.this, PrisonAppointFinishActivity.class, bundle, true);

                            } else {
                                tipDialog.dismiss();

                                // Any non-zero status is passed as a whole to the shared error
                                // handler.
                                CommonFuncUtil.handleError(PrisonAppointActivity.this, jsonObject);
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON or lacks an integer status is only logged.
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Builds the meeting-time picker. Its range runs from the current time to the fixed upper
     * bound passed below.
     */
    private void initDatePicker() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String now = sdf.format(new Date());
        try {
            mDate = sdf.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Each '-' in the picked string becomes '/' for display, and that displayed text
                // is what postData sends as yyhjsj.
                tvMeetTime.setText(time.replace('-', '/'));
                try {
                    mDate = sdf.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, now, "2099-01-01 00:00:00");
        customDatePicker1.showSpecificTime(false);
        customDatePicker1.setIsLoop(false);
    }

    /**
     * 权限获取回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Scans the grant results and stops at the first denial. Any denial opens the manual-grant
        // dialog, and otherwise the form is built.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissionDismiss = false;
        // Results for other request codes are not checked. Any denied permission
        // shows the manual-grant dialog.
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
        }
        if (hasPermissionDismiss) {//如果有没有被允许的权限
            showPermissionDialog();
        } else {

            initView();
        }

    }


    /**
     * 有权限被拒绝时的展示对话框
     */
    private void showPermissionDialog() {
        // Built once and reused, and onResume relies on this field being non-null to tell that the
        // dialog was shown.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            // Opens this package's system settings page. On return, onResume
                            // checks the permissions again.
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // Refusing to grant closes the screen, since the form is never built
                            // without the permissions.
                            finish();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    //关闭对话框
    private void cancelPermissionDialog() {
        mPermissionDialog.cancel();
    }

    /**
     * Each row shows only the file name of a stored path. Its delete icon is registered as a child
     * click, which initView handles.
     */
    private class ImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ImgAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Same last-segment rule as the upload names, so "/x/y.jpg" is shown as "y.jpg".
            helper.setText(R.id.img_name1, item.split("/")[item.split("/").length - 1]);
            helper.addOnClickListener(R.id.img_delete1);
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Passes the result to the main-thread handler as message 2 instead of changing the list
        // here.
        handler.obtainMessage(2, result).sendToTarget();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // A failed pick only shows a toast and leaves the photo list unchanged.
        CommonFuncUtil.getToast(this,"获取图片失败");
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }
}
