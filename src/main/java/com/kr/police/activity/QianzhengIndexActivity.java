/*
 * Menu screen with three rows; each row's handler puts its number under the int key "index" and
 * opens QianzhengContentActivity, which turns 1, 2 or 3 into the matching asset page.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.view.View;

import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_qianzheng_index)
public class QianzhengIndexActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    /**
     * Each value set here must match a case in the switch of QianzhengContentActivity, or that
     * screen loads nothing.
     */
    @Event(R.id.layout1)
    private void go1(View v){
        Bundle args = new Bundle();
        args.putInt("index",1);
        CommonFuncUtil.goNextActivityWithArgs(this,QianzhengContentActivity.class,args,false);
    }
    @Event(R.id.layout2)
    private void go2(View v){
        Bundle args = new Bundle();
        args.putInt("index",2);
        CommonFuncUtil.goNextActivityWithArgs(this,QianzhengContentActivity.class,args,false);
    }
    @Event(R.id.layout3)
    private void go3(View v){
        Bundle args = new Bundle();
        args.putInt("index",3);
        CommonFuncUtil.goNextActivityWithArgs(this,QianzhengContentActivity.class,args,false);
    }
}
