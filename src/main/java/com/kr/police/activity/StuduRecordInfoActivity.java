/*
 * Shows the details of one study record. onCreate reads the record's int "id" extra, and getData
 * posts it with the stored bearer token to the record endpoint while a loading dialog is shown. On
 * a zero status, the reply's data is parsed into a StudyRecord, and setUI fills the number, times,
 * address and title fields, maps the status code to a label, and loads the start photo with
 * Picasso. initView must run before getData, because getData shows the dialog that initView
 * builds.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kr.police.R;
import com.kr.police.bean.StudyRecord;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.DateTimeUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_study_record_info)
public class StuduRecordInfoActivity extends BaseActivity {

    /**
     * Built in initView, shown when getData starts and dismissed in the error callback and in both
     * status branches of the response.
     */
    QMUITipDialog loading;
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.xuexibianhao)
    private TextView tvXuexibianhao;
    @ViewInject(R.id.xuexizhuangtai)
    private TextView tvXuexizhaungtai;
    @ViewInject(R.id.kaishishijian)
    private TextView tvKaishishijian;
    @ViewInject(R.id.jieshushijian)
    private TextView tvJieshushijian;
    @ViewInject(R.id.xuexidizhi)
    private TextView tvXuexidizhi;
    @ViewInject(R.id.xuexineirong)
    private TextView tvXuexineirong;
    @ViewInject(R.id.photo)
    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Bundle.getInt returns 0 when "id" is absent, so a missing extra requests record 0.
        // getExtras() itself returns null when the intent has no extras at all.
        int id = getIntent().getExtras().getInt("id");
        getData(id);
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("学习记录");
        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
    }

    private void getData(int id) {
        loading.show();
        String url = GlobalSet.BASE_URL + "trafficELearn/getRecordById";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("id", id + "")
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loading.dismiss();
                        CommonFuncUtil.handleError(StuduRecordInfoActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt gives 0 for a missing or non-numeric "status", so such a
                            // reply takes the success branch.
                            if (jsonObject.optInt("status") == 0) {
                                // A missing "data" gives "", which parses to no record, so the
                                // screen stays as it is.
                                StudyRecord studyRecord = JSON.parseObject(jsonObject.optString("data"), StudyRecord.class);
                                setUI(studyRecord);
                                loading.dismiss();
                            } else {
                                loading.dismiss();
                                CommonFuncUtil.handleError(StuduRecordInfoActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setUI(StudyRecord studyRecord) {
        if (studyRecord != null) {
            tvXuexibianhao.setText(studyRecord.getRecordLsh());
            // Both stored times are divided by 1000 before formatting. For example, 1500000000123
            // becomes 1500000000, and the remainder is dropped by integer division.
            tvKaishishijian.setText(DateTimeUtil.getDateFromTimestamp(studyRecord.getXxStartSj() / 1000L));
            tvJieshushijian.setText(DateTimeUtil.getDateFromTimestamp(studyRecord.getXxStopSj() / 1000L));
            tvXuexidizhi.setText(studyRecord.getXxAddress());
            tvXuexineirong.setText(studyRecord.getTitle());
            // Codes "1" to "4" map to the four review labels. Any other code leaves the status
            // field with whatever text the layout gave it.
            if (studyRecord.getStatus().equals("1")) {
                tvXuexizhaungtai.setText("待审核");
            } else if (studyRecord.getStatus().equals("2")) {
                tvXuexizhaungtai.setText("审核通过");
            } else if (studyRecord.getStatus().equals("3")) {
                tvXuexizhaungtai.setText("审核未通过");
            } else if (studyRecord.getStatus().equals("4")) {
                tvXuexizhaungtai.setText("未完成");
            }
            Picasso.get()
                    .load(studyRecord.getXxStartImg().contains("http") ? studyRecord.getXxStartImg() : GlobalSet.BASE_IMG_URL + studyRecord.getXxStartImg())
                    .error(R.drawable.img_loading)
                    .placeholder(R.drawable.img_loading)
                    .into(photo);
        }
    }
}
