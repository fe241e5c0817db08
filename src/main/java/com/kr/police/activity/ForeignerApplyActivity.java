/*
 * Builds a visa and permit appointment form, loads the list of appointment places from the server,
 * and posts the whole form as one request. Spinner choices are kept as indexes into parallel label
 * and value arrays, so each label array and its value array must stay the same length and order.
 * Picked dates are held in a map keyed by the id of the tapped field. They are sent as millisecond
 * strings, or as empty text when a field was never picked. Places arrive asynchronously into
 * addrs, whose order matches the place spinner, and submit reads the chosen place by that shared
 * position.
 */
package com.kr.police.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kr.police.R;
import com.kr.police.bean.ForeignerApplyInfo;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * description: 签证证件申请预约 — the applicant, the documents, what is applied for, and the place
 * and day of the appointment. The option lists are those ForeignerApplyInfoActivity shows; each is
 * sent as the value that screen reads back.
 */
@ContentView(R.layout.activity_foreigner_apply)
public class ForeignerApplyActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.surname)
    private EditText etSurname;
    @ViewInject(R.id.givenname)
    private EditText etGivenname;
    @ViewInject(R.id.sex)
    private Spinner spSex;
    @ViewInject(R.id.birthplace)
    private EditText etBirthplace;
    @ViewInject(R.id.nation)
    private EditText etNation;
    @ViewInject(R.id.chinaaddr)
    private EditText etChinaaddr;
    @ViewInject(R.id.tel)
    private EditText etTel;
    @ViewInject(R.id.wechat)
    private EditText etWechat;
    @ViewInject(R.id.qq)
    private EditText etQq;
    @ViewInject(R.id.passportType)
    private Spinner spPassportType;
    @ViewInject(R.id.passportNo)
    private EditText etPassportNo;
    @ViewInject(R.id.curVisaType)
    private Spinner spCurVisaType;
    @ViewInject(R.id.visaNo)
    private EditText etVisaNo;
    @ViewInject(R.id.applyType)
    private Spinner spApplyType;
    @ViewInject(R.id.chooseVisaType)
    private Spinner spChooseVisaType;
    @ViewInject(R.id.yuyuedidian)
    private Spinner spYuyuedidian;

    /**
     * Loading indicator shown from submit until the post ends in either callback.
     */
    private QMUITipDialog tipDialog = null;

    /**
     * sex[i] is shown and sexValue[i] is sent, so 女 at position 1 goes out as "2".
     */
    String[] sex = new String[]{"男", "女"};
    String[] sexValue = new String[]{"1", "2"};
    // Sent as the label itself: ForeignerApplyInfoActivity finds it within its labels.
    String[] passportType = new String[]{"外交 Diplomatic", "公务（官员） Service(Official)", "普通 Ordinary", "其他 Other"};
    /**
     * Shown labels; curVisaTypeValue holds the code sent for the same position, so position 2 is
     * sent as "Residence".
     */
    String[] curVisaType = new String[]{"签证 Visa", "停留证件 Stay Permit", "居留证件Residence permit", "免签 Visa free"};
    String[] curVisaTypeValue = new String[]{"Visa", "Stay", "Residence", "Free"};
    /**
     * The position chosen here picks both the purpose list, through purposes(), and the
     * applyTypeValue code that is sent.
     */
    String[] applyType = new String[]{"申请签证填写For visa only", "申请停留证件填写For stay permit only", "申请居留证件填写For residence permit only"};
    String[] applyTypeValue = new String[]{"Visa", "Stay", "Residence"};
    /**
     * Visa purposes; typeVisaValue has one code per position, ten each, so 贸易Business at position
     * 2 goes out as "M".
     */
    String[] typeVisa = new String[]{"访问Non-commercial business", "旅游Tourist", "贸易Business", "团聚Family reunion",
            "记者Journalist", "私人事务Personal affair", "学习Student", "人才Talent", "过境Transit", "乘务crew"};
    String[] typeVisaValue = new String[]{"F", "L", "M", "Q2", "J2", "S2", "X2", "R", "G", "C"};
    /**
     * Stay and residence purposes have no code array, so their labels are sent as they are.
     */
    String[] typeStay = new String[]{"免签Visa free", "船员Crew", "退籍Renouncement", "人道主义Humanitarian", "其他Others"};
    String[] typeResidence = new String[]{"工作Employee", "学习Student", "记者Journalist", "团聚Family reunion", "私人事务Personal affair"};

    /** The picked days by the id of their field, in milliseconds (midnight). */
    private HashMap<Integer, Long> dates = new HashMap<>();
    /**
     * Places from the last successful load, in spinner order; while it is empty, submit sends an
     * empty addrId.
     */
    private List<ForeignerApplyInfo.AddrInfo> addrs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Places are fetched after the views are set up, because the response fills spYuyuedidian.
        getAddrs();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("签证证件申请");
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        setOptions(spSex, sex);
        setOptions(spPassportType, passportType);
        setOptions(spCurVisaType, curVisaType);
        setOptions(spApplyType, applyType);
        // Starts with the visa purposes, which match the first apply type shown.
        setOptions(spChooseVisaType, typeVisa);
        // The purposes to choose from are those of the kind applied for.
        spApplyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new adapter puts the purpose spinner back at its first item, so a choice made
                // from another list is dropped.
                setOptions(spChooseVisaType, purposes(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Gives the spinner a fresh adapter over the array, using the platform's plain item and
     * drop-down layouts, so a selected position indexes straight into that array.
     */
    private void setOptions(Spinner spinner, String[] options) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Maps the apply-type position to its purpose labels: 0 is visa, 1 is stay permit, and
     * anything else is residence permit.
     */
    private String[] purposes(int applyTypeIndex) {
        return applyTypeIndex == 0 ? typeVisa : applyTypeIndex == 1 ? typeStay : typeResidence;
    }

    //获取预约地点
    private void getAddrs() {
        // Sent with the user's bearer token from the application object; status 0 means success,
        // and any other status goes to the shared error handler.
        String url = GlobalSet.BASE_URL + "CrjVisaOrder/addrList";
        OkHttpUtils.get()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        CommonFuncUtil.handleError(ForeignerApplyActivity.this, e);
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("status") == 0) {
                                // The whole list is replaced, and names is built in the same
                                // order, so a spinner position indexes straight into addrs.
                                addrs = JSON.parseArray(jsonObject.optJSONArray("data").toString(), ForeignerApplyInfo.AddrInfo.class);
                                String[] names = new String[addrs.size()];
                                for (int j = 0; j < addrs.size(); j++) {
                                    names[j] = addrs.get(j).getName();
                                }
                                setOptions(spYuyuedidian, names);
                            } else {
                                CommonFuncUtil.handleError(ForeignerApplyActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is only logged, and the place spinner stays
                            // as it was.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each of the four date fields opens a picker; submit sends date1 as the birth date, date2 as
     * passport validity, date3 as visa validity and date4 as the appointment day.
     */
    @Event({R.id.date1, R.id.date2, R.id.date3, R.id.date4})
    private void pickDate(final View view) {
        // The picker opens on today's date.
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                Calendar day = Calendar.getInstance();
                // clear() zeroes the time of day, so the stored value is local midnight of the
                // picked day rather than the current moment on that day.
                day.clear();
                // The picker's month is zero-based like Calendar's, so it is passed through
                // unchanged.
                day.set(year, month, dayOfMonth);
                // Keyed by the tapped field's id, so picking the same field again overwrites its
                // earlier day.
                dates.put(view.getId(), day.getTimeInMillis());
                ((TextView) view).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()));
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Returns the stored milliseconds as text, or an empty string for a field never picked.
     */
    private String date(int id) {
        return dates.containsKey(id) ? String.valueOf(dates.get(id)) : "";
    }

    @Event(R.id.submit)
    private void submit(View view) {
        int apply = spApplyType.getSelectedItemPosition();
        int purpose = spChooseVisaType.getSelectedItemPosition();
        // Empty when no places have loaded; otherwise the id of the place at the spinner's
        // position.
        String place = addrs.isEmpty() ? "" : String.valueOf(addrs.get(spYuyuedidian.getSelectedItemPosition()).getId());
        // Dismissed in both callbacks below.
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "CrjVisaOrder/add";
        OkHttpUtils.post()
                .url(url)
                .addHeader("Authorization", "bearer " + mApplication.getToken())
                .addParams("surname", etSurname.getText().toString().trim())
                .addParams("givenname", etGivenname.getText().toString().trim())
                .addParams("sex", sexValue[spSex.getSelectedItemPosition()])
                .addParams("dateBirth", date(R.id.date1))
                .addParams("placeBirth", etBirthplace.getText().toString().trim())
                .addParams("nationality", etNation.getText().toString().trim())
                .addParams("addressChina", etChinaaddr.getText().toString().trim())
                .addParams("applyTel", etTel.getText().toString().trim())
                .addParams("wechat", etWechat.getText().toString().trim())
                .addParams("qq", etQq.getText().toString().trim())
                .addParams("passportType", passportType[spPassportType.getSelectedItemPosition()])
                .addParams("passportNo", etPassportNo.getText().toString().trim())
                .addParams("passportValid", date(R.id.date2))
                .addParams("curVisaType", curVisaTypeValue[spCurVisaType.getSelectedItemPosition()])
                .addParams("visaNo", etVisaNo.getText().toString().trim())
                .addParams("visaValid", date(R.id.date3))
                .addParams("applyType", applyTypeValue[apply])
                // A visa's purpose goes as its code, a permit's as its label.
                .addParams("applyTypeContent", apply == 0 ? typeVisaValue[purpose] : purposes(apply)[purpose])
                .addParams("addrId", place)
                .addParams("orderDate", date(R.id.date4))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Closed first, so the dialog goes away whatever the outcome.
                        tipDialog.dismiss();
                        CommonFuncUtil.handleError(ForeignerApplyActivity.this, e);
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        tipDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Status 0 means accepted: a toast is shown and the screen closes;
                            // other statuses go to the shared handler and the form stays open for
                            // another try.
                            if (jsonObject.optInt("status") == 0) {
                                CommonFuncUtil.getToast(ForeignerApplyActivity.this, "提交成功");
                                finish();
                            } else {
                                CommonFuncUtil.handleError(ForeignerApplyActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
