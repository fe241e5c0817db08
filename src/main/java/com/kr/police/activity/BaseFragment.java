/*
 * Fragment parent that caches the application object and an ACache for its host activity in
 * onCreate, so an activity must be attached by then.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.kr.police.PoliceApplication;
import com.kr.police.util.ACache;

public class BaseFragment extends Fragment {

    public PoliceApplication mApplication;

    public ACache aCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mApplication==null){
            mApplication = (PoliceApplication)getActivity().getApplication();
        }
        aCache = ACache.get(getActivity());
    }
}
