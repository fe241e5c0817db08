/*
 * Covers the Services tab, service lists and service search, the home search tabs, news channels
 * and the question-and-answer assistant. Each test checks what a screen lists and which screen or
 * URL a tap opens. One test adds an article to backend.db so that a search fills a whole page.
 * serverDown and serverAnswers then replace the answers to check empty states, retry and refresh
 * spinners. Private helpers read a WebView's last loaded URL, a service list's title, a fragment
 * view from a pager, and an assistant answer by its title.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kr.police.activity.ArticleInfoActivity;
import com.kr.police.activity.ConversationActivity;
import com.kr.police.activity.HomeNewsActivity;
import com.kr.police.activity.InteractionWebActivity;
import com.kr.police.activity.SearchHomeActivity;
import com.kr.police.activity.SearchServiceActivity;
import com.kr.police.activity.ServiceInfoWebActivity;
import com.kr.police.activity.ServiceListAvtivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Services tab, service search, home search, news and the Q&A assistant.
 */
public class ServicesTest extends AppTestBase {

    @Test
    public void servicesTabShowsEachCategoryAndOpensAServiceScreen() {
        View tab = servicesTab();
        TabLayout tabs = tab.findViewById(R.id.tablayout);
        // Three tabs, with "办事服务" (services) second. There are three category sections, and the
        // first section's grid holds five services.
        assertEquals(3, tabs.getTabCount());
        assertEquals("办事服务", tabs.getTabAt(1).getText());
        LinearLayout sections = tab.findViewById(R.id.container);
        assertEquals(3, sections.getChildCount());
        assertEquals(5, ((RecyclerView) sections.getChildAt(0).findViewById(R.id.service_grid)).getAdapter().getItemCount());

        ConversationActivity qa = openService("问答助手", ConversationActivity.class);
        // Before anything is typed, the assistant's chat holds a single entry.
        assertEquals(1, count((RecyclerView) qa.findViewById(R.id.conver_recyler)));
        ServiceInfoWebActivity page = openService("警务公开", ServiceInfoWebActivity.class);
        // "警务公开" opens a web page whose URL ends in "guide.html?id=9".
        assertTrue(loaded(page).endsWith("guide.html?id=9"));

        // Offline the retry view shows; a success without data ends the loading.
        serverDown();
        tab = servicesTab();
        // Rebuilt with the server down, the tab shows the retry view.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyview).getVisibility());
        serverAnswers("{\"status\":0}");
        click(tab.findViewById(R.id.tryagain_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.contentview).getVisibility());
    }

    @Test
    public void aServiceOfGuidesListsThemAndAGuideOpensItsPage() {
        ServiceListAvtivity list = openService("户政业务", ServiceListAvtivity.class);
        // The list's title repeats the service name, and its three guides are listed by title.
        assertEquals("户政业务", serviceName(list));
        RecyclerView guides = list.findViewById(R.id.service_recycler);
        assertEquals(3, count(guides));
        assertEquals("居民身份证换领指南", text(row(guides, 1), R.id.tv_item_text));
        click(row(guides, 1));
        ServiceInfoWebActivity page = follow(ServiceInfoWebActivity.class);
        // The guide's page is the backend's base URL plus "guide.html?id=2".
        assertEquals(backend.baseUrl() + "guide.html?id=2", loaded(page));

        // An answer without its list shows none.
        serverAnswers("{\"status\":0}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceListAvtivity.class)
                .putExtra("serviceCode", "1").putExtra("serviceName", "户政业务");
        assertEquals(0, count((RecyclerView) open(ServiceListAvtivity.class, intent).findViewById(R.id.service_recycler)));
    }

    @Test
    public void serviceSearchListsMatchesOpensOneAndShowsTheEmptyState() {
        // The screen is opened with "selected" set to "0". The keyword "业务" must match three
        // services and hide the empty view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchServiceActivity.class).putExtra("selected", "0");
        SearchServiceActivity search = open(SearchServiceActivity.class, intent);
        RecyclerView list = search.findViewById(R.id.recylerview);
        type(search, R.id.et_search, "业务");
        click(search, R.id.tv_seach);
        assertEquals(3, count(list));
        assertEquals(View.GONE, search.findViewById(R.id.emptyview).getVisibility());
        click(row(list, 2));
        // Tapping the third match opens that service's list, with its name as the title.
        assertEquals("交管业务", serviceName(follow(ServiceListAvtivity.class)));

        ((EditText) search.findViewById(R.id.et_search)).setText("无此服务");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // No match empties the list and shows the empty view.
        assertEquals(0, count(list));
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyview).getVisibility());

