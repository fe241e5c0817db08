/*
 * Second step of an online 110 report: collects the reporter's own details, checks them, and
 * submits them with the step-one report data as one multipart form POST. The step-one data arrives
 * as a serialized Net110 under the "net110" extra, is stored in net110 by onCreate, and is read
 * again by goFinish. goFinish attaches any audio, video and photo files from that object as file
 * parts. On a success status it deletes those local files and opens CallPoliceFinishActivity with
 * the number the server returned. One loading dialog, tipDialog, is shared by the whole submit
 * flow and is dismissed on every path that ends it.
 */
package com.kr.police.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kr.police.R;
import com.kr.police.bean.Net110;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.FileUtils;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.SocketTimeoutException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 网上110第二步 填写举报人信息
 */
@ContentView(R.layout.activity_callpolice_steptwo)
public class CallPoliceStepTwoActivity extends BaseActivity {

    @ViewInject(R.id.btn_stepone_next)
    public Button btnNext;

    @ViewInject(R.id.callpolice_steptwo_titlebar)
    public TitleBarView titleBarView;

    /**
     * Report data from step one. goFinish reads its media paths, photo list and report fields, and
     * the success callback deletes the files it points to.
     */
    private Net110 net110;

    //选择性别
    private String[] sexs = new String[]{"男", "女"};

    @ViewInject(R.id.xingming)
    private EditText etName;

    @ViewInject(R.id.idcard)
    private EditText etIdcard;

    @ViewInject(R.id.xingbie)
    private TextView tvSex;

    @ViewInject(R.id.phone)
    private EditText etPhone;

    @ViewInject(R.id.email)
    private EditText etEmail;

    @ViewInject(R.id.othercontact)
    private EditText etOther;


    /**
     * Loading dialog built once in initView. It is shown when submit begins and dismissed on each
     * validation failure and in each network callback.
     */
    private QMUITipDialog tipDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout and the @ViewInject fields. This must run before initView,
        // which writes into those views.
        x.view().inject(this);

        Bundle bundle = this.getIntent().getExtras();
        // Assumes the launching screen put a Net110 under "net110". Without extras, getExtras
        // returns null and this line throws.
        net110 = (Net110) bundle.getSerializable("net110");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("网上110");


        tipDialog = new QMUITipDialog.Builder(this).setIconType(
                QMUITipDialog.Builder.ICON_TYPE_LOADING
        ).create();

