/*
 * Serves as the entry menu for the foreigner services. onCreate makes the status bar translucent
 * and sends the user to login when no token is stored. The buttons open the application form, the
 * application list or QianzhengIndexActivity without arguments, and back closes this screen.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.StatusBarUtil;
import com.kr.police.widget.TitleBarView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_foreigner_index)
public class ForeignerIndexActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        StatusBarUtil.setTranslucentStatus(this);
        // The token is checked after injection, so the click handlers are already bound when the
        // login redirect starts.
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(ForeignerIndexActivity.this, LoginActivity.class, true);

        }
    }

    @Event(R.id.back)
    private void back(View view) {
        finish();
    }

    @Event(R.id.tv_qianzheng)
    private void goQianzheng(View view) {
        CommonFuncUtil.goNextActivityWithNoArgs(ForeignerIndexActivity.this, ForeignerApplyActivity.class,false);
    }

    @Event(R.id.liebiao)
    private void liebiao(View view){
        CommonFuncUtil.goNextActivityWithNoArgs(ForeignerIndexActivity.this, ForeignerApplyListActivity.class,false);
    }

    @Event(R.id.tv_yewu)
    private void goYewu(View view){CommonFuncUtil.goNextActivityWithNoArgs(ForeignerIndexActivity.this, QianzhengIndexActivity.class,false);}

}