        // An answer without its list says the request failed.
        serverAnswers("{\"status\":0}");
        click(search, R.id.tv_seach);
        assertEquals("请求失败", toast());
    }

    @Test
    public void homeSearchHandsTheKeywordToEachTab() {
        SearchHomeActivity search = open(SearchHomeActivity.class);
        // The keyword has spaces around it. One search must fill all three tabs: no news, one
        // service and four guides.
        type(search, R.id.et_search, " 证 ");
        click(search, R.id.btnsearch);
        // The second tab is "警民互动".
        assertEquals("警民互动", ((TabLayout) search.findViewById(R.id.home_tablayout)).getTabAt(1).getText());
        RecyclerView news = page(search, 0).findViewById(R.id.recylerview);
        RecyclerView services = page(search, 1).findViewById(R.id.recylerview);
        RecyclerView guides = page(search, 2).findViewById(R.id.recylerview);
        assertEquals(0, count(news));
        assertEquals(1, count(services));
        assertEquals("外国人签证", text(row(services, 0), R.id.tv_item_text));
        assertEquals(4, count(guides));

        type(search, R.id.et_search, "诈骗");
        click(search, R.id.btnsearch);
        // The keyword "诈骗" gives one news item and no services. The news item opens an article
        // page ending "information.html?id=7".
        assertEquals(1, count(news));
        assertEquals(0, count(services));
        assertEquals("破获电信诈骗团伙", text(row(news, 0), R.id.item_news_type3_title));
        click(row(news, 0));
        assertTrue(loaded(follow(ArticleInfoActivity.class)).endsWith("information.html?id=7"));

        // Eleven news found: the list pages and outlives failures, as do the other tabs' spinners.
        backend.db.getJSONArray("articles").add(new JSONObject().fluentPut("id", 99).fluentPut("channelId", 11)
                .fluentPut("title", "交通安全通知").fluentPut("time", "2026-12-17").fluentPut("type", "")
                .fluentPut("itemType", 1).fluentPut("imageList", new JSONArray()));
        type(search, R.id.et_search, "通");
        click(search, R.id.btnsearch);
        assertEquals(10, count(news));
        checkListFailures(news, (SwipeRefreshLayout) news.getParent());
        // With the server down, refreshing the service and guide tabs must still stop their
        // spinners.
        serverDown();
        for (RecyclerView list : new RecyclerView[]{services, guides}) {
            pullToRefresh((SwipeRefreshLayout) list.getParent());
            assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        }
        // An answer with status 1 and a message must stop the spinner on all three tabs.
        serverAnswers("{\"status\":1,\"msg\":\"系统繁忙\"}");
        for (RecyclerView list : new RecyclerView[]{news, services, guides}) {
            pullToRefresh((SwipeRefreshLayout) list.getParent());
            assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        }
        // An HTML answer must stop the service and guide spinners, each with the "请求失败" toast.
        serverAnswers("<html>error</html>");
        for (RecyclerView list : new RecyclerView[]{services, guides}) {
            pullToRefresh((SwipeRefreshLayout) list.getParent());
            assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
            assertEquals("请求失败", toast());
        }
    }

    @Test
    public void newsChannelsPageTheirArticlesAndOpenOne() {
        // The news screen is opened on channel "1". It has three tabs, with "通知公告" (notices)
        // second.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeNewsActivity.class).putExtra("channelId", "1");
        HomeNewsActivity news = open(HomeNewsActivity.class, intent);
        TabLayout tabs = news.findViewById(R.id.news_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("通知公告", tabs.getTabAt(1).getText());
        ViewPager pager = news.findViewById(R.id.news_pager);
        RecyclerView first = page(news, 0).findViewById(R.id.fragment_recyclerview);
        assertEquals(10, count(first));
        // Rows 0, 1 and 2 use three different item layouts (type 3, type 1 and type 2), each
        // checked through its own title view.
        assertEquals("市局召开全警大会", text(row(first, 0), R.id.item_news_type3_title));
        assertEquals("热门", text(row(first, 0), R.id.item_news_type3_type));
        assertEquals("反诈宣传进社区", text(row(first, 1), R.id.item_news_type1_title));
        assertEquals("破获一起盗窃案", text(row(first, 2), R.id.item_news_type2_title));
        // Reaching row 10 loads the next page, making 12 rows.
        row(first, 10);
        assertEquals(12, count(first));
        // The row of an article without a label, reused for one with a label, shows it again.
        RecyclerView.ViewHolder unlabelled = first.getChildViewHolder(row(first, 3));
        ((RecyclerView.Adapter) first.getAdapter()).bindViewHolder(unlabelled, 0);
        assertEquals(View.VISIBLE, unlabelled.itemView.findViewById(R.id.item_news_type3_type).getVisibility());
        // The refresh layout is the list's direct parent. Pulling it must bring the list back to a
        // single first page of 10.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) first.getParent();
        row(first, 0);
        pullToRefresh(refresh);
        assertEquals(10, count(first));
        checkListFailures(first, refresh);

        // Moving the pager to page 2 loads that channel. Its third article opens
        // "information.html?id=18".
        pager.setCurrentItem(2);
        settle();
        RecyclerView third = page(news, 2).findViewById(R.id.fragment_recyclerview);
        assertEquals(3, count(third));
        click(row(third, 2));
        assertEquals(backend.baseUrl() + "information.html?id=18",
                loaded(follow(ArticleInfoActivity.class)));
    }

    @Test
    public void theAssistantAnswersAndItsAnswersOpenWhatTheyName() {
        ConversationActivity qa = open(ConversationActivity.class);
        RecyclerView chat = qa.findViewById(R.id.conver_recyler);
        type(qa, R.id.conver_et, "身份证怎么办理");
        click(qa, R.id.conver_send);
        // A sent question adds two entries: the question on the right at row 1 and the answer list
        // on the left at row 2.
        assertEquals(3, count(chat));
        assertEquals("身份证怎么办理", text(row(chat, 1), R.id.item_conver_right_msg));
        RecyclerView answers = row(chat, 2).findViewById(R.id.item_conver_left_msg);
        assertEquals("怎么办理身份证", text(row(answers, 0), R.id.tv_item_text));
        // Tapping a suggested answer adds its full text as row 3, which must mention "户口簿".
        click(row(answers, 0));
        assertEquals(4, count(chat));
        assertTrue(text(row(row(chat, 3).findViewById(R.id.item_conver_left_msg), 0), R.id.tv_item_text).contains("户口簿"));

        type(qa, R.id.conver_et, "户政业务和警务公开");
        click(qa, R.id.conver_send);
        // Counting one greeting, two entries per question and one per tapped answer, the second
        // question's answer is at row 5 and the third question's answer is at row 7.
        answers = row(chat, 5).findViewById(R.id.item_conver_left_msg);
        click(answer(answers, "户政业务"));
        // A service named in an answer opens its service list. The public-affairs page opens in
        // InteractionWebActivity with its URL in the "url" extra.
        assertEquals("户政业务", serviceName(follow(ServiceListAvtivity.class)));
        click(answer(answers, "警务公开"));
        assertEquals(backend.baseUrl() + "guide.html?id=9", follow(InteractionWebActivity.class).getIntent().getStringExtra("url"));

        type(qa, R.id.conver_et, "雨天");
        click(qa, R.id.conver_send);
        click(row(row(chat, 7).findViewById(R.id.item_conver_left_msg), 0));
        // The first answer to "雨天" opens ServiceInfoWebActivity, with an article URL ending
        // "information.html?id=16" in "url".
        assertEquals(backend.baseUrl() + "information.html?id=16", follow(ServiceInfoWebActivity.class).getIntent().getStringExtra("url"));
    }

    private static String loaded(Activity page) {
        // The URL most recently given to the screen's WebView, as recorded by Robolectric's
        // WebView shadow.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String serviceName(ServiceListAvtivity list) {
        return ((TextView) list.findViewById(R.id.server_type)).getText().toString();
    }

    /** The page a screen's pager holds at a position. */
    private static View page(FragmentActivity screen, int position) {
        // The home search screen keeps its pages in home_pager and the news screen in news_pager.
        // The first one found is used.
        View pager = screen.findViewById(R.id.home_pager) != null ? screen.findViewById(R.id.home_pager) : screen.findViewById(R.id.news_pager);
        return ((FragmentStatePagerAdapter) ((ViewPager) pager).getAdapter()).getItem(position).getView();
    }

    /** The entry of an answer with that title. */
    private View answer(RecyclerView entries, String title) {
        // Linear scan over the answer entries that returns the first one whose title text equals
        // the given title.
        for (int i = 0; i < count(entries); i++) {
            if (text(row(entries, i), R.id.tv_item_text).equals(title)) {
                return row(entries, i);
            }
        }
        // No entry matched, so the test fails with the missing title.
        throw new AssertionError("no answer " + title);
    }
}
