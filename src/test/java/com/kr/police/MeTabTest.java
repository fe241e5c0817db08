/*
 * Checks the Me tab of the start screen in both signed-out and signed-in states, against the same
 * `backend` as the other tests. `signIn` must run before `meTab()` builds the tab, because the tab
 * reads the session when it is built. Dialog buttons have no ids here, so `action` and `find`
 * locate them by their label.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.kr.police.activity.AboutUsActivity;
import com.kr.police.activity.CallPoliceHistoryActivity;
import com.kr.police.activity.InteractionWebActivity;
import com.kr.police.activity.LoginActivity;
import com.kr.police.activity.MeAdviceActivity;
import com.kr.police.activity.MeConsultActivity;
import com.kr.police.activity.MeInvestigateActivity;
import com.kr.police.activity.MsgActivity;
import com.kr.police.activity.PrisonAppointListActivity;
import com.kr.police.activity.ResetPasswordActivity;
import com.kr.police.activity.UserInfoActivity;
import com.kr.police.fragment.MeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab of the app's start screen.
 */
public class MeTabTest extends AppTestBase {
    private View meTab() {
        // Returns the tab's root, where both the signed-in and the signed-out layouts live.
        return tab(R.id.me_layout, MeFragment.class);
    }

    @Test
    public void signedOutTabOffersSignInAndRegistration() {
        View tab = meTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_notlogined).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_logined).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.me_logout).getVisibility());

        click(tab.findViewById(R.id.txtLogin));
        follow(LoginActivity.class);
        click(tab.findViewById(R.id.txt_register));
        // Registration opens a web screen rather than a native form.
        follow(InteractionWebActivity.class);
    }

    @Test
    public void signedInTabShowsTheUserAndOpensEachEntry() {
        signIn();
        View tab = meTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_logined).getVisibility());
        // The name is shown together with the phone number, with its middle digits masked.
        assertEquals("zhangsan(138****5678)", text(tab, R.id.me_name));

        Object[][] entries = {
                {R.id.imgMsg, MsgActivity.class}, {R.id.layout_baojing, CallPoliceHistoryActivity.class},
                {R.id.layout_tuijian, UserInfoActivity.class}, {R.id.layout_check, PrisonAppointListActivity.class},
                {R.id.layout_guanyu, AboutUsActivity.class}, {R.id.layout_resetpsd, ResetPasswordActivity.class},
                {R.id.layout_diaocha, MeInvestigateActivity.class}, {R.id.layout_zixun, MeConsultActivity.class},
                {R.id.layout_jianyi, MeAdviceActivity.class}};
        for (Object[] entry : entries) {
            // The ids were autoboxed into the `Object` array, so they are cast back to `Integer`.
            click(tab.findViewById((Integer) entry[0]));
            assertEquals(((Class<?>) entry[1]).getName(),
                    shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutAsksFirstThenClearsTheSession() {
        signIn();
        View tab = meTab();
        click(tab.findViewById(R.id.me_logout));
        // Cancelling the confirm dialog leaves the session in place.
        action(ShadowDialog.getLatestDialog(), "取消");
        assertTrue(app().getIsLogin());

        click(tab.findViewById(R.id.me_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        action(confirm, "确定");
        assertFalse(app().getIsLogin());
        assertEquals("", app().getToken());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_notlogined).getVisibility());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsSignsTheUserOut() throws Exception {
        signIn();
        // The server forgets the session after sign-in, so the tab's own request meets a token it
        // no longer knows.
        backend.reset();
        View tab = meTab();
        assertEquals("账号过期请重新登录", toast());
        assertFalse(app().getIsLogin());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_notlogined).getVisibility());
    }

    private void action(Dialog dialog, String name) {
        // Clicks the first Button labelled `name`. If none exists, `find` gives null to `click`.
        click(find((ViewGroup) dialog.getWindow().getDecorView(), name));
    }

    private View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only Buttons match, so a TextView with the same label, such as the dialog's message,
            // is skipped.
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
                return find((ViewGroup) child, text);
            }
        }
        return null;
    }
}
