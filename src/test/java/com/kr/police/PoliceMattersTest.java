/*
 * Exercises the signed-in user's report history and custody-visit bookings: list paging and
 * search, a report's detail with its progress, photos, video and recording, rating a finished
 * report or booking, and a booking detail that failed to load. Each test signs in before opening
 * its screen. A detail screen is built from the intent that the tapped list row started, either
 * through openReport or the same steps written inline, so the detail receives the extras the list
 * sends. Two private helpers read a drawable's resource id and the label of a badge by its child
 * index.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.kr.police.activity.CallPoliceHistoryActivity;
import com.kr.police.activity.CallPoliceListInfoActivity;
import com.kr.police.activity.CallPolicePrizeActivity;
import com.kr.police.activity.ImageShow;
import com.kr.police.activity.PrisonAppointListActivity;
import com.kr.police.activity.PrisonAppointmentInfoActivity;
import com.kr.police.activity.PrisonPrizeActivity;
import com.kr.police.activity.VideoPlayerActivity;
import com.kr.police.util.GlobalSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * My 110 reports and my custody visit bookings: lists, details and rating.
 */
public class PoliceMattersTest extends AppTestBase {

    @Test
    public void reportsListSearchAndPage() {
        signIn();
        CallPoliceHistoryActivity history = open(CallPoliceHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.police_recylerview);
        // The first page holds 10 rows, newest first, and row 2 carries three media badges with
        // "视频" (video) second.
        assertEquals(10, count(list));
        assertEquals("报警号：BJ20261115004", text(row(list, 0), R.id.item_police_number));
        ViewGroup types = row(list, 2).findViewById(R.id.item_police_type);
        assertEquals(3, types.getChildCount());
        assertEquals("视频", text(types, 1));

        // Asking for row 10, one past the first page, must load the next page. A count of 12 means
        // the second page added two rows.
        row(list, 10);
        assertEquals(12, count(list));

        // The keyword "诈骗" (fraud) narrows the list to the single matching report.
        type(history, R.id.et_search, "诈骗");
        click(history, R.id.tv_search);
        assertEquals(1, count(list));
        assertEquals("报警号：BJ20261110003", text(row(list, 0), R.id.item_police_number));
    }

    @Test
    public void aReportOpensWithItsProgressFieldsResultAndMedia() {
        signIn();
        CallPoliceListInfoActivity info = openReport("报警号：BJ20261101001").get();
        View screen = info.getWindow().getDecorView();
        // The third progress step of a closed report shows "已办结" (closed) with the finish icon.
        // The feedback, result and recording name come from the report.
        assertEquals("已办结", text(screen, R.id.flow_third_status));
        assertEquals(R.drawable.icon_flow_finish, image(info.findViewById(R.id.flow_third_icon)));
        assertEquals("临园路东段56号", text(screen, R.id.xxdz));
        assertEquals("已调取监控，电动车已追回，请到派出所认领。", text(screen, R.id.tv_fankui));
        assertEquals("成功", text(screen, R.id.banlijieguo));
        assertEquals("voice.wav", text(screen, R.id.tv_record_name));

        RecyclerView photos = info.findViewById(R.id.call_police_recylerview);
        assertEquals(3, count(photos));
        // Tapping the third photo opens the viewer at page 2.
        click(row(photos, 2));
        ImageShow show = follow(ImageShow.class);
        assertEquals(2, ((ViewPager) show.findViewById(R.id.act_image_show_viewpager)).getCurrentItem());

        click(info, R.id.call_video_layout);
        VideoPlayerActivity player = follow(VideoPlayerActivity.class);
        // The video opens as a server URL, BASE_IMG_URL plus "report/scene.mp4", not as a local
        // file path.
        assertEquals(GlobalSet.BASE_IMG_URL + "report/scene.mp4",
                shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        // The remote recording is registered with a 1000 ms duration so Robolectric's player
        // accepts it. The tap must then show the pause icon.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GlobalSet.BASE_IMG_URL + "report/voice.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(info, R.id.iv_play_audio);
        assertEquals(R.drawable.icon_pause, image(info.findViewById(R.id.iv_play_audio)));
    }

    @Test
    public void aFinishedReportIsRatedAndThenShowsItsStars() {
        signIn();
        ActivityController<CallPoliceListInfoActivity> detail = openReport("报警号：BJ20261101001");
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.tv_pingjia).getVisibility());
        click(detail.get(), R.id.tv_pingjia);
        CallPolicePrizeActivity prize = follow(CallPolicePrizeActivity.class);

        // Next without a star must be refused with a toast asking for a rating. Star 4 maps to the
        // label "满意" (satisfied).
        click(prize, R.id.next);
        assertEquals("请选择评价星级", toast());
        click(prize, R.id.star4);
        assertEquals("满意", text(prize.getWindow().getDecorView(), R.id.pingjia_text));
        click(prize, R.id.next);
        assertEquals("评价成功", toast());
        assertTrue(prize.isFinishing());

