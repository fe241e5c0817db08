/*
 * Shows the details of one application record whose id arrives as the "id" extra of the launching
 * Intent. onCreate reads that id, fills the code-to-label map, builds the loading dialog, and then
 * starts two independent POST requests. The first fetches the record and hands the parsed bean to
 * setUI. The second stores a document URL in pdfurl, which the pdf button later opens in another
 * app. setUI turns timestamps into date text and maps coded fields to bilingual labels, using the
 * string arrays and the map below.
 */
package com.kr.police.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kr.police.R;
import com.kr.police.bean.ForeignerApplyInfo;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.DateTimeUtil;
import com.kr.police.util.GlobalSet;
import com.mabeijianxi.smallvideorecord2.Log;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_foreigner_apply_info)
public class ForeignerApplyInfoActivity extends BaseActivity {

    @ViewInject(R.id.ordercode)
    private TextView tvOrderCode;
    @ViewInject(R.id.surname)
    private TextView tvSurname;
    @ViewInject(R.id.givenname)
    private TextView tvGivenname;
    @ViewInject(R.id.date1)
    private TextView tvDateBirthday;
    @ViewInject(R.id.nation)
    private TextView tvNation;
    @ViewInject(R.id.birthplace)
    private TextView tvBirthplace;
    @ViewInject(R.id.sex)
    private TextView tvSex;
    @ViewInject(R.id.chinaaddr)
    private TextView tvChinaaddr;
    @ViewInject(R.id.tel)
    private TextView tvTel;
    @ViewInject(R.id.wechat)
    private TextView tvWechat;
    @ViewInject(R.id.qq)
    private TextView tvQq;
    @ViewInject(R.id.passportType)
    private TextView tvPassportType;
    @ViewInject(R.id.passportNo)
    private TextView tvPassportNo;
    @ViewInject(R.id.date2)
    private TextView tvDateValid;
    @ViewInject(R.id.curVisaType)
    private TextView tvCurVisaType;
    @ViewInject(R.id.visaNo)
    private TextView tvVisaNo;
    @ViewInject(R.id.date3)
    private TextView tvDateStay;
    @ViewInject(R.id.banlidizhi)
    private TextView tvBanlidizhi;
    @ViewInject(R.id.yuyuedidian)
    private TextView tvYuyueDidian;
    @ViewInject(R.id.date4)
    private TextView tvDateAppoint;
    @ViewInject(R.id.ampm)
    private TextView tvAmpm;
    @ViewInject(R.id.yiyuerenshu)
    private TextView tvYiyuerenshu;
    @ViewInject(R.id.lianxidianhua)
    private TextView tvLianxidianhua;
    @ViewInject(R.id.applyType)
    private  TextView tvApplyType;
    @ViewInject(R.id.chooseVisaType)
    private TextView tvChooseVisaType;





    /**
     * Record id from the Intent extra; it is sent as the "id" form parameter of both requests.
     */
    private String id = "";


    private String token = "";





    /**
     * Replaced on each showTip call. The delayed Runnable reads this field when it runs, so it
     * dismisses whichever dialog the field holds at that moment.
     */
    private QMUITipDialog tipDialog = null;

    /**
     * Created in initView; getData calls show on it, so initView must run before getData.
     */
    private QMUITipDialog loading = null;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event handlers; the TextViews stay null until this
        // runs.
        x.view().inject(this);

        // Must match the key the list screen puts into its Bundle ("id").
        id = getIntent().getExtras().getString("id");
        // Fills hashMap before any response can reach setUI, which reads it for visa codes.
        setValue();
        initView();

