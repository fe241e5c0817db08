/*
 * Covers the signed-in user's own matters (messages, suggestions, consultations and
 * questionnaires) and the detail screens their rows open. Every test except the signed-out one
 * calls `signIn` first, and screens are opened after any `serverAnswers` that should shape their
 * first request. The lists share `checkListFailures` and `checkUnreadableAnswer`, and the
 * questionnaire list also uses `checkOpenQuestionnaireFailures`. `list` reads a tab's RecyclerView
 * by the fragment's position in the manager.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kr.police.activity.AdviceInfoActivity;
import com.kr.police.activity.ConsultInfoActivity;
import com.kr.police.activity.LoginActivity;
import com.kr.police.activity.MeAdviceActivity;
import com.kr.police.activity.MeConsultActivity;
import com.kr.police.activity.MeFeedBackActivity;
import com.kr.police.activity.MeInvestigateActivity;
import com.kr.police.activity.MsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyMattersTest extends AppTestBase {

    @Test
    public void messagesLoadPageByPageAndReloadTheFirstPage() {
        signIn();
        // `setup` runs the activity through create, start and resume. `settle` then lets the first
        // page's request finish.
        ActivityController<MsgActivity> screen = Robolectric.buildActivity(MsgActivity.class).setup();
        settle();
        MsgActivity msg = screen.get();
        RecyclerView list = msg.findViewById(R.id.recylerview);
        // Messages come twenty to a page and newest first, so row 0 holds message 25 of the 25.
        assertEquals(20, count(list));
        assertEquals("第25条：交通违法学习记录已审核，请在我的事项中查看。", text(row(list, 0), R.id.text));

        // Reaching row 20 loads the second page, which adds the last five. Position 25 then
        // becomes a plain TextView footer saying there is no more data.
        row(list, 20);
        assertEquals(25, count(list));
        assertEquals("没有更多数据", ((android.widget.TextView) row(list, 25)).getText().toString());
        assertEquals("2026-11-01 09:00", text(row(list, 24), R.id.time));

        // Pausing and resuming reloads page one, so the list drops back from 25 rows to 20.
        screen.pause().resume();
        settle();
        assertEquals(20, count(list));

        row(list, 20);
        assertEquals(25, count(list));
        row(list, 0);
        pullToRefresh((SwipeRefreshLayout) msg.findViewById(R.id.refreshlayout));
        assertEquals(20, count(list));
    }

    @Test
    public void failedMessageRequestsLeaveTheListUsable() {
        signIn();
        MsgActivity msg = open(MsgActivity.class);
        RecyclerView list = msg.findViewById(R.id.recylerview);
        SwipeRefreshLayout layout = msg.findViewById(R.id.refreshlayout);
        checkListFailures(list, layout);

        // An answer without its data, or with a non-zero status, stops the spinner and the
        // loading dialog and keeps the rows.
        serverAnswers("{\"status\":0}");
        pullToRefresh(layout);
        assertEquals("请求失败", toast());
        assertFalse(layout.isRefreshing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(25, count(list));
        serverAnswers("{\"status\":1,\"msg\":\"服务繁忙\"}");
        pullToRefresh(layout);
        assertEquals("服务繁忙", toast());
        assertFalse(layout.isRefreshing());
        assertEquals(25, count(list));
    }

    @Test
    public void messagesSendASignedOutUserToSignIn() {
        // Only `create` runs. A signed-out user makes the screen finish at once and open the
        // sign-in screen.
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).create().get();
        assertTrue(msg.isFinishing());
        follow(LoginActivity.class);
    }

    @Test
    public void suggestionsListTheirStateAndOpenWithTheReply() {
        signIn();
        MeAdviceActivity advice = open(MeAdviceActivity.class);
        RecyclerView list = advice.findViewById(R.id.fragment_recyclerview);
        assertEquals(10, count(list));
        // The first three rows show the three states a suggestion can have.
        assertEquals("已留言", text(row(list, 0), R.id.appoint_status));
        assertEquals("已退回", text(row(list, 1), R.id.appoint_status));
        assertEquals("已答复", text(row(list, 2), R.id.appoint_status));
        assertEquals("留言时间：2026-10-08 09:30", text(row(list, 2), R.id.time));

        click(row(list, 2));
        AdviceInfoActivity info = follow(AdviceInfoActivity.class);
        assertEquals("建议在科创园路口增设红绿灯", text(info.getWindow().getDecorView(), R.id.title));
        // The reply block `huifu` shows only for a suggestion that has been answered. The waiting
        // one, row 0, keeps it hidden.
        assertEquals(View.VISIBLE, info.findViewById(R.id.huifu).getVisibility());
        assertEquals("您的建议已转交交警部门，信号灯将于下月安装。", text(info.getWindow().getDecorView(), R.id.result));

        click(row(list, 0));
        AdviceInfoActivity waiting = follow(AdviceInfoActivity.class);
        assertEquals("建议加强涪城区小区周边夜间巡逻。", text(waiting.getWindow().getDecorView(), R.id.content));
        assertEquals(View.GONE, waiting.findViewById(R.id.huifu).getVisibility());

        SwipeRefreshLayout layout = advice.findViewById(R.id.swip_refresh);
        checkListFailures(list, layout);
        checkUnreadableAnswer(list, layout);
    }

    @Test
    public void consultationsListTheirStateAndOpenWithTheReply() {
        signIn();
        MeConsultActivity consult = open(MeConsultActivity.class);
        RecyclerView list = consult.findViewById(R.id.fragment_recyclerview);
        assertEquals(10, count(list));
        assertEquals("驾驶证换证", text(row(list, 0), R.id.appoint_number));
        assertEquals("已留言", text(row(list, 0), R.id.appoint_status));

        click(row(list, 2));
        ConsultInfoActivity info = follow(ConsultInfoActivity.class);
        assertEquals("身份证丢失如何补办", text(info.getWindow().getDecorView(), R.id.title));
        assertEquals("可在全国任一户籍窗口异地补领，携带户口簿及近期照片即可。", text(info.getWindow().getDecorView(), R.id.result));

        SwipeRefreshLayout layout = consult.findViewById(R.id.swip_refresh);
        checkListFailures(list, layout);
        checkUnreadableAnswer(list, layout);
    }

    @Test
    public void questionnairesListByStateInTwoTabsAndOpenWithTheirResult() {
        signIn();
        MeInvestigateActivity investigate = open(MeInvestigateActivity.class);
        TabLayout tabs = investigate.findViewById(R.id.news_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("反馈结果", tabs.getTabAt(1).getText().toString());

        RecyclerView open = list(investigate, 0);
        assertEquals(2, count(open));
        assertEquals("进行中", text(row(open, 0), R.id.appoint_status));

        // Selecting the second tab and settling gives its fragment a view before `list` reads it.
        tabs.getTabAt(1).select();
        settle();
        RecyclerView closed = list(investigate, 1);
        assertEquals(1, count(closed));
        assertEquals("已反馈", text(row(closed, 0), R.id.appoint_status));
        click(row(closed, 0));
        MeFeedBackActivity feedBack = follow(MeFeedBackActivity.class);
        assertEquals("户籍窗口服务评议", text(feedBack.getWindow().getDecorView(), R.id.title));
        assertEquals("共收到问卷1260份，满意率96.2%；已增设周六窗口。", text(feedBack.getWindow().getDecorView(), R.id.result));

        // With eleven open, the list pages and outlives failures, and a view made again keeps its rows.
        checkOpenQuestionnaireFailures(open);
        // Detaching and reattaching the first fragment rebuilds its view. The rebuilt list must
        // still hold the 11 rows left by `checkOpenQuestionnaireFailures`.
        Fragment first = investigate.getSupportFragmentManager().getFragments().get(0);
        investigate.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        investigate.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        assertEquals(11, count((RecyclerView) first.getView().findViewById(R.id.fragment_recyclerview)));

        serverAnswers("{\"status\":0}");
        // The results screen is opened with id "1" while the server answers without `data`, so its
        // title stays empty.
        MeFeedBackActivity empty = open(MeFeedBackActivity.class, new Intent(app(), MeFeedBackActivity.class).putExtra("id", "1"));
        assertEquals("", text(empty.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void anExpiredSessionSignsTheUserOutAndKeepsTheList() throws Exception {
        signIn();
        MeAdviceActivity advice = open(MeAdviceActivity.class);
        RecyclerView list = advice.findViewById(R.id.fragment_recyclerview);
        // The server forgets the session after the list has loaded, so only the pull meets the
        // expired token.
        backend.reset();

        pullToRefresh((SwipeRefreshLayout) advice.findViewById(R.id.swip_refresh));
        assertEquals("账号过期请重新登录", toast());
        assertFalse(app().getIsLogin());
        follow(LoginActivity.class);
        // After the forced sign-out, the list keeps the ten rows it had.
        assertEquals(10, count(list));
    }

    @Test
    public void aMatterTheServerDoesNotKnowShowsItsMessage() {
        signIn();
        // An id the backend does not know gives a message, but the detail screen stays open.
        android.content.Intent intent = new android.content.Intent(app(), AdviceInfoActivity.class).putExtra("id", "99");
        AdviceInfoActivity info = open(AdviceInfoActivity.class, intent);
        assertEquals("未找到该事项", toast());
        assertFalse(info.isFinishing());

        serverAnswers("<html>error</html>");
        open(AdviceInfoActivity.class, intent);
        assertEquals("请求失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An answer that is not JSON: the pull stops, the user is told, the list stays. */
    private RecyclerView list(MeInvestigateActivity investigate, int tab) {
        // Picks the fragment at the tab's index among the manager's fragments, so it relies on the
        // tabs' fragments being added in order and already having views.
        return investigate.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.fragment_recyclerview);
    }
}
