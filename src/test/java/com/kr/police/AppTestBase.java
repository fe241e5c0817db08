package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kr.police.activity.LoginActivity;
import com.kr.police.activity.MainActivity;
import com.kr.police.adapter.HomeServiceRecyclerGridViewAdapter;
import com.kr.police.fragment.ServiceFragment;
import com.kr.police.util.GlobalSet;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import okhttp3.Dispatcher;

/**
 * The app under Robolectric against the backend stand-in, reset to its seed data for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;
    private static long lastClick;
    private HttpServer fixedServer;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend(0);
        }
        backend.reset();
        // The host installs the content providers the manifest declares, as a device does.
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        GlobalSet.BASE_URL = backend.baseUrl();
        GlobalSet.BASE_IMG_URL = backend.imgUrl();
    }

    protected PoliceApplication app() {
        return (PoliceApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread until every HTTP call has answered and its callback has run. */
    protected void settle() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the backend did not answer");
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Opens the screen the app started last, which must be of the given class. */
    protected <T extends Activity> T follow(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** xUtils ignores a click that comes within 300 ms (real time) of the last one, so a click waits. */
    protected void click(View view) {
        long wait = lastClick + 320 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        lastClick = System.currentTimeMillis();
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of a view within root, or of root itself for id 0. */
    protected String text(View root, int id) {
        return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }

    /** The row at a list position, scrolled into view. */
    protected View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        // A page that arrived meanwhile changes the list; the next layout binds the rows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** How many rows a list's adapter holds. */
    protected int count(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** What a pull on the list does: the spinner shows, then the list's listener runs. */
    protected void pullToRefresh(SwipeRefreshLayout layout) {
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        layout.setRefreshing(true);
        listener.onRefresh();
        settle();
    }

    /** Points the app at a port where no server listens, as when the network is down. */
    protected void serverDown() {
        try (ServerSocket socket = new ServerSocket(0)) {
            GlobalSet.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Points the app at a server that answers every call with this body. */
    protected void serverAnswers(final String body) {
        stopFixedServer();
        try {
            fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        fixedServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        fixedServer.start();
        GlobalSet.BASE_URL = "http://127.0.0.1:" + fixedServer.getAddress().getPort() + "/api/";
    }

    /** Points the app at the backend stand-in again. */
    protected void serverBack() {
        GlobalSet.BASE_URL = backend.baseUrl();
    }

    @After
    public void stopFixedServer() {
        if (fixedServer != null) {
            fixedServer.stop(0);
            fixedServer = null;
        }
    }

    /**
     * A paged list whose first page is full and whose second page is the last: a pull that fails
     * stops the spinner, and the next page, asked by a tap on the footer, is added below the rows
     * shown; a next page that fails is asked again when its footer is tapped.
     */
    protected void checkListFailures(RecyclerView list, SwipeRefreshLayout layout) {
        int first = count(list);
        serverDown();
        pullToRefresh(layout);
        assertFalse(layout.isRefreshing());
        serverBack();
        click(row(list, first));
        row(list, first);
        int all = count(list);
        assertTrue(all > first);
        row(list, 0);
        pullToRefresh(layout);
        assertEquals(first, count(list));
        serverDown();
        assertEquals("加载失败，请点我重试", text(row(list, first), 0));
        serverBack();
        click(row(list, first));
        row(list, first);
        assertEquals(all, count(list));
        serverAnswers("{\"status\":1,\"msg\":\"系统繁忙\"}");
        pullToRefresh(layout);
        assertFalse(layout.isRefreshing());
        serverBack();
    }

    /** An answer that cannot be read stops the spinner and the loading dialog, says so and keeps the rows. */
    protected void checkUnreadableAnswer(RecyclerView list, SwipeRefreshLayout layout) {
        int rows = count(list);
        serverAnswers("<html>error</html>");
        pullToRefresh(layout);
        assertFalse(layout.isRefreshing());
        assertEquals("请求失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(rows, count(list));
    }

    /** Whether an image view comes to show a downloaded picture rather than the loading image. */
    protected boolean showsPicture(View view) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable
                    && shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() != R.drawable.img_loading) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** The user's dot on a map follows the device when it moves. */
    protected void checkDotFollowsDevice(MapView mapView) {
        System.setProperty("police.location", "23.1300,113.2700");
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        } finally {
            System.clearProperty("police.location");
        }
        Object dot = ReflectionHelpers.getField(mapView.getMap(), "myLocationData");
        assertEquals(23.13, (double) ReflectionHelpers.getField(dot, "latitude"), 1e-9);
    }

    /**
     * With nine more open questionnaires (eleven in all), a list of the open ones pages and
     * outlives failures, and a non-zero status stops its spinner.
     */
    protected void checkOpenQuestionnaireFailures(RecyclerView open) {
        for (int id = 4; id <= 12; id++) {
            backend.db.getJSONArray("questionnaires").add(new JSONObject().fluentPut("id", id)
                    .fluentPut("title", "意见征集" + id).fluentPut("timeRange", "2026-12-01至2027-01-15").fluentPut("status", "0"));
        }
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) open.getParent();
        pullToRefresh(refresh);
        assertEquals(10, count(open));
        checkListFailures(open, refresh);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in through the login screen. */
    protected LoginActivity signIn(String user, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, user);
        type(login, R.id.et_psd, password);
        click(login, R.id.login_btn);
        return login;
    }

    protected void signIn() {
        signIn("zhangsan", "abc123");
    }

    /** A tab of the app's start screen, shown by its button in the bottom bar. */
    protected View tab(int button, Class<? extends Fragment> tab) {
        MainActivity main = open(MainActivity.class);
        click(main, button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The Services tab, as the app shows it. */
    protected View servicesTab() {
        return tab(R.id.service_layout, ServiceFragment.class);
    }

    /** Taps the named service on the Services tab and opens the screen it starts. */
    protected <T extends Activity> T openService(String name, Class<T> cls) {
        ViewGroup sections = servicesTab().findViewById(R.id.container);
        for (int i = 0; i < sections.getChildCount(); i++) {
            RecyclerView grid = sections.getChildAt(i).findViewById(R.id.service_grid);
            HomeServiceRecyclerGridViewAdapter adapter = (HomeServiceRecyclerGridViewAdapter) grid.getAdapter();
            for (int position = 0; position < adapter.getItemCount(); position++) {
                if (adapter.getItem(position).getServiceName().equals(name)) {
                    click(grid.findViewHolderForAdapterPosition(position).itemView);
                    return follow(cls);
                }
            }
        }
        throw new AssertionError("no service " + name);
    }
}