        // getData and getpdf run concurrently with no ordering between their callbacks; until
        // getpdf's response arrives, pdfurl stays "" and the pdf button does nothing.
        getData();
        getpdf();

    }





    @Override
    public void initView() {
        super.initView();

        loading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();

    }

    /**
     * Builds an info-style dialog with the given text, shows it, and posts a dismiss 1000 ms later
     * on a Handler bound to the calling thread's looper.
     */
    private void showTip(String text) {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(text)
                .create();
        tipDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tipDialog.dismiss();
            }
        }, 1000);
    }
    /**
     * Filled by getpdf's response; goPdf only acts once it is non-empty.
     */
    String pdfurl = "";
    private void getpdf(){
        // Same base URL and bearer-token header as getData, but on a different endpoint.
        String url = GlobalSet.BASE_URL+"crjVisaOrder/crjOrderPrint";
        OkHttpUtils.post()
                .url(url)
                .addParams("id",id)
                .addHeader("Authorization", "bearer "+mApplication.getToken())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A failure is only logged, and pdfurl keeps its previous value.
                        Log.d("dsd","sd");
                    }
                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);

                            // optString returns "" when "data" is absent, which keeps goPdf inert.
                            pdfurl = jsonObject.optString("data");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    private void getData() {
        // Each branch of the callback below dismisses this dialog again: error, success, non-zero
        // status and JSON parse failure.
        loading.show();
        String url = GlobalSet.BASE_URL+"CrjVisaOrder/getById";
        OkHttpUtils.post()
                .url(url)
                .addParams("id",id)
                .addHeader("Authorization", "bearer "+mApplication.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        loading.dismiss();
                        // A timeout gets its own toast; every other exception shares the second
                        // message.
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(ForeignerApplyInfoActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(ForeignerApplyInfoActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // optInt returns 0 when "status" is missing, so such a response also
                            // takes the success branch.
                            if (jsonObject.optInt("status") == 0) {
                                loading.dismiss();

                                // The "data" object is printed back to a string so fastjson can
                                // bind it to ForeignerApplyInfo.
                                setUI(JSON.parseObject(jsonObject.optJSONObject("data").toString(), ForeignerApplyInfo.class));



                            } else {
                                loading.dismiss();
                                showTip("获取列表失败");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading.dismiss();
                        }
                    }
                });
    }

    @Event(R.id.pdf)
    private void goPdf(View view) {
        // Ignores taps until getpdf has stored a URL.
        if (!TextUtils.isEmpty(pdfurl)) {
            Uri uri = Uri.parse(pdfurl);
            // ACTION_VIEW with the URI leaves the choice of viewer to the system.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * setUI picks an entry by substring match, so a server value of "Ordinary" selects "普通
     * Ordinary".
     */
    String [] passportType = new String[]
            {
              "外交 Diplomatic",
                "公务（官员） Service(Official)",
                "普通 Ordinary",
                "其他 Other"
            };
    String [] curVisaType = new String[]
            {
                    "签证 Visa",
                    "停留证件 Stay Permit",
                    "居留证件Residence permit",
                    "免签 Visa free"
            };
    /**
     * Entry order is the index that setUI branches on. Each entry contains the lower-cased English
     * word the server sends, e.g. "Stay" becomes "stay" and matches entry 1.
     */
    String [] applyType = new String[]
            {
                    "申请签证填写For visa only",
                    "申请停留证件填写For stay permit only",
                    "申请居留证件填写For residence permit only"
            };
    String [] typeVisa = new String[]
            {
                    "访问Non-commercial business",
                    "旅游Tourist",
                    "贸易Business",
                    "团聚Family reunion",
                    "记者Journalist",
                    "私人事务Personal affair",
                    "学习Student",
                    "人才Talent",
                    "过境Transit",
                    "乘务crew"
            };
    /**
     * Matched by substring against applyTypeContent, e.g. "Crew" selects "船员Crew".
     */
    String [] typeStay = new String[]
            {
                    "免签Visa free",
                    "船员Crew",
                    "退籍Renouncement",
                    "人道主义Humanitarian",
                    "其他Others"
            };
    String [] typeResidence = new String[]
            {
                    "工作Employee",
                    "学习Student",
                    "记者Journalist",
                    "团聚Family reunion",
                    "私人事务Personal affair"
            };
    /**
     * Maps a visa code from applyTypeContent to its label; get returns null for any code not put
     * in setValue.
     */
    HashMap<String, String> hashMap;
    private void setValue(){
        hashMap = new HashMap<>();
        hashMap.put("F", "访问Non-commercial business");
        hashMap.put("L", "旅游Tourist");
        hashMap.put("M", "贸易Business");
        hashMap.put("Q2", "团聚Family reunion");
        hashMap.put("J2", "记者Journalist");
        hashMap.put("S2", "私人事务Personal affair");
        hashMap.put("X2", "学习Student");
        hashMap.put("R", "人才Talent");
        hashMap.put("G", "过境Transit");
        hashMap.put("C", "乘务crew");
    }

    /**
     * Does nothing for a null bean; otherwise copies order fields and addrInfo fields into the
     * views.
     */
    private void setUI(ForeignerApplyInfo applyInfo)  {

        if (applyInfo != null){

            tvOrderCode.setText(applyInfo.getOrderInfo().getOrderCode());
            tvSurname.setText(applyInfo.getOrderInfo().getSurname());
            tvGivenname.setText(applyInfo.getOrderInfo().getGivenname());
            // The timestamp is divided by 1000L before formatting, and split(" ")[0] keeps only
            // the text before the first space, dropping any time part.
            tvDateBirthday.setText(DateTimeUtil.getDateFromTimestamp(applyInfo.getOrderInfo().getDateBirth()/1000L).split(" ")[0]);
            tvBirthplace.setText(applyInfo.getOrderInfo().getPlaceBirth());
            // Exactly "1" selects the first label; any other value selects the second.
            tvSex.setText(applyInfo.getOrderInfo().getSex().equals("1")?"男":"女");
            tvChinaaddr.setText(applyInfo.getOrderInfo().getAddressChina());
            tvTel.setText(applyInfo.getOrderInfo().getApplyTel());
            tvPassportNo.setText(applyInfo.getOrderInfo().getPassportNo());
            tvDateValid.setText(DateTimeUtil.getDateFromTimestamp(applyInfo.getOrderInfo().getPassportValid()/1000L).split(" ")[0]);
            tvVisaNo.setText(applyInfo.getOrderInfo().getVisaNo());
            tvDateStay.setText(DateTimeUtil.getDateFromTimestamp(applyInfo.getOrderInfo().getVisaValid()/1000L).split(" ")[0]);
            tvQq.setText(applyInfo.getOrderInfo().getQq());
            tvWechat.setText(applyInfo.getOrderInfo().getWechat());
            tvDateAppoint.setText(DateTimeUtil.getDateFromTimestamp(applyInfo.getOrderInfo().getOrderDate()/1000L).split(" ")[0]);
            tvYuyueDidian.setText(applyInfo.getAddrInfo().getName());
            tvYiyuerenshu.setText(applyInfo.getAddrInfo().getOrderNum());
            tvAmpm.setText(applyInfo.getAddrInfo().getWorkTime());
            tvBanlidizhi.setText(applyInfo.getAddrInfo().getAddress());
            tvLianxidianhua.setText(applyInfo.getAddrInfo().getTel());
            tvNation.setText(applyInfo.getOrderInfo().getNationality());


            // The loop does not break, so when several entries contain the value, the last match
            // sets the text.
            for (int i = 0; i < passportType.length; i++) {
                if (passportType[i].contains(applyInfo.getOrderInfo().getPassportType())) {
                    tvPassportType.setText(passportType[i]);
                }
            }

            // Exact, case-sensitive comparison; a value outside these four leaves the view as it
            // was.
            if (applyInfo.getOrderInfo().getCurVisaType().equals("Visa")){
                tvCurVisaType.setText("签证 Visa");
            } else if (applyInfo.getOrderInfo().getCurVisaType().equals("Stay")){
                tvCurVisaType.setText("停留证件 Stay Permit");
            } else if (applyInfo.getOrderInfo().getCurVisaType().equals("Residence")){
                tvCurVisaType.setText("居留证件Residence permit");
            } else if (applyInfo.getOrderInfo().getCurVisaType().equals("Free")){
                tvCurVisaType.setText("免签 Visa free");
            }


            // index 0: visa, 1: stay permit, 2: residence permit
            for (int i = 0;i<applyType.length;i++){
                // The server value is lower-cased first, e.g. "Residence" becomes "residence",
                // which is found only in entry 2.
                if (applyType[i].contains(applyInfo.getOrderInfo().getApplyType().toLowerCase())){
                    tvApplyType.setText(applyType[i]);
                    if (i == 0 ){
                        // The visa branch looks its label up by code in hashMap instead of by
                        // substring.
                        tvChooseVisaType.setText(hashMap.get(applyInfo.getOrderInfo().getApplyTypeContent()));
                    }else if (i == 1){
                        for (int j = 0 ; j < typeStay.length ; j ++){
                            if (typeStay[j].contains(applyInfo.getOrderInfo().getApplyTypeContent())){
                                tvChooseVisaType.setText(typeStay[j]);
                            }
                        }
                    }else if (i == 2){
                        for (int j = 0 ; j < typeResidence.length ; j ++){
                            if (typeResidence[j].contains(applyInfo.getOrderInfo().getApplyTypeContent())){
                                tvChooseVisaType.setText(typeResidence[j]);
                            }
                        }
                    }
                }
            }

        }
    }


}
