/*
 * Shows the appointment number that PrisonAppointActivity passes under the extra "number", and
 * closes on the finish button.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kr.police.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 监管预约完成Activity
 */
@ContentView(R.layout.activity_apply_prison_finish)
public class PrisonAppointFinishActivity extends BaseActivity{

    @ViewInject(R.id.bianhao)
    private TextView tvNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        String num = getIntent().getExtras().getString("number");
        tvNum.setText(num);
    }

    @Event(R.id.finish)
    private void finish(View view) {
        // The call without arguments resolves to Activity.finish(), not this one-argument handler.
        finish();
    }
}
