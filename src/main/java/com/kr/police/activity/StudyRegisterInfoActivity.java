/*
 * Shows one student's registration details, passed in as a serializable extra under "info", in
 * read-only text fields plus a photo. onCreate injects the views, reads the extra and fills the
 * screen through initView. The "seepic" button hands the photo path on to ImageShow.
 */
package com.kr.police.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr.police.R;
import com.kr.police.bean.StudyRegister;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_study_register_info)
public class StudyRegisterInfoActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.name)
    private TextView tvName;
    @ViewInject(R.id.idcard)
    private TextView tvIdcard;
    @ViewInject(R.id.mobile)
    private TextView tvMobile;
    @ViewInject(R.id.jiaxiao)
    private TextView tvJiaxiao;
    @ViewInject(R.id.photo)
    private ImageView photo;
    StudyRegister studyRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The login redirect does not return, so the rest of onCreate still runs and reads the
        // extra.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
        }
        // getExtras() is dereferenced directly, so this screen must be started with a bundle.
        studyRegister = (StudyRegister) getIntent().getExtras().getSerializable("info");
        initView();
    }

    @Override
    public void initView() {
        titleBarView.setText("学员注册");
        // With no record every field keeps its layout default and no image is requested.
        if (studyRegister != null) {
            tvName.setText(studyRegister.getWxUserName());
            tvIdcard.setText(studyRegister.getSfzmhm());
            tvMobile.setText(studyRegister.getMobi());
            tvJiaxiao.setText(studyRegister.getDriversSchoolName());
            // relative image paths are resolved against the image server base URL
            Picasso.get().load(studyRegister.getImg1().contains("http") ? studyRegister.getImg1() : GlobalSet.BASE_IMG_URL + studyRegister.getImg1())
                    .error(R.drawable.img_loading)
                    .placeholder(R.drawable.img_loading)
                    .into(photo);
        }
    }

    @Event(R.id.seepic)
    private void seepic(View v) {
        Intent intent = new Intent(StudyRegisterInfoActivity.this, ImageShow.class);
        // This passes the raw img1 value, without the image-server prefix that initView adds to
        // relative paths.
        intent.putExtra("photo", studyRegister.getImg1());
        startActivity(intent);
    }

}
