/*
 * Confirmation screen shown after a consultation is submitted. Its back button returns to
 * MainActivity and clears the screens stacked above it.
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
 * 我要咨询申请结束
 */
@ContentView(R.layout.activity_conslut_finish)
public class ConsultFinishActivity extends BaseActivity {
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

    @Event(R.id.back)
    private void goHome(View view){
        Intent intent = new Intent(ConsultFinishActivity.this, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, when MainActivity is already in the task, every activity
        // above it is finished, so the consult screens are removed from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
