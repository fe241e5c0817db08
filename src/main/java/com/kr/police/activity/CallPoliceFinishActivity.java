/*
 * Confirmation page shown after an online report is submitted. It displays the "number" string
 * passed in the intent extras and offers a way back to the main screen.
 */
package com.kr.police.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kr.police.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * description: 网上报警申请提交成功页
 */
@ContentView(R.layout.activity_callpolice_finish)
public class CallPoliceFinishActivity extends BaseActivity {

    @ViewInject(R.id.tvnumber)
    private TextView tvNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        Bundle extras = getIntent().getExtras();
        // The launching screen must pass extras; if the "number" key is missing, getString returns
        // null and the view shows nothing.
        String number = extras.getString("number");
        tvNum.setText(number);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Event({R.id.gohome})
    private void goHome(View view){
        // CLEAR_TOP finishes the activities stacked above an existing MainActivity, so back does
        // not return to this page.
        Intent intent = new Intent(CallPoliceFinishActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 单一Activity模式
        startActivity(intent);

    }
}
