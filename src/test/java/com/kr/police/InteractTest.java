/*
 * Exercises the interaction tab and the screens it opens under Robolectric, against the `backend`
 * data that AppTestBase supplies. Each test opens a screen, then checks its rows and texts and the
 * intents or web pages that clicks start. Server answers are switched with `serverDown` or
 * `serverAnswers` before the request they should shape, so the order of setup, open and click
 * matters. The notice lists share `checkNoticeList`, and the questionnaire pages are reached
 * through `listOnPage`. Dialog contents have no ids to look up, so `item`, `tipWord`, `texts` and
 * `find` search them by their visible text.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.kr.police.activity.ArticleInfoActivity;
import com.kr.police.activity.FeedBackActivity;
import com.kr.police.activity.InvestigateActivity;
import com.kr.police.activity.LeaderShipActivity;
import com.kr.police.activity.LostFoundListActivity;
import com.kr.police.activity.OrganizationMapActivity;
import com.kr.police.activity.WantedListActivity;
import com.kr.police.activity.WebActivity;
import com.kr.police.fragment.InteractFragment;
import com.kr.police.widget.TitleBarView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The police interaction area: its tab, leadership, notices, office map and questionnaires.
 */
public class InteractTest extends AppTestBase {

    /** The interaction tab of the app's start screen. */
    private View interactTab() {
        // Looks up the content view inside the view that `tab()` returns. The failure test below
        // calls `tab()` directly because it also needs the empty view and the retry button on that
        // root.
        return tab(R.id.interact_layout, InteractFragment.class).findViewById(R.id.contentview);
    }