        // Pausing and resuming reload the detail. It must then show the stars and rating label and
        // hide the rate button.
        detail.pause().resume();
        settle();
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.star_layout).getVisibility());
        assertEquals("满意", text(detail.get().getWindow().getDecorView(), R.id.pingjias));
        assertEquals(View.GONE, detail.get().findViewById(R.id.tv_pingjia).getVisibility());
    }

    @Test
    public void bookingsListWithStateBadgesSearchAndPage() {
        signIn();
        PrisonAppointListActivity bookings = open(PrisonAppointListActivity.class);
        RecyclerView list = bookings.findViewById(R.id.appoint_list_recyclerview);
        assertEquals(10, count(list));
        // Expected status badges of the first five rows, in list order. A repeated state appears
        // on consecutive rows.
        String[] badges = {"已填报", "已受理", "已办结", "已办结", "已退回"};
        for (int i = 0; i < badges.length; i++) {
            assertEquals(badges[i], text(row(list, i), R.id.appoint_status));
        }
        SwipeRefreshLayout pull = bookings.findViewById(R.id.swip_refresh);
        checkListFailures(list, pull);
        checkUnreadableAnswer(list, pull);
        // Normal answers return after the failure checks, and reaching row 10 must add exactly one
        // more booking, making 11.
        serverBack();
        row(list, 10);
        assertEquals(11, count(list));

        // Searching by a full booking number must leave one row.
        type(bookings, R.id.et_search, "YY20261120003");
        click(bookings, R.id.iv);
        assertEquals(1, count(list));
    }

    @Test
    public void aBookingOpensWithItsIdPhotosAndIsRated() {
        signIn();
        PrisonAppointListActivity bookings = open(PrisonAppointListActivity.class);
        click(row((RecyclerView) bookings.findViewById(R.id.appoint_list_recyclerview), 2));
        // The intent the row started is used to build the detail, so the detail gets the row's
        // extras.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        ActivityController<PrisonAppointmentInfoActivity> detail = Robolectric.buildActivity(PrisonAppointmentInfoActivity.class, intent).setup();
        settle();
        View screen = detail.get().getWindow().getDecorView();
        assertEquals("王五", text(screen, R.id.prisoner_name));
        assertEquals("携带换洗衣物", text(screen, R.id.remark));
        assertEquals("idcard_back.png", text(screen, R.id.img_name2));

        click(detail.get(), R.id.img_see2);
        ImageShow show = follow(ImageShow.class);
        // The viewer gets the photo's relative path in "photo", with no base URL in front.
        assertEquals("prison/idcard_back.png", show.getIntent().getStringExtra("photo"));

        click(detail.get(), R.id.tv_pingjia);
        PrisonPrizeActivity prize = follow(PrisonPrizeActivity.class);
        // Star 5 maps to "非常满意" (very satisfied), which the detail shows after it reloads.
        click(prize, R.id.star5);
        click(prize, R.id.next);
        assertEquals("评价成功", toast());
        detail.pause().resume();
        settle();
        assertEquals("非常满意", text(detail.get().getWindow().getDecorView(), R.id.pingjias));
    }

    @Test
    public void aBookingThatCouldNotBeLoadedIgnoresTapsOnItsPhotos() {
        signIn();
        PrisonAppointListActivity bookings = open(PrisonAppointListActivity.class);
        click(row((RecyclerView) bookings.findViewById(R.id.appoint_list_recyclerview), 2));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The server is down before the detail opens, so loading fails with the network toast.
        serverDown();
        PrisonAppointmentInfoActivity detail = open(PrisonAppointmentInfoActivity.class, intent);
        assertEquals("网络连接失败", toast());
        // With no loaded booking, tapping a photo must start no screen at all.
        click(detail, R.id.img_see1);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Opens a report from the history list, as a tap on its row does. */
    private ActivityController<CallPoliceListInfoActivity> openReport(String number) {
        CallPoliceHistoryActivity history = open(CallPoliceHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.police_recylerview);
        // Only rows already on the list are scanned. The first row whose number label matches is
        // tapped, and the scan stops.
        for (int i = 0; i < count(list); i++) {
            if (number.equals(text(row(list, i), R.id.item_police_number))) {
                click(row(list, i));
                break;
            }
        }
        // The detail is built from the intent the tapped row started, set up, and then settled
        // before it is returned.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        ActivityController<CallPoliceListInfoActivity> detail = Robolectric.buildActivity(CallPoliceListInfoActivity.class, intent).setup();
        settle();
        return detail;
    }

    private int image(View view) {
        // Resource id the ImageView's drawable was created from, used to tell icons apart.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private String text(ViewGroup group, int index) {
        // The label of the child at that index, for badge rows built as rows of TextViews.
        return ((android.widget.TextView) group.getChildAt(index)).getText().toString();
    }
}
