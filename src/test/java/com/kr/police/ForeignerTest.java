/*
 * Tests the foreigner visa screens and the two traffic maps against the test backend through
 * Robolectric. The application test fills the visa form with text, spinner picks and date dialogs,
 * and checks the new row after a pull-to-refresh. It then checks that a failed or list-less
 * refresh keeps the rows, and reads the detail screen and its print-out, both fetched over HTTP
 * and shown in the in-app preview. The map tests share checkMap, which walks the drawer rows,
 * markers, bubble and photo. The private idle, select and pickDate helpers advance the main looper
 * after each input, so each step sees the last one's effects.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.baidu.mapapi.map.MapView;
import com.kr.police.activity.ForeignerApplyActivity;
import com.kr.police.activity.ForeignerApplyInfoActivity;
import com.kr.police.activity.ForeignerApplyListActivity;
import com.kr.police.activity.ForeignerIndexActivity;
import com.kr.police.activity.ImageShow;
import com.kr.police.activity.PdfActivity;
import com.kr.police.activity.QianzhengContentActivity;
import com.kr.police.activity.QianzhengIndexActivity;
import com.kr.police.activity.TrafficGuideMapActivity;
import com.kr.police.activity.TrafficRealTimeMapActivity;
import com.kr.police.util.GlobalSet;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import okhttp3.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The foreigner visa services (applications, their print-out, the visa guides) and the two
 * traffic maps.
 */
public class ForeignerTest extends AppTestBase {

