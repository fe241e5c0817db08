/*
 * Gathers a start photo and a single location fix, then passes both with the course to
 * StudyVideoActivity. Camera and fine location permissions are checked together. Location starts
 * at once when both are held, otherwise after the permission answer, and the photo button asks
 * again while either is missing. The location listener and the photo callback fill fields that
 * start() checks: it refuses until a photo path exists and longitude is set, which marks the first
 * fix. The client stops after that fix and again when the screen is destroyed.
 */
package com.kr.police.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.bean.StudyCourse;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.FileUtils;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.TitleBarView;

import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TResult;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Before studying an article: the start photo taken with the camera, and the place of study
 * (location and address). Then the study timer opens with them.
 */
@ContentView(R.layout.activity_study_pre_study)
public class StudyPreStudyActivity extends TakePhotoActivity {
    /**
     * Checked and requested as one set, under request code 1.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.title)
    private TextView tvTitle;
    @ViewInject(R.id.address)
    private TextView tvAddress;
    @ViewInject(R.id.photo)
    private ImageView ivPhoto;

    public PoliceApplication mApplication;
    private StudyCourse studyCourse;
    private LocationClient locationClient;
    /**
     * Null until filled: photo by a successful capture, and the three location fields by the first
     * fix; longitude also serves as the sign that a fix has arrived.
     */
    private String photo, longitude, latitude, addr;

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
        titleBarView.setText("网上学习");
        // The course passed in under "lesson" is forwarded unchanged as "studyCourse".
        studyCourse = (StudyCourse) getIntent().getExtras().getSerializable("lesson");
        tvTitle.setText(studyCourse.getTitle());
        tvAddress.setText("正在定位…");

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Coordinates are kept as text, the form in which they are passed on.
                longitude = location.getLongitude() + "";
                latitude = location.getLatitude() + "";
                // A missing address becomes an empty string, so neither the label nor the extras
                // hold null.
                addr = location.getAddrStr() == null ? "" : location.getAddrStr();
                tvAddress.setText(addr);
                // Only one fix is wanted, so the client stops once it has one.
                locationClient.stop();
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates are requested in Baidu's bd09ll system.
        option.setCoorType("bd09ll");
        // Needed for getAddrStr to carry an address.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        if (granted()) {
            locationClient.start();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    private boolean granted() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts location after any permission answer while no fix exists, including when the
        // request came from the photo button.
        if (longitude == null) {
            locationClient.start();
        }
    }

    @Event(R.id.take_photo)
    private void takePhoto(View v) {
        if (!granted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            return;
        }
        // Captures are compressed to at most 1000 by 1000 pixels and 100 KB (102400 bytes), and
        // the raw file is not kept.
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
        // With compression on, the compressed path is the file that is kept and later passed on.
        photo = result.getImages().get(0).getCompressPath();
        ivPhoto.setImageBitmap(BitmapFactory.decodeFile(photo));
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        CommonFuncUtil.getToast(this, "获取图片失败");
    }

    @Event(R.id.start)
    private void start(View v) {
        // The photo is checked first, then the location; each gap gets its own toast and stops the
        // start.
        if (photo == null) {
            CommonFuncUtil.getToast(this, "请拍摄签到照片");
            return;
        }
        if (longitude == null) {
            CommonFuncUtil.getToast(this, "正在定位，请稍候");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("studyCourse", studyCourse);
        bundle.putString("longitude", longitude);
        bundle.putString("latitude", latitude);
        bundle.putString("photo", photo);
        bundle.putString("addr", addr);
        CommonFuncUtil.goNextActivityWithArgs(this, StudyVideoActivity.class, bundle, true);
    }

    @Override
    protected void onDestroy() {
        // Stops updates in case the screen closes before a fix arrives.
        locationClient.stop();
        super.onDestroy();
    }
}
