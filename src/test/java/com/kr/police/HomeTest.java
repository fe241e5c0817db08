/*
 * Tests the start screen and what surrounds it through Robolectric against the test backend. It
 * covers tab switching and the back key on MainActivity, notification intents with and without a
 * signed-in user, every entry on the home tab, and how that tab handles failed or unusable
 * answers. It also covers the update dialog with its download request, registration, and the
 * second shell with its bottom navigation bar. Backend data is edited through backend.db before a
 * screen opens, to steer what the app loads. Three private helpers report whether a fragment of a
 * class is visible, which resource an ImageView was made from, and which dialog button carries a
 * label.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr.police.activity.ArticleInfoActivity;
import com.kr.police.activity.ConversationActivity;
import com.kr.police.activity.HomeNewsActivity;
import com.kr.police.activity.InteractionWebActivity;
import com.kr.police.activity.LoginActivity;
import com.kr.police.activity.MainActivity;
import com.kr.police.activity.MainActivity2;
import com.kr.police.activity.MsgActivity;
import com.kr.police.activity.ProtecolActivity;
import com.kr.police.activity.RegisterActivity;
import com.kr.police.activity.SearchHomeActivity;
import com.kr.police.fragment.HomeFragment;
import com.kr.police.fragment.InteractFragment;
import com.kr.police.fragment.MeFragment;
import com.kr.police.fragment.ServiceFragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start on MainActivity, the home tab, the update check and registration.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void theLauncherShowsTheHomeTabAndTheBottomBarSwitchesTabs() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The home tab starts selected: its icon is the selected resource and its label has the
        // ARGB colour 0xff0ab2fb.
        MainActivity main = open(MainActivity.class, launch);
        assertTrue(visible(main, HomeFragment.class));
        assertEquals(R.mipmap.icon_home_selected, icon(main, R.id.home_image));
        assertEquals(0xff0ab2fb, ((TextView) main.findViewById(R.id.home_text)).getCurrentTextColor());

        // Each tab tap shows that tab's fragment and hides the home one, and the icons swap
        // between the selected and plain resources.
        click(main, R.id.interact_layout);
        assertTrue(visible(main, InteractFragment.class));
        assertFalse(visible(main, HomeFragment.class));
        assertEquals(R.mipmap.icon_hudong_selected, icon(main, R.id.interact_image));
        assertEquals(R.mipmap.icon_home, icon(main, R.id.home_image));
        click(main, R.id.me_layout);
        assertTrue(visible(main, MeFragment.class));
        click(main, R.id.service_layout);
        assertTrue(visible(main, ServiceFragment.class));

        // Back on the start screen does not finish it. It starts the launcher's home intent
        // instead, which sends the app to the background.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aNotificationOpensTheMessagesAndSignedOutTheLoginFirst() {
        // A "jump" extra of 1 sends the start screen to the messages. When signed out, the login
        // screen is started right after it and the start screen finishes; the two started intents
        // are read in that order.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jump", 1);
        MainActivity main = open(MainActivity.class, push);
        assertEquals(MsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        signIn();
        main = open(MainActivity.class, push);
        assertEquals(MsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());

        // A notification tapped while the start screen runs reaches it as a new intent.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // newIntent hands the push to the already running instance. A missing start makes the
        // compared class name null instead of throwing a NullPointerException.
        running.newIntent(push);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void theHomeTabLoadsAndEachEntryOpensItsScreen() {
        // The first service's picture is replaced with a full URL on the backend's image host
        // before the screen opens, so the home tab loads the edited entry.
        backend.db.getJSONObject("home").getJSONArray("serviceList").getJSONObject(0).put("servicePic", backend.imgUrl() + "service/interact.png");
        MainActivity main = open(MainActivity.class);
        RecyclerView services = main.findViewById(R.id.service_recylerview);
        // The backend's home data gives eight services, three banner slides and five news rows.
        // Row 3 is the assistant, and row 7 switches to the service tab instead of starting a
        // screen.
        assertEquals(8, count(services));
        assertEquals("问答助手", text(row(services, 3), R.id.item_home_service_text));
        // A service icon given by its full address shows.
        assertTrue(showsPicture(row(services, 0).findViewById(R.id.item_home_service_img)));
        ViewPager slides = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, slides.getAdapter().getCount());
        assertEquals("市局召开全警大会", ((TextView) main.findViewById(R.id.head_title)).getText().toString());
        RecyclerView news = main.findViewById(R.id.news_lists);
        assertEquals(5, count(news));

        click(row(services, 3));
        follow(ConversationActivity.class);
        click(row(services, 7));
        assertTrue(visible(main, ServiceFragment.class));
        // Switching back to the home tab makes its news, slides and header entries tappable again.
        click(main, R.id.home_layout);

        // Article screens receive the article id as an int extra, and each entry passes the id the
        // backend gave it.
        click(row(news, 1));
        assertEquals(2, follow(ArticleInfoActivity.class).getIntent().getIntExtra("id", 0));
        click(slides.getChildAt(0));
        assertEquals(2, follow(ArticleInfoActivity.class).getIntent().getIntExtra("id", 0));
        click(main, R.id.news_img);
        assertEquals(6, follow(ArticleInfoActivity.class).getIntent().getIntExtra("id", 0));
        click(main, R.id.head_news_rl);
        assertEquals(1, follow(ArticleInfoActivity.class).getIntent().getIntExtra("id", 0));
        // The download link opens the web screen on the backend's download.html, and "more" opens
        // the news list for channel "1".
        click(main, R.id.download_app);
        assertEquals(backend.baseUrl() + "download.html", follow(InteractionWebActivity.class).getIntent().getStringExtra("url"));
        click(main, R.id.article_more);
        assertEquals("1", follow(HomeNewsActivity.class).getIntent().getStringExtra("channelId"));
        click(main, R.id.search_rl);
        follow(SearchHomeActivity.class);
        click(main, R.id.msg_rl);
        assertEquals(MsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Answers the home tab cannot use end its loading and show its retry view, or what they hold. */
    @Test
    public void theHomeTabOutlivesAnswersItCannotUse() {
        // With the server down, the empty view with its retry button shows. An answer with empty
        // data ends the loading dialog and shows the content view. A non-JSON body toasts the
        // failure and returns to the empty view.
        serverDown();
        View home = tab(R.id.home_layout, HomeFragment.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyview).getVisibility());
        serverAnswers("{\"status\":0,\"data\":{}}");
        click(home.findViewById(R.id.btn_tryagain));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.contentview).getVisibility());
        serverAnswers("<html>error</html>");
        click(home.findViewById(R.id.btn_tryagain));
        assertEquals("请求失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyview).getVisibility());
    }

    @Test
    public void aNewerVersionOffersTheDownloadAndAForcedOneCannotBeDeclined() {
        // A version number of 2 is expected to count as newer, and forced set to true must leave
        // the dialog without a cancel button.
        backend.db.getJSONObject("version").put("versionNo", 2);
        backend.db.getJSONObject("version").put("forced", true);
        MainActivity main = open(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QMUIDialog && dialog.isShowing());
        assertNull(button(dialog, "取消"));
        click(button(dialog, "确定"));
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The download id is read by reflection, from the activity's downloadManager field and
        // then that object's downloadId field. It is used to look up the enqueued request, which
        // must point at the backend's apk and carry the app's title.
        long id = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "downloadManager"), "downloadId");
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(backend.baseUrl() + "app/police.apk", shadowOf(request).getUri().toString());
        assertEquals("掌上公安", shadowOf(request).getTitle());
    }

    @Test
    public void theSameVersionShowsNoUpdate() {
        // The backend's version data left unchanged opens no QMUIDialog, and removing the version
        // entry must not open one either.
        open(MainActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof QMUIDialog);

        // Nor does a server with no version to offer.
        backend.db.remove("version");
        open(MainActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof QMUIDialog);
    }

    @Test
    public void aNewUserRegistersWithATextedCodeAndThenSignsIn() {
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.register_protocol);
        follow(ProtecolActivity.class);

        // A ten-digit number is refused before any code is sent, while eleven digits get a code
        // texted.
        type(register, R.id.reg_phone, "1370000111");
        click(register, R.id.register_verify);
        assertEquals("请输入正确的手机号！", toast());
        type(register, R.id.reg_phone, "13700001111");
        click(register, R.id.register_verify);
        assertEquals("验证码已发送至您的手机", toast());
        // With both passwords typed, the checks still run in order: agreement checkbox first, then
        // the code. backend.code gives the code issued for that number.
        type(register, R.id.et_psd1, "newpass1");
        type(register, R.id.et_psd2, "newpass1");
        click(register, R.id.btn_register);
        assertEquals("请先同意注册协议", toast());
        click(register, R.id.register_cb);
        click(register, R.id.btn_register);
        assertEquals("请填写验证码！", toast());
        type(register, R.id.reg_verify, backend.code("13700001111"));
        click(register, R.id.btn_register);
        // Success signs the user in and starts the start screen. After logout, the same phone and
        // password sign in, which finishes the login screen.
        assertEquals("注册成功", toast());
        assertTrue(app().getIsLogin());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        app().logout();
        assertTrue(signIn("13700001111", "newpass1").isFinishing());
    }

    @Test
    public void theSecondShellShowsTheSameFourTabs() {
        // MainActivity2 switches tabs through BottomNavigationView item ids. settle lets the
        // fragment changes run before visibility is read.
        MainActivity2 main = open(MainActivity2.class);
        assertTrue(visible(main, HomeFragment.class));
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);
        bar.setSelectedItemId(R.id.item_interact);
        settle();
        assertTrue(visible(main, InteractFragment.class));
        bar.setSelectedItemId(R.id.item_me);
        settle();
        assertTrue(visible(main, MeFragment.class));
        assertEquals(R.id.item_me, bar.getSelectedItemId());
    }

    /**
     * Returns the visibility of the first attached fragment of the given class, or false when none
     * is attached yet.
     */
    private static boolean visible(android.support.v4.app.FragmentActivity screen, Class<?> tab) {
        for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.isVisible();
            }
        }
        return false;
    }

    /**
     * Reads the resource id that the ImageView's drawable was created from, through its
     * Robolectric shadow.
     */
    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Collects views whose text contains the label. Returns null when there are none, otherwise
     * casts the first match to Button.
     */
    private static Button button(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (Button) found.get(0);
    }
}
