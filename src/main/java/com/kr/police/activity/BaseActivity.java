/*
 * Common parent for the app's activities. onCreate caches the application object and an ACache for
 * this context, styles the status bar white with dark icons, and registers the activity in the
 * application's activity list. Subclasses must call super.onCreate before they use mApplication or
 * aCache.
 */
package com.kr.police.activity;

import android.app.Activity;
import android.os.Bundle;

import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.util.ACache;
import com.kr.police.util.StatusBarUtil;

public class BaseActivity extends Activity {

    ACache aCache;

    public PoliceApplication mApplication;

    private BaseActivity mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is skipped only when a value was already assigned.
        if(mApplication==null){
            mApplication = (PoliceApplication)getApplication();
        }
        aCache = ACache.get(this);
        mContext = this;

        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        // Runs after mContext is set, because addActivity passes mContext to the application.
        addActivity();
    }

    public void addActivity(){
        mApplication.addActivity_(mContext);
    }

    public void removeActivity(){
        mApplication.removeActivity_(mContext);
    }

    public void removeALLActivity(){
        mApplication.removeALLActivity_();
    }


    /**
     * Empty hook; subclasses override it and call it themselves after view injection.
     */
    public void initView(){

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