    /**
     * The list starts with one existing row, a residence permit from the backend's data.
     */
    @Test
    public void aVisaApplicationIsListedAndOpensWithItsAppointmentAndPrintOut() throws Exception {
        signIn();
        ForeignerIndexActivity index = openService("外国人签证", ForeignerIndexActivity.class);
        click(index, R.id.liebiao);
        ForeignerApplyListActivity list = follow(ForeignerApplyListActivity.class);
        RecyclerView rows = list.findViewById(R.id.fragment_recyclerview);
        assertEquals(1, count(rows));
        assertEquals("居留证件（Residence permit)", text(row(rows, 0), R.id.type));

        // The form is opened from the index, and the list screen stays alive so its rows can be
        // refreshed after the submit.
        click(index, R.id.tv_qianzheng);
        ForeignerApplyActivity form = follow(ForeignerApplyActivity.class);
        type(form, R.id.surname, "MILLER");
        type(form, R.id.givenname, "ANNA");
        // Spinner positions decide the texts asserted on the detail screen: sex 1, curVisaType 0,
        // applyType 0, chooseVisaType 1 and yuyuedidian 1, the last also filling in the office
        // address.
        select(form, R.id.sex, 1);
        // DatePickerDialog months are zero-based, so 1990, 4, 2 shows as 1990-05-02 and 2031, 0,
        // 15 as 2031-01-15 on the detail screen.
        pickDate(form, R.id.date1, 1990, 4, 2);
        type(form, R.id.birthplace, "Berlin");
        type(form, R.id.nation, "德国 Germany");
        type(form, R.id.chinaaddr, "越秀区东风中路300号");
        type(form, R.id.tel, "13700137000");
        type(form, R.id.passportNo, "C01X00T47");
        pickDate(form, R.id.date2, 2031, 0, 15);
        select(form, R.id.curVisaType, 0);
        type(form, R.id.visaNo, "V55554444");
        pickDate(form, R.id.date3, 2027, 1, 28);
        select(form, R.id.applyType, 0);
        select(form, R.id.chooseVisaType, 1);
        select(form, R.id.yuyuedidian, 1);
        // The appointment is set a week from today so it lies in the future whenever the test
        // runs. The same Calendar is formatted again for the detail assertion.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 7);
        pickDate(form, R.id.date4, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(form, R.id.submit);
        assertEquals("提交成功", toast());
        assertTrue(form.isFinishing());

        SwipeRefreshLayout pull = list.findViewById(R.id.swip_refresh);
        pullToRefresh(pull);
        // After the refresh the new application is row 0, dated today, ahead of the earlier
        // permit.
        assertEquals(2, count(rows));
        assertEquals("签证(Visa)", text(row(rows, 0), R.id.type));
        assertTrue(text(row(rows, 0), R.id.time).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        // A pull that fails, or that is answered without a list, stops its spinner and keeps the rows.
        serverDown();
        pullToRefresh(pull);
        assertFalse(pull.isRefreshing());
        serverAnswers("{\"status\":0}");
        pullToRefresh(pull);
        assertFalse(pull.isRefreshing());
        assertEquals(2, count(rows));
        // Restores the normal backend answers for the rest of the test.
        serverBack();

        click(row(rows, 0));
        ForeignerApplyInfoActivity info = follow(ForeignerApplyInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        // The order code is made by the backend with a "CRJ" prefix, and the print-out page below
        // must contain it.
        assertTrue(text(screen, R.id.ordercode).startsWith("CRJ"));
        assertEquals("MILLER", text(screen, R.id.surname));
        assertEquals("女", text(screen, R.id.sex));
        assertEquals("1990-05-02", text(screen, R.id.date1));
        assertEquals("2031-01-15", text(screen, R.id.date2));
        assertEquals("签证 Visa", text(screen, R.id.curVisaType));
        assertEquals("申请签证填写For visa only", text(screen, R.id.applyType));
        assertEquals("旅游Tourist", text(screen, R.id.chooseVisaType));
        assertEquals("天河分局出入境窗口", text(screen, R.id.yuyuedidian));
        assertEquals("天河区体育东路116号", text(screen, R.id.banlidizhi));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(screen, R.id.date4));
        assertEquals("1", text(screen, R.id.yiyuerenshu));

        // The print-out opens in a viewer app, and in the app's own preview.
        click(info, R.id.pdf);
        // The viewer intent's data URL is fetched with the app's own OkHttp client. The page must
        // hold the order code and the chosen fields.
        Intent viewer = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        String page = get(viewer.getDataString());
        assertTrue(page.contains(text(screen, R.id.ordercode)));
        assertTrue(page.contains("ANNA") && page.contains("旅游Tourist") && page.contains("天河分局出入境窗口"));
        // The preview is opened directly with the detail screen's "id" extra and must load the
        // very URL given to the viewer.
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class)
                .putExtra("id", info.getIntent().getStringExtra("id"));
        PdfActivity pdf = open(PdfActivity.class, preview);
        assertEquals(viewer.getDataString(), shadowOf((WebView) pdf.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Only the surname is filled, so submit stops at the given-name check, shown as a toast, and
     * the form stays open.
     */
    @Test
    public void anIncompleteApplicationIsRefusedWithWhatIsMissing() {
        signIn();
        ForeignerApplyActivity form = open(ForeignerApplyActivity.class);
        type(form, R.id.surname, "MILLER");
        click(form, R.id.submit);
        assertEquals("请填写名 Given name", toast());
        assertFalse(form.isFinishing());
    }

    /**
     * Each of the three guide entries opens a page whose WebView loads foreigner_N.html from the
     * assets, with N the entry index plus one. The asset is then read whole, since the "\\A"
     * delimiter makes next() return all input, and its title is compared.
     */
    @Test
    public void theVisaGuidesOpenEachPage() throws Exception {
        signIn();
        ForeignerIndexActivity index = openService("外国人签证", ForeignerIndexActivity.class);
        click(index, R.id.tv_yewu);
        QianzhengIndexActivity guides = follow(QianzhengIndexActivity.class);
        int[] entries = {R.id.layout1, R.id.layout2, R.id.layout3};
        String[] titles = {"签证 Visa", "停留证件 Stay permit", "居留证件 Residence permit"};
        for (int i = 0; i < 3; i++) {
            click(guides, entries[i]);
            QianzhengContentActivity page = follow(QianzhengContentActivity.class);
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals("file:///android_asset/foreigner_" + (i + 1) + ".html", url);
            try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>" + titles[i] + "</title>"));
            }
        }
    }

    /**
     * Two points are expected on the guidance map and three on the real-time map. clickedIcon is
     * the resource a marker switches to when tapped.
     */
    @Test
    public void theTrafficGuidanceMapShowsItsPointsAndTheirPhotos() {
        Activity map = openService("交通诱导", TrafficGuideMapActivity.class);
        checkMap(map, R.drawable.icon_guide_click, "解放北路交通诱导屏", "traffic/guide1.png", 2);
    }

    @Test
    public void theRealTimeTrafficMapShowsItsPointsAndTheirPhotos() {
        Activity map = openService("实时路况", TrafficRealTimeMapActivity.class);
        checkMap(map, R.drawable.icon_traffic_click, "环市东路与广州大道路口", "traffic/live1.png", 3);
    }

    /**
     * The points as markers and in the drawer; the first point's marker shows its bubble with the
     * photo, the photo opens full screen, and "locate me" turns the map from the point to the user.
     */
    private void checkMap(Activity map, int clickedIcon, String firstName, String firstPhoto, int points) {
        // The MapView holds one child per point, so before a bubble appears its child count equals
        // the point count, and the drawer lists the same points.
        MapView mapView = map.findViewById(R.id.mapview);
        assertEquals(points, mapView.getChildCount());
        RecyclerView drawer = map.findViewById(R.id.recyclerview);
        assertEquals(points, count(drawer));
        assertEquals(firstName, text(row(drawer, 0), R.id.tv_item_text));

        // Tapping the first drawer row moves the map so that point's marker lies within the map's
        // bounds. idle lets the move and layout run.
        click(row(drawer, 0));
        idle();
        View marker = mapView.getChildAt(0);
        assertTrue(marker.getTop() > 0 && marker.getBottom() < mapView.getHeight());
        click(map, R.id.dingwei);
        idle();
        // The point lies 1 km and more north of the user: at street zoom it leaves the screen.
        assertTrue(mapView.getChildAt(0).getBottom() < 0);

        // Tapping the marker swaps its icon and adds the bubble as the child after the markers, at
        // index points.
        click(mapView.getChildAt(0));
        idle();
        assertEquals(clickedIcon, shadowOf(((ImageView) mapView.getChildAt(0)).getDrawable()).getCreatedFromResId());
        View bubble = mapView.getChildAt(points);
        assertEquals(firstName, text(bubble, R.id.qipao_text));
        ImageView photo = bubble.findViewById(R.id.qipao_img);
        // The bubble photo arrives asynchronously, so the loop alternates looper idling with real
        // 10 ms sleeps until a drawable appears or 10 seconds pass. An interrupt is rethrown
        // unchecked.
        long end = System.currentTimeMillis() + 10000;
        while (photo.getDrawable() == null && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull("the photo did not arrive", photo.getDrawable());

        // The full-screen viewer gets the photo's full URL: the image base URL followed by the
        // point's relative path.
        click(photo);
        ImageShow show = follow(ImageShow.class);
        assertEquals(GlobalSet.BASE_IMG_URL + firstPhoto, show.getIntent().getStringExtra("photo"));

        checkDotFollowsDevice(mapView);
    }

    @Test
    public void trafficMapsAnsweredWithoutPointsShowNone() {
        // The answer has status 0 and null data. Each map must then add no markers and leave no
        // loading dialog showing, so the latest dialog is checked after each open.
        serverAnswers("{\"status\":0,\"data\":null}");
        for (Class<? extends Activity> cls : Arrays.asList(TrafficGuideMapActivity.class, TrafficRealTimeMapActivity.class)) {
            Activity map = open(cls);
            assertEquals(0, ((MapView) map.findViewById(R.id.mapview)).getChildCount());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Advances the main looper's clock by 100 ms and runs the tasks due in that window, so posted
     * or delayed work such as map moves takes effect.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The idle after setSelection lets any posted selection callback reach the form before the
     * next input.
     */
    private void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        idle();
    }

    /**
     * Opens the field's date dialog by tapping it, sets the date on the latest dialog, and
     * confirms with its positive button so the form's listener receives the date.
     */
    private void pickDate(Activity activity, int id, int year, int month, int dayOfMonth) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, dayOfMonth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A blocking GET through the OkHttp client that OkHttpUtils holds, with the body decoded as
     * UTF-8.
     */
    private static String get(String url) throws Exception {
        return new String(OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute().body().bytes(), StandardCharsets.UTF_8);
    }
}