        // Pre-fills name, ID number and phone from the logged-in user's profile held by the
        // application object, so the user usually only adds sex, email and other contact.
        etName.setText(mApplication.getRealName());
        etIdcard.setText(mApplication.getCreditID());
        etPhone.setText(mApplication.getMobile());
    }

    //选择性别
    @Event(R.id.xingbie)
    private void selectSex(View view) {
        // The tapped index i selects the matching entry of sexs, so sexs[0] gives "男". The dialog
        // is then closed by hand.
        new QMUIDialog.CheckableDialogBuilder(this).addItems(sexs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                tvSex.setText(sexs[i]);
                dialog.dismiss();
            }
        }).show();
    }

    //提交申请
    @Event(R.id.next)
    private void goFinish(View view) {
        // The dialog is shown before validation, so each failing branch below must dismiss it
        // before showing its toast.
        tipDialog.show();
        // Checks run in this order: the three required fields, then the ID number format, then the
        // phone format, then email. Email is checked only when something was typed, because it is
        // optional.
        if (TextUtils.isEmpty(etName.getText().toString().trim()) || TextUtils.isEmpty(etIdcard.getText().toString().trim()) || TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this, "请完善信息");
        } else if (!CommonFuncUtil.isIDNumber(etIdcard.getText().toString().trim())) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this, "请填写正确的身份证号码");
        } else if (!CommonFuncUtil.checkPhone(this, etPhone.getText().toString().trim())) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this, "请填写正确的手机号");
        } else if (!TextUtils.isEmpty(etEmail.getText().toString().trim()) && !CommonFuncUtil.isEmail(etEmail.getText().toString().trim())) {
            tipDialog.dismiss();
            CommonFuncUtil.getToast(this, "请填写正确的邮箱");
        } else {
            String url = GlobalSet.BASE_URL + "business/newBusinessMatters";
            PostFormBuilder builder = OkHttpUtils.post();
            // The server authenticates by the stored token in a bearer header. Consult requests to
            // the same endpoint send the same header.
            builder.addHeader("Authorization", "bearer " + mApplication.getToken());
            // Audio and video are attached only when a path was recorded, as parts "luyin" and
            // "shipin".
            if (!TextUtils.isEmpty(net110.getAudioPath())) {
                builder.addFile("luyin", net110.getAudioName(), new File(net110.getAudioPath()));
            }
            if (!TextUtils.isEmpty(net110.getVideoPath())) {
                builder.addFile("shipin", net110.getVideoName(), new File(net110.getVideoPath()));
            }

            // Each photo goes in part zhaopianN, where N is its position plus one. The file name
            // is the text after the last "/", so "/sdcard/a/b.jpg" is sent as "b.jpg". Only list
            // sizes one to four add photo parts.
            int size = net110.getPhotos().size();
            if (size == 1) {
                builder.addFile("zhaopian1", net110.getPhotos().get(0).split("/")[net110.getPhotos().get(0).split("/").length - 1], new File(net110.getPhotos().get(0)));
            } else if (size == 2) {
                builder.addFile("zhaopian1", net110.getPhotos().get(0).split("/")[net110.getPhotos().get(0).split("/").length - 1], new File(net110.getPhotos().get(0)));
                builder.addFile("zhaopian2", net110.getPhotos().get(1).split("/")[net110.getPhotos().get(1).split("/").length - 1], new File(net110.getPhotos().get(1)));
            } else if (size == 3) {
                builder.addFile("zhaopian1", net110.getPhotos().get(0).split("/")[net110.getPhotos().get(0).split("/").length - 1], new File(net110.getPhotos().get(0)));
                builder.addFile("zhaopian2", net110.getPhotos().get(1).split("/")[net110.getPhotos().get(1).split("/").length - 1], new File(net110.getPhotos().get(1)));
                builder.addFile("zhaopian3", net110.getPhotos().get(2).split("/")[net110.getPhotos().get(2).split("/").length - 1], new File(net110.getPhotos().get(2)));
            } else if (size == 4) {
                builder.addFile("zhaopian1", net110.getPhotos().get(0).split("/")[net110.getPhotos().get(0).split("/").length - 1], new File(net110.getPhotos().get(0)));
                builder.addFile("zhaopian2", net110.getPhotos().get(1).split("/")[net110.getPhotos().get(1).split("/").length - 1], new File(net110.getPhotos().get(1)));
                builder.addFile("zhaopian3", net110.getPhotos().get(2).split("/")[net110.getPhotos().get(2).split("/").length - 1], new File(net110.getPhotos().get(2)));
                builder.addFile("zhaopian4", net110.getPhotos().get(3).split("/")[net110.getPhotos().get(3).split("/").length - 1], new File(net110.getPhotos().get(3)));
            }

            // serviceCode "35" marks this as a 110 report on the shared newBusinessMatters
            // endpoint, where consult requests send "114". Sex is sent empty while the label still
            // shows its "请选择" prompt, so an unchosen value never reaches the server.
            builder.url(url)
                    .addParams("serviceCode", "35")
                    .addParams("sblx", net110.getSblx()) //报警类型
                    .addParams("ajsj", net110.getAjsj()) //案件时间
                    .addParams("afcs", net110.getAfcs()) //案发城市
                    .addParams("dizhi110", net110.getDizhi110()) //地址
                    .addParams("bacs", net110.getBacs())
                    .addParams("badz", net110.getBadz()) //案件地址
                    .addParams("bjnr", net110.getBjnr()) //报警内容
                    .addParams("bjrxm", etName.getText().toString().trim()) //报警人姓名
                    .addParams("sfzhm", etIdcard.getText().toString().trim()) //身份证号码
                    .addParams("xingbie", tvSex.getText().toString().contains("请选择") ? "" : tvSex.getText().toString())  //性别
                    .addParams("lxdh110", etPhone.getText().toString().trim()) //联系电话
                    .addParams("dzyj", etEmail.getText().toString().trim())  //邮箱
                    .addParams("qtlxfs", etOther.getText().toString().trim())  //其他联系方式
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // The dialog is dismissed first. A timeout gets its own message, and every
                    // other failure shows a generic network error.
                    tipDialog.dismiss();
                    if (e instanceof SocketTimeoutException) {
                        CommonFuncUtil.getToast(CallPoliceStepTwoActivity.this, "连接超时");
                    } else {
                        CommonFuncUtil.getToast(CallPoliceStepTwoActivity.this, "网络连接失败");
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    JSONObject json;
                    try {
                        json = new JSONObject(response);
                        // Status 0 means accepted. Any other status is passed to handleError with
                        // the whole JSON.
                        if (json.getInt("status") == 0) {
                            tipDialog.dismiss();

                            //删除录音等文件
                            if (net110.getPhotos() != null) {
                                // Once the server holds the report, the local photo, audio and
                                // video copies are removed.
                                for (int i = 0; i < net110.getPhotos().size(); i++) {
                                    FileUtils.deleteFile(new File(net110.getPhotos().get(i)));
                                }
                            }
                            if (!TextUtils.isEmpty(net110.getAudioPath())) {
                                FileUtils.deleteFile(new File(net110.getAudioPath()));
                            }
                            if (!TextUtils.isEmpty(net110.getVideoPath())) {
                                FileUtils.deleteFile(new File(net110.getVideoPath()));
                            }

                            // The server's data field is the report number. It is passed to the
                            // finish screen under "number", and optString gives "" when it is
                            // missing.
                            String number = json.optString("data");
                            Bundle bundle = new Bundle();
                            bundle.putString("number", number);
                            CommonFuncUtil.goNextActivityWithArgs(CallPoliceStepTwoActivity.this, CallPoliceFinishActivity.class, bundle, false);

                        } else {
                            tipDialog.dismiss();
                            CommonFuncUtil.handleError(CallPoliceStepTwoActivity.this, json);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or has no integer "status", ends here and is
                        // also routed to handleError.
                        e.printStackTrace();
                        tipDialog.dismiss();
                        CommonFuncUtil.handleError(CallPoliceStepTwoActivity.this, e);
                    }
                }
            });
        }
    }
}
