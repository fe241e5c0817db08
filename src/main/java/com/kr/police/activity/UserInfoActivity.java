/*
 * Shows the signed-in user's user name, real name and partly masked ID number and mobile, all read
 * from mApplication; when no token is stored it opens LoginActivity instead.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.kr.police.R;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.widget.TitleBarView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.username)
    private TextView tvUserName;
    @ViewInject(R.id.realname)
    private TextView tvRealName;
    @ViewInject(R.id.idcard)
    private TextView tvIdCard;
    @ViewInject(R.id.mobile)
    private TextView tvMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        titleBarView.setText("个人信息");
        if (TextUtils.isEmpty(mApplication.getToken())) {
            CommonFuncUtil.goNextActivityWithNoArgs(this, LoginActivity.class, true);
        } else {
            setView();
        }
    }

    private void setView() {
        // An empty ID number or mobile leaves its field unset, because each one is masked only
        // when present.
        tvUserName.setText(mApplication.getUserName());

        tvRealName.setText(mApplication.getRealName());

        String credentitalid = mApplication.getCreditID();
        if (!TextUtils.isEmpty(credentitalid)) {
            // The last six characters (12 to 17 of an 18-character number) are masked with six
            // asterisks, so an older 15-character number is masked too.
            tvIdCard.setText(credentitalid.replace(credentitalid.substring(credentitalid.length() - 6), "******"));
        }

        String mobile = mApplication.getMobile();

        if (!TextUtils.isEmpty(mobile)) {
            // Characters 6 to 10 are replaced with five asterisks, so 13812345678 shows as
            // 138123*****; a number shorter than 11 characters throws here.
            tvMobile.setText(mobile.replace(mobile.substring(6, 11), "*****"));
        }
    }
}