    @Test
    public void interactionTabShowsItsSectionsAndOpensEachScreen() {
        // Changes the backend's interaction data before `interactTab()` builds the tab, so the
        // tab's first request already sees the added service.
        backend.db.getJSONObject("interaction").getJSONArray("governmentServices").add("303");
        View tab = interactTab();
        RecyclerView organisations = tab.findViewById(R.id.inter_recylerView);
        assertEquals(6, count(organisations));
        assertEquals("天河分局", text(row(organisations, 2), R.id.item_interact_jigou_name));
        RecyclerView wanted = tab.findViewById(R.id.inter_recylerView_wanted);
        assertEquals(5, count(wanted));
        assertEquals("悬赏通告：追捕盗窃案嫌疑人", text(row(wanted, 0), R.id.tv_item_text));
        assertEquals("拾到黑色钱包一个，请失主认领", text(tab, R.id.inter_lost_tv1));
        assertEquals("寻找走失老人陈某某", text(tab, R.id.inter_lost_tv2));
        RecyclerView services = tab.findViewById(R.id.zhengwu_recycler);
        assertEquals(7, count(services));
        assertEquals("征集调查", text(row(services, 0), R.id.item_home_service_text));

        // Each entry is a view to click, the activity it must start, and the int "id" extra that
        // activity must receive. Because `getIntExtra` falls back to 0, an expected 0 also passes
        // when no id is sent.
        Object[][] entries = {
                {tab.findViewById(R.id.inter_leader_ship), LeaderShipActivity.class, 0},
                {tab.findViewById(R.id.mapview), OrganizationMapActivity.class, 0},
                {tab.findViewById(R.id.inter_wanted_more), WantedListActivity.class, 22},
                {tab.findViewById(R.id.inter_lostmore), LostFoundListActivity.class, 21},
                {tab.findViewById(R.id.inter_lost_card2), ArticleInfoActivity.class, 102},
                {row(wanted, 1), ArticleInfoActivity.class, 202},
                {row(services, 0), InvestigateActivity.class, 0}};
        for (Object[] entry : entries) {
            click((View) entry[0]);
            // `getNextStartedActivity` takes the queued intent off the queue, so each click's
            // intent is checked in order and cannot be seen by the next entry.
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            assertEquals(entry[2], started.getIntExtra("id", 0));
        }
        // The last service row opens a page by URL rather than by activity class, so the check is
        // on the "url" extra, built from `backend.baseUrl()`.
        click(row(services, 6));
        assertEquals(backend.baseUrl() + "guide.html?id=9", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }

    /** Answers the tab cannot use end its loading and show its retry view, or what they hold. */
    @Test
    public void theInteractionTabOutlivesAnswersItCannotUse() {
        // With the server down, the tab's first load fails. Each following click on `try_btn`
        // retries against the answer set just before it.
        serverDown();
        View tab = tab(R.id.interact_layout, InteractFragment.class);
        // A body that is not JSON yields the failure toast, dismisses the loading dialog, and
        // keeps the empty view shown.
        serverAnswers("<html>error</html>");
        click(tab.findViewById(R.id.try_btn));
        assertEquals("请求失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyview).getVisibility());
        // `status` 0 with no `data` still leaves the empty view. `data` present but empty is
        // enough to show the content view.
        serverAnswers("{\"status\":0}");
        click(tab.findViewById(R.id.try_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyview).getVisibility());
        serverAnswers("{\"status\":0,\"data\":{}}");
        click(tab.findViewById(R.id.try_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.contentview).getVisibility());
        // Clears intents queued by earlier steps, so the null at the end reflects only the click
        // on a card that has no notice behind it.
        shadowOf(app()).clearNextStartedActivities();
        click(tab.findViewById(R.id.inter_lost_card1));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void lostAndFoundNoticesArePagedRefreshedAndOpenTheirArticle() {
        click(interactTab().findViewById(R.id.inter_lostmore));
        LostFoundListActivity notices = follow(LostFoundListActivity.class);
        // For lost-and-found, row 0 is the three-image row tagged "置顶", and row 2 is a text row
        // whose article page must end in id 103.
        checkNoticeList(notices, 0, "置顶", 2, "地铁站拾得手机一部", 103);
    }

    @Test
    public void wantedNoticesArePagedRefreshedAndOpenTheirArticle() {
        click(interactTab().findViewById(R.id.inter_wanted_more));
        WantedListActivity notices = follow(WantedListActivity.class);
        // For wanted notices, the three-image row is row 2 and the text row is row 1, with article
        // id 202.
        checkNoticeList(notices, 2, "推荐", 1, "协查通报：寻找盗窃案知情人", 202);
    }

    /**
     * A notice list of eleven: a first page of ten, the eleventh when scrolled to the end, page one
     * again on a pull; a three-image row shows its tag; a row opens its article; failures leave the
     * list usable.
     */
    private void checkNoticeList(Activity notices, int threeImageRow, String tag, int textRow, String title, int id) {
        // The list's first page holds ten of the eleven notices.
        RecyclerView list = notices.findViewById(R.id.recylerview);
        assertEquals(10, count(list));
        View threeImages = row(list, threeImageRow);
        assertEquals(View.VISIBLE, threeImages.findViewById(R.id.item_news_type1_type).getVisibility());
        assertEquals(tag, text(threeImages, R.id.item_news_type1_type));
        // Asking for row 10, one past the first page, makes the list load the next page, so the
        // count goes from 10 to 11.
        row(list, 10);
        assertEquals(11, count(list));
        // Returns to the top row before the pull. After the pull the list holds page one's ten
        // rows again, not eleven.
        row(list, 0);
        pullToRefresh((SwipeRefreshLayout) notices.findViewById(R.id.refreshlayout));
        assertEquals(10, count(list));
        assertEquals(title, text(row(list, textRow), R.id.item_news_type3_title));
        click(row(list, textRow));
        // Only the end of the loaded URL is checked, so the backend's base address does not
        // matter. `id` is the one passed in for the clicked row.
        assertTrue(loaded(follow(ArticleInfoActivity.class)).endsWith("information.html?id=" + id));
        checkListFailures(list, (SwipeRefreshLayout) notices.findViewById(R.id.refreshlayout));
    }

    @Test
    public void openQuestionnairesOpenTheirPageAndFinishedOnesTheirResults() {
        InvestigateActivity investigate = openService("征集调查", InvestigateActivity.class);
        ViewPager pager = investigate.findViewById(R.id.news_pager);
        // The open questionnaires are on the pager's first page, and the finished ones on its
        // second.
        RecyclerView open = listOnPage(investigate, 0);
        assertEquals(2, count(open));
        assertEquals("进行中", text(row(open, 0), R.id.appoint_status));
        click(row(open, 1));
        assertTrue(loaded(follow(WebActivity.class)).endsWith("questionnaire.html?id=2"));

        // After switching pages, `listOnPage` settles before reading the second fragment's view.
        pager.setCurrentItem(1);
        RecyclerView finished = listOnPage(investigate, 1);
        assertEquals(1, count(finished));
        assertEquals("户籍窗口服务评议", text(row(finished, 0), R.id.appoint_number));
        click(row(finished, 0));
        FeedBackActivity results = follow(FeedBackActivity.class);
        View screen = results.getWindow().getDecorView();
        assertEquals("户籍窗口服务评议", text(screen, R.id.title));
        assertEquals("共收到问卷1260份，满意率96.2%；已增设周六窗口。", text(screen, R.id.result));

        // With eleven open, the list pages and outlives failures.
        checkOpenQuestionnaireFailures(open);
    }

    private RecyclerView listOnPage(FragmentActivity screen, int position) {
        // Settles first so that the fragment for `position` exists and has built its view. The
        // index assumes the manager lists fragments in page order.
        settle();
        return screen.getSupportFragmentManager().getFragments().get(position).getView().findViewById(R.id.fragment_recyclerview);
    }

    private static String loaded(Activity page) {
        // Reads, through the shadow of the page's WebView, the last URL that was loaded into it.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void leadershipShowsTheDirectorAndTheTeamWithPictures() {
        LeaderShipActivity leaders = open(LeaderShipActivity.class);
        View screen = leaders.getWindow().getDecorView();
        assertEquals("王建国", text(screen, R.id.tv_leader_name));
        assertEquals("市公安局党委书记、局长，主持全面工作。", text(screen, R.id.tv_leader_introduce));
        RecyclerView team = leaders.findViewById(R.id.leader_recylerview);
        assertEquals(3, count(team));
        View second = row(team, 1);
        assertEquals("陈华", text(second, R.id.item_leader_name));
        assertEquals("党委委员、副局长", text(second, R.id.item_leader_brief));
        // `showsPicture` is checked for both the director's avatar and a team member's avatar.
        assertTrue(showsPicture(screen.findViewById(R.id.iv_leader_avatar)));
        assertTrue(showsPicture(second.findViewById(R.id.item_leader_avatar)));

        // An answer without its data shows no team.
        serverAnswers("{\"status\":0}");
        // A newly opened screen makes a new request, so it gets the answer that lacks `data`.
        assertEquals(0, count((RecyclerView) open(LeaderShipActivity.class).findViewById(R.id.leader_recylerview)));
    }

    @Test
    public void officeMapShowsTheOfficesOfAnOrganisationAndHowFarEachIs() {
        OrganizationMapActivity map = open(OrganizationMapActivity.class);
        MapView mapView = map.findViewById(R.id.mapview);
        // The map has no markers until an organisation is picked from the drawer.
        assertEquals(0, mapView.getChildCount());

        // The title bar's right button opens the organisations drawer.
        click(rightButton(map.findViewById(R.id.titlebar)));
        RecyclerView organisations = map.findViewById(R.id.recyclerview);
        assertEquals("市公安局", text(row(organisations, 0), R.id.tv_item_text));
        click(row(organisations, 0));
        // The first organisation has three offices, so the map gets three marker children.
        assertEquals(3, mapView.getChildCount());

        // `orgview` opens a dialog of categories. Picking "户政" keeps that category's single office
        // and shows its name in `bumen`.
        click(map, R.id.orgview);
        click(item(ShadowDialog.getLatestDialog(), "户政"));
        assertEquals("户政", text(map.getWindow().getDecorView(), R.id.bumen));
        assertEquals(1, mapView.getChildCount());
        // The map looks at the office; "locate me" turns it to the user, so the office, 1 km to
        // the east, leaves the screen on the right.
        assertTrue(mapView.getChildAt(0).getLeft() < mapView.getWidth());
        click(map, R.id.iv_dingwei);
        // Advances the main looper by 100 ms so the map's move to the user's position has run
        // before the marker's place is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(mapView.getChildAt(0).getLeft() > mapView.getWidth());

        // Clicking the marker switches it to the blue icon and opens the office sheet in a popup
        // window.
        click(mapView.getChildAt(0));
        assertEquals(R.drawable.icon_map_point_blue, shadowOf(((ImageView) mapView.getChildAt(0)).getDrawable()).getCreatedFromResId());
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View sheet = popup.getContentView();
        assertEquals("市公安局户政服务大厅", text(sheet, R.id.addrname));
        assertEquals("越秀区解放南路155号", text(sheet, R.id.locationname));
        // From the user's position (the location setting's default, 23.1291,113.2644).
        assertEquals("距离1.0km", text(sheet, R.id.distance));
        // `hide` expands the sheet's `contentlayout`, which holds the phone number.
        click(sheet.findViewById(R.id.hide));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.contentlayout).getVisibility());
        assertEquals("020-83115000", text(sheet, R.id.tel));

        // Navigation goes to the Baidu Map app, or to AMap with the office's point.
        click(sheet.findViewById(R.id.iconnavi));
        click(item(ShadowDialog.getLatestDialog(), "百度地图"));
        // Without the Baidu Map app installed, the choice ends in a tip dialog, whose last text is
        // read by `tipWord`.
        assertEquals("请安装百度地图", tipWord(ShadowDialog.getLatestDialog()));
        click(sheet.findViewById(R.id.iconnavi));
        click(item(ShadowDialog.getLatestDialog(), "高德地图"));
        Intent amap = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // `dlat` and `dlon` are the office's point, 23.1228,113.2716. Measured from the default
        // 23.1291,113.2644, that is about 0.70 km south and 0.74 km east, roughly 1.02 km, which
        // matches "距离1.0km" on the sheet.
        assertEquals("amapuri://route/plan/?dlat=23.1228&dlon=113.2716&dname=B&dev=0&t=0", amap.getDataString());

        checkDotFollowsDevice(mapView);
    }

    @Test
    public void officeMapAnswersWithoutTheirDataSayTheRequestFailed() {
        OrganizationMapActivity map = open(OrganizationMapActivity.class);
        MapView mapView = map.findViewById(R.id.mapview);
        click(map, R.id.orgview);
        // Kept in a variable because, after the click below, `getLatestDialog` returns a later
        // dialog rather than this one.
        Dialog categories = ShadowDialog.getLatestDialog();
        // Set after the categories dialog is open, so only the offices request gets the answer
        // without `data`.
        serverAnswers("{\"status\":0}");
        click(item(categories, "户政"));
        assertEquals("请求失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, mapView.getChildCount());

        // Clears recorded toasts, so the message checked next comes from the drawer's request and
        // not from the earlier one.
        ShadowToast.reset();
        click(rightButton(map.findViewById(R.id.titlebar)));
        assertEquals("请求失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, count((RecyclerView) map.findViewById(R.id.recyclerview)));

        // The categories' call offers none.
        click(map, R.id.orgview);
        // No new dialog is shown, so the latest dialog is still the one from before, which is no
        // longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCategoryWithoutOfficesKeepsTheMarkersAndSaysSo() {
        OrganizationMapActivity map = open(OrganizationMapActivity.class);
        MapView mapView = map.findViewById(R.id.mapview);
        click(rightButton(map.findViewById(R.id.titlebar)));
        // The second organisation has two offices, and the empty category below must leave both
        // markers in place.
        click(row((RecyclerView) map.findViewById(R.id.recyclerview), 1));
        assertEquals(2, mapView.getChildCount());
        click(map, R.id.orgview);
        click(item(ShadowDialog.getLatestDialog(), "出入境"));
        assertEquals("暂无办件点", tipWord(ShadowDialog.getLatestDialog()));
        assertEquals(2, mapView.getChildCount());
    }

    private View rightButton(TitleBarView titleBar) {
        // Relies on the right button being the title bar's last child.
        return titleBar.getChildAt(titleBar.getChildCount() - 1);
    }

    /** The view in a dialog that shows the given text. */
    private View item(Dialog dialog, String text) {
        // Returns null when no view in the dialog shows exactly that text.
        return find((ViewGroup) dialog.getWindow().getDecorView(), text);
    }

    /** The last text a tip dialog shows. */
    private String tipWord(Dialog dialog) {
        // Texts are collected depth-first, so the last one is the deepest-last text in the dialog.
        // A dialog with no text makes `get` throw `IndexOutOfBoundsException`.
        List<String> texts = texts((ViewGroup) dialog.getWindow().getDecorView());
        return texts.get(texts.size() - 1);
    }

    private List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Buttons extend TextView, so their labels are collected too. A TextView is not a
            // ViewGroup, so nothing inside it is searched.
            if (child instanceof TextView) {
                out.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                out.addAll(texts((ViewGroup) child));
            }
        }
        return out;
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose text equals
     * `text` exactly. It returns null when there is none.
     */
    private View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
