/*
 * Collects the student's details and a camera photo, then posts them as one multipart request to
 * the study service with the user's bearer token. The photo path is set only by a successful
 * capture. submit refuses to send until every text field is non-empty and that path exists. A
 * loading dialog covers the request and is closed in both callbacks. A status of 0 shows a toast
 * and closes the screen; any other reply goes to the shared error handler.
 */
package com.kr.police.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.FileUtils;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;

import okhttp3.Call;

/**
 * Registers the user as a student of the online traffic study: name, ID number, mobile, driving
 * school and a face photo taken with the camera. On success it closes, and the study screen
 * loads the registration again.
 */
@ContentView(R.layout.activity_study_register)
public class StudyRegisterActivity extends TakePhotoActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.name)
    private EditText etName;
    @ViewInject(R.id.idcard)
    private EditText etIdcard;
    @ViewInject(R.id.mobile)
    private EditText etMobile;
    @ViewInject(R.id.jiaxiao)
    private EditText etJiaxiao;
    @ViewInject(R.id.photo)
    private ImageView ivPhoto;

    /**
     * Taken from getApplication() when not already set; it also supplies the token for the
     * request.
     */
    public PoliceApplication mApplication;
    private QMUITipDialog postDialog;
    /**
     * Path of the compressed capture; null until a capture succeeds.
     */
    private String photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        if (mApplication == null) {
            mApplication = (PoliceApplication) getApplication();
        }
        mApplication.addActivity_(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        titleBarView.setText("学员注册");
        postDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
    }

    @Event(R.id.take_photo)
    private void takePhoto(View v) {
        // Only the camera permission is needed here; when it is missing, the request is made and
        // the tap ends, so the user must tap again after granting it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        // Compressed to at most 1000 by 1000 pixels and 100 KB before upload, without keeping the
        // raw file.
        CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxHeight(1000)
                .setMaxWidth(1000)
                .setMaxSize(100 * 1024)
                .create());
        config.enableReserveRaw(false);
        getTakePhoto().onEnableCompress(config, false);
        getTakePhoto().onPickFromCapture(FileUtils.createImagePathUri(this));
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The first image's compressed path is the file that submit uploads.
        photo = result.getImages().get(0).getCompressPath();
        ivPhoto.setImageBitmap(BitmapFactory.decodeFile(photo));
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // A failed capture leaves any earlier photo in place.
        CommonFuncUtil.getToast(this, "获取图片失败");
    }

    @Event(R.id.submit)
    private void submit(View v) {
        String name = etName.getText().toString().trim();
        String idcard = etIdcard.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String jiaxiao = etJiaxiao.getText().toString().trim();
        // The text is trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idcard) || TextUtils.isEmpty(mobile)
                || TextUtils.isEmpty(jiaxiao) || photo == null) {
            CommonFuncUtil.getToast(this, "请完善信息");
            return;
        }
        postDialog.show();
        // Adding a file makes this a multipart upload, with the text fields as parts beside the
        // photo, which goes under img1 with the file's own name.
        OkHttpUtils.post().url(GlobalSet.BASE_URL + "trafficELearn/userInsert")
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("wxUserName", name)
                .addParams("sfzmhm", idcard)
                .addParams("mobi", mobile)
                .addParams("driversSchoolName", jiaxiao)
                .addFile("img1", new File(photo).getName(), new File(photo))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        postDialog.dismiss();
                        CommonFuncUtil.handleError(StudyRegisterActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Closed before the body is read, so the dialog goes away whatever the
                        // reply holds.
                        postDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("status") == 0) {
                                CommonFuncUtil.getToast(StudyRegisterActivity.this, "提交成功");
                                finish();
                            } else {
                                CommonFuncUtil.handleError(StudyRegisterActivity.this, json);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged, and the form stays open.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
