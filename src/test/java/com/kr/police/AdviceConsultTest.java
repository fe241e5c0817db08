/*
 * Each service is reached by its name on the Services tab while signed in. Its notice screen leads
 * to a form already filled from the user's profile. The form is refused with a toast until it is
 * complete and valid, and an unreadable answer also ends in a toast. A good submission ends on a
 * finish screen. The new entry then heads the matching "mine" list with status 已留言, and tapping it
 * opens its details.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kr.police.activity.AdviceActivity;
import com.kr.police.activity.AdviceApplyActivity;
import com.kr.police.activity.AdviceFinishActivity;
import com.kr.police.activity.AdviceInfoActivity;
import com.kr.police.activity.ConsultActivity;
import com.kr.police.activity.ConsultApplyActivity;
import com.kr.police.activity.ConsultFinishActivity;
import com.kr.police.activity.ConsultInfoActivity;
import com.kr.police.activity.LoginActivity;
import com.kr.police.activity.MeAdviceActivity;
import com.kr.police.activity.MeConsultActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Filing a suggestion or a consultation from its service, and finding it among mine.
 */
public class AdviceConsultTest extends BusinessTestBase {

    /**
     * Sets only the title and content; the name, ID and phone keep the values filled in from the
     * profile.
     */
    private void fill(Activity form, String title, String content) {
        type(form, R.id.title, title);
        type(form, R.id.content, content);
    }

    @Test
    public void aSuggestionIsFiledFromItsServiceAndIsThenAmongMySuggestions() {
        signIn();
        AdviceActivity notice = openService("我有建议", AdviceActivity.class);
        assertTrue(text(notice.getWindow().getDecorView(), R.id.content).contains("欢迎对公安工作提出意见和建议"));
        click(notice, R.id.consult);
        AdviceApplyActivity form = follow(AdviceApplyActivity.class);
        View screen = form.getWindow().getDecorView();
        assertEquals("张三", text(screen, R.id.xingming));
        assertEquals("510703199001011234", text(screen, R.id.idcard));
        assertEquals("13812345678", text(screen, R.id.phone));

        // Title and content are still empty, so completeness is checked before any format check.
        click(form, R.id.submit);
        assertEquals("请完善信息", toast());
        fill(form, "建议增设共享单车停放点", "地铁口单车乱停放，建议划定停放区域。");
        // This ID differs from the valid one only in its date digits, which read month 13.
        type(form, R.id.idcard, "51070319901301123X");
        click(form, R.id.submit);
        assertEquals("请填写正确的身份证号码", toast());
        type(form, R.id.idcard, "510703199001011234");
        // Ten digits, one short of a mobile number.
        type(form, R.id.phone, "1381234567");
        click(form, R.id.submit);
        assertEquals("请填写正确的手机号", toast());
        type(form, R.id.phone, "13812345678");
        type(form, R.id.email, "zhangsan@");
        click(form, R.id.submit);
        assertEquals("请填写正确的邮箱", toast());
        type(form, R.id.email, "zhangsan@example.com");
        // The fixed server returns HTML where JSON is expected: the app shows 请求失败 and closes its
        // loading dialog. The form keeps what was typed, so the same submit works once the backend
        // is back.
        serverAnswers("<html>error</html>");
        click(form, R.id.submit);
        assertEquals("请求失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        serverBack();
        click(form, R.id.submit);
        backHome(follow(AdviceFinishActivity.class), R.id.gohome);

        MeAdviceActivity mine = open(MeAdviceActivity.class);
        RecyclerView list = mine.findViewById(R.id.fragment_recyclerview);
        // After opening, the list holds ten rows with the new suggestion at position 0.
        assertEquals(10, count(list));
        assertEquals("建议增设共享单车停放点", text(row(list, 0), R.id.appoint_number));
        assertEquals("已留言", text(row(list, 0), R.id.appoint_status));
        click(row(list, 0));
        AdviceInfoActivity info = follow(AdviceInfoActivity.class);
        assertEquals("地铁口单车乱停放，建议划定停放区域。", text(info.getWindow().getDecorView(), R.id.content));
        // The entry has no reply yet, so the reply section is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.huifu).getVisibility());
    }

    @Test
    public void aConsultationIsFiledFromItsServiceAndIsThenAmongMyConsultations() {
        signIn();
        ConsultActivity notice = openService("我要咨询", ConsultActivity.class);
        assertTrue(text(notice.getWindow().getDecorView(), R.id.content).contains("咨询内容限于公安业务办理相关问题"));
        click(notice, R.id.consult);
        ConsultApplyActivity form = follow(ConsultApplyActivity.class);
        assertEquals("张三", text(form.getWindow().getDecorView(), R.id.xingming));
        click(form, R.id.submit);
        assertEquals("请完善信息", toast());
        fill(form, "身份证到期换领需要什么材料", "请问换领身份证需要带哪些材料？");
        click(form, R.id.submit);
        // The consultation finish screen goes home through R.id.back, not R.id.gohome.
        backHome(follow(ConsultFinishActivity.class), R.id.back);

        MeConsultActivity mine = open(MeConsultActivity.class);
        RecyclerView list = mine.findViewById(R.id.fragment_recyclerview);
        assertEquals("身份证到期换领需要什么材料", text(row(list, 0), R.id.appoint_number));
        assertEquals("已留言", text(row(list, 0), R.id.appoint_status));
        click(row(list, 0));
        ConsultInfoActivity info = follow(ConsultInfoActivity.class);
        assertEquals("请问换领身份证需要带哪些材料？", text(info.getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void signedOutBothNoticesSendTheUserToSignIn() {
        // When signed out, each notice screen finishes and starts the login screen. Each follow
        // takes the latest started screen, so the second one checks the login opened by the
        // consultation notice.
        AdviceActivity advice = openService("我有建议", AdviceActivity.class);
        assertTrue(advice.isFinishing());
        follow(LoginActivity.class);
        ConsultActivity consult = openService("我要咨询", ConsultActivity.class);
        assertTrue(consult.isFinishing());
        follow(LoginActivity.class);
    }
}
