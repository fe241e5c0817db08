/*
 * Confirmation page shown after a suggestion is submitted; its only action leads back to the main
 * screen.
 */
package com.kr.police.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kr.police.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * description: 我有建议申请提交成功页
 */
@ContentView(R.layout.activity_advice_finish)
public class AdviceFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Event({R.id.gohome})
    private void goHome(View view){
        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
        // stacked above it, including this page, are finished, so back does not return here.
        Intent intent = new Intent(AdviceFinishActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 单一Activity模式
        startActivity(intent);

    }
}
