/*
 * Drives the online study screens through Robolectric as a user would: registering with a camera
 * photo, choosing a course, watching an article's video against a clock, claiming credits and
 * reading the study records. Several tests begin by calling an earlier test, so the registration
 * and course chosen there carry over into them. Private helpers supply the camera result, run the
 * main looper through play time, read the texts of the latest dialog and wait for a downloaded
 * picture. Fine location is granted before each test, so screens that ask for a position are given
 * one.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr.police.activity.ImageShow;
import com.kr.police.activity.StuduRecordInfoActivity;
import com.kr.police.activity.StudyActivity;
import com.kr.police.activity.StudyChooseLesson1Activity;
import com.kr.police.activity.StudyChooseLesson2Activity;
import com.kr.police.activity.StudyPlayActivity;
import com.kr.police.activity.StudyPreStudyActivity;
import com.kr.police.activity.StudyRegisterActivity;
import com.kr.police.activity.StudyRegisterInfoActivity;
import com.kr.police.activity.StudyVideoActivity;
import com.kr.police.fragment.StudyRecordListFragment;
import com.kr.police.widget.TitleBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The online traffic study: registering as a student, choosing a course, studying its articles,
 * claiming the credits, and the study records.
 */
public class StudyTest extends BusinessTestBase {

    /**
     * Runs before each test; the pre-study page asserts a located address, so the shadow
     * application must already hold this permission.
     */
    @Before
    public void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void anUnregisteredUserRegistersAndTheHubShowsTheRegistration() throws Exception {
        // This account starts with no registration, which is what makes the start button below
        // offer to register.
        signIn("lisi", "lisi2020");
        StudyActivity hub = openService("网上学习", StudyActivity.class);
        // The start button's text is the only sign of registration state the hub gives, so the
        // test reads it before and after registering.
        assertEquals("未注册，立即去注册", text(hub.getWindow().getDecorView(), R.id.btn_start));
        click(hub, R.id.btn_start);
        StudyRegisterActivity form = follow(StudyRegisterActivity.class);
        type(form, R.id.name, "李四");
        type(form, R.id.idcard, "510703198512125678");
        type(form, R.id.mobile, "13987654321");
        type(form, R.id.jiaxiao, "绵阳平安驾校");
        // The photo is written to the path the camera intent names before submitting, so the
        // registration carries a picture that the info screen links to later.
        takePhoto(form);
        click(form, R.id.submit);
        // A finishing form is the sign that the submit was accepted and the screen closed itself.
        assertTrue(form.isFinishing());

        hub = openService("网上学习", StudyActivity.class);
        assertEquals("已注册，开始选择学习课程", text(hub.getWindow().getDecorView(), R.id.btn_start));
        // The registration details open from the title bar's right button, not from the start
        // button, which now leads to the courses.
        click(rightButton(hub));
        StudyRegisterInfoActivity info = follow(StudyRegisterInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        assertEquals("李四", text(screen, R.id.name));
        assertEquals("510703198512125678", text(screen, R.id.idcard));
        assertEquals("13987654321", text(screen, R.id.mobile));
        assertEquals("绵阳平安驾校", text(screen, R.id.jiaxiao));
        click(info, R.id.seepic);
        // The picture screen gets the photo through its "photo" extra, and the test checks that
        // what it names is served as a JPEG.
        String photo = follow(ImageShow.class).getIntent().getStringExtra("photo");
        assertServesJpeg(photo);
    }

    @Test
    public void aCourseIsChosenAndItsArticlesShowTheirReviewStates() throws Exception {
        // Reuses the registration test, so the same registered user is signed in when the hub
        // opens.
        anUnregisteredUserRegistersAndTheHubShowsTheRegistration();
        StudyActivity hub = openService("网上学习", StudyActivity.class);
        click(hub, R.id.btn_start);
        StudyChooseLesson1Activity choose = follow(StudyChooseLesson1Activity.class);
        // Pressing next before a course is picked only shows a tip and does not leave the screen.
        click(choose, R.id.next);
        assertEquals("请选择课程", tip());
        click(choose, R.id.lesson);
        // Row 0 of the picker is the course whose title the next assertion expects.
        chooseInDialog(0);
        assertEquals("道路交通安全法律法规", text(choose.getWindow().getDecorView(), R.id.lesson));
        click(choose, R.id.next);
        StudyChooseLesson2Activity articles = follow(StudyChooseLesson2Activity.class);
        RecyclerView list = articles.findViewById(R.id.recylerview);
        assertEquals(2, count(list));
        assertEquals("道路通行规定", text(row(list, 0), R.id.lname));
        assertEquals("【未完成】", text(row(list, 0), R.id.status));
        assertEquals("【未完成】", text(row(list, 1), R.id.status));
    }

    @Test
    public void anArticleIsStudiedForItsTimeAndThenAwaitsReview() throws Exception {
        aCourseIsChosenAndItsArticlesShowTheirReviewStates();
        // The articles screen is opened directly, with the course chosen in the previous test.
        StudyChooseLesson2Activity articles = open(StudyChooseLesson2Activity.class);
        click(row((RecyclerView) articles.findViewById(R.id.recylerview), 0));
        StudyPreStudyActivity pre = follow(StudyPreStudyActivity.class);
        // The address shown is the default of the "police.location.address" property, which the
        // location client reports when the app asks for an address.
        assertEquals("广东省广州市越秀区", text(pre.getWindow().getDecorView(), R.id.address));
        takePhoto(pre);
        click(pre, R.id.start);
        // Start only records an intent; the video screen is built from that intent, because
        // Robolectric does not launch started activities itself.
        ActivityController<StudyVideoActivity> video = Robolectric.buildActivity(StudyVideoActivity.class, next()).setup();
        View screen = video.get().getWindow().getDecorView();
        assertEquals("总时长：20分00秒", text(screen, R.id.total));
        assertEquals("剩余时间：20分00秒", text(screen, R.id.shengyushijian));

        // Five minutes in the player; finishing then asks first.
        watch(video, 5);
        // 20 minutes total minus the 5 watched leaves 15:00.
        assertEquals("剩余时间：15分00秒", text(screen, R.id.shengyushijian));
        click(video.get(), R.id.finish_btn);
        // Finishing early asks for confirmation, and cancelling keeps the session running.
        assertTrue(dialogTexts().contains("课程学习时间还没有到，如果结束，本次学习作废！"));
        tapInDialog("取消");

        // The rest, with the screen turned off and on in between: the player counts on after it.
        watch(video, 10, 5);
        // 5 + 10 + 5 minutes covers the full 20, so the countdown reaches 00:00 even with a pause
        // and resume in the player.
        assertEquals("剩余时间：00分00秒", text(screen, R.id.shengyushijian));
        click(video.get(), R.id.finish_btn);
        assertEquals("提交成功", tip());

        articles = open(StudyChooseLesson2Activity.class);
        // The submitted article moves from unfinished to pending review.
        assertEquals("【待审核】", text(row((RecyclerView) articles.findViewById(R.id.recylerview), 0), R.id.status));
    }

    @Test
    public void creditsAreRefusedUntilEveryArticleIsApproved() throws Exception {
        aCourseIsChosenAndItsArticlesShowTheirReviewStates();
        StudyChooseLesson2Activity articles = open(StudyChooseLesson2Activity.class);
        // Claiming credits while articles are unfinished is refused with a tip.
        click(articles, R.id.finish);
        assertEquals("该课程还未完成，请继续学习", tip());

        // Signing in with the default account switches to a user whose articles, as the assertions
        // show, are both already approved.
        signIn();
        StudyActivity hub = openService("网上学习", StudyActivity.class);
        click(hub, R.id.btn_start);
        // For this account the start button goes straight to the articles list, skipping the
        // course picker.
        articles = follow(StudyChooseLesson2Activity.class);
        RecyclerView list = articles.findViewById(R.id.recylerview);
        assertEquals("【审核通过】", text(row(list, 0), R.id.status));
        assertEquals("【审核通过】", text(row(list, 1), R.id.status));
        click(articles, R.id.finish);
        assertEquals("提交成功", tip());
        // After claiming, the hub's credit list holds two rows.
        assertEquals(2, credits(openService("网上学习", StudyActivity.class)).getAdapter().getItemCount());
    }

    @Test
    public void theRecordsShowTheirStatesAndCreditsAndOpenWithTheirPhoto() throws Exception {
        signIn();
        StudyActivity hub = openService("网上学习", StudyActivity.class);
        RecyclerView credits = credits(hub);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.jifenview).getVisibility());
        assertEquals("【3学分】", text(row(credits, 0), R.id.status));
        assertEquals("文明驾驶与事故处理", text(row(credits, 0), R.id.lname));
        RecyclerView records = hub.findViewById(R.id.recylerview1);
        assertEquals(3, count(records));
        // The expected time is formatted by at(), so it follows the JVM's default time zone, as
        // the app does.
        assertEquals("学习时间：" + at(1796263200000L), text(row(records, 0), R.id.lname));
        assertEquals("【审核通过】", text(row(records, 0), R.id.status));
        assertEquals("【审核未通过】", text(row(records, 1), R.id.status));

        click(row(records, 1));
        StuduRecordInfoActivity record = follow(StuduRecordInfoActivity.class);
        View screen = record.getWindow().getDecorView();
        assertEquals("XX20261202001", text(screen, R.id.xuexibianhao));
        assertEquals("审核未通过", text(screen, R.id.xuexizhuangtai));
        assertEquals(at(1796176800000L), text(screen, R.id.kaishishijian));
        assertEquals(at(1796177760000L), text(screen, R.id.jieshushijian));
        assertEquals("四川省绵阳市涪城区", text(screen, R.id.xuexidizhi));
        assertEquals("交通信号与标志标线", text(screen, R.id.xuexineirong));
        // 40 is the width of the downloaded record photo, which shows it replaced the loading
        // placeholder.
        assertEquals(40, shownPictureWidth((ImageView) record.findViewById(R.id.photo)));

        // As a pager's first page, shown before its view is made, the records load with the view.
        StudyRecordListFragment first = StudyRecordListFragment.newInstance();
        // The fragment is handed over before its view exists, so this checks that it loads its
        // records once the view is created.
        hub.viewPager.setAdapter(hub.new MyPagerAdapter(hub.getSupportFragmentManager(), new String[]{"学习记录"},
                Collections.<Fragment>singletonList(first)));
        settle();
        // After settling, the first page holds the same three records as the hub.
        assertEquals(3, count((RecyclerView) first.getView().findViewById(R.id.recylerview1)));
    }

    @Test
    public void aRefusedCourseListLeavesThePickerAndTheArticlesEmpty() {
        signIn();
        // A status of 1 is a refusal, here an expired login, so neither list gets any entries.
        serverAnswers("{\"status\":1,\"msg\":\"登录已过期\"}");
        StudyChooseLesson1Activity choose = open(StudyChooseLesson1Activity.class);
        click(choose, R.id.lesson);
        // The course picker still opens, but its list has no rows.
        assertEquals(0, views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0).getCount());
        StudyChooseLesson2Activity articles = open(StudyChooseLesson2Activity.class);
        assertEquals(0, count((RecyclerView) articles.findViewById(R.id.recylerview)));
    }

    @Test
    public void aRecordAnsweredWithoutDataLeavesItsScreenUnfilled() {
        signIn();
        // A status of 0 with no data must leave the fields as they are.
        serverAnswers("{\"status\":0}");
        StuduRecordInfoActivity record = open(StuduRecordInfoActivity.class,
                new Intent(app(), StuduRecordInfoActivity.class).putExtra("id", 1));
        // The loading dialog is closed even though nothing was filled in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(record.getWindow().getDecorView(), R.id.xuexibianhao));
    }

    /** The credits list of the hub's records tab. */
    private RecyclerView credits(StudyActivity hub) {
        ((TabLayout) hub.findViewById(R.id.news_tablayout)).getTabAt(1).select();
        // Selecting the tab posts work, and the extra 100 ms of looper time lets delayed posts
        // fill the credit list before it is read.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return hub.findViewById(R.id.recylerview2);
    }

    /** Plays the video, watching for the given minutes with the screen turned off between them, and comes back. */
    private void watch(ActivityController<StudyVideoActivity> video, int... minutes) {
        // Play records an intent for the player, which is taken with next() and built by hand.
        click(video.get(), R.id.play_btn);
        Intent play = next();
        // Registers the video path with a 60 000 ms duration and no preparation delay, so the
        // shadow media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The video screen is paused as it would be when the player covers it.
        video.pause();
        ActivityController<StudyPlayActivity> player = Robolectric.buildActivity(StudyPlayActivity.class, play).setup();
        // With minutes {10, 5}, it idles 10 minutes, then pauses and resumes the player, then
        // idles 5 more.
        for (int i = 0; i < minutes.length; i++) {
            if (i > 0) {
                player.pause().resume();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes[i]));
        }
        // Back from the player is followed by pausing it and resuming the video in the order
        // Android uses, so the video screen counts the watched time on resume.
        player.get().onBackPressed();
        player.pause();
        video.resume();
        // The player is stopped and destroyed only after the video screen has resumed.
        player.stop().destroy();
    }

    /** The title bar's right button. */
    private View rightButton(Activity screen) {
        TitleBarView titleBar = screen.findViewById(R.id.titlebar);
        // The right button is taken as the title bar's last child.
        return titleBar.getChildAt(titleBar.getChildCount() - 1);
    }

    /** A time as the app shows it. */
    private static String at(long millis) {
        // Same pattern and locale as the screens use, so the assertions compare exact strings.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    private Intent next() {
        // Each call takes the oldest started intent and removes it from the queue, so calls must
        // follow the clicks in order.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The camera takes the picture the screen asks for. */
    private void takePhoto(Activity screen) throws Exception {
        click(screen, R.id.take_photo);
        // Takes the capture intent the screen started and fails the test if there is none.
        Intent request = asked(screen, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a green picture to the file the intent names, as a camera would.
        picture(new File(output.getPath()), Color.GREEN);
        // The result carries no data, so the screen must read the file it named itself.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        settle();
    }

    /** The texts of the dialog shown last. */
    private List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The word of the tip shown last. */
    private String tip() {
        List<String> texts = dialogTexts();
        // The tip is the last text in the latest dialog; a dialog with no text views would throw
        // here.
        return texts.get(texts.size() - 1);
    }

    /** The width of the picture an image view shows once it has been downloaded. */
    private int shownPictureWidth(ImageView view) throws InterruptedException {
        // Up to 200 rounds of 50 ms of looper time plus 25 ms of real sleep; -1 means the picture
        // never arrived.
        for (int i = 0; i < 200; i++) {
            // Picasso hands its pictures over in batches, after a short wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable
                    && shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() != R.drawable.img_loading) {
                return ((BitmapDrawable) drawable).getBitmap().getWidth();
            }
            // Real sleep gives the background download thread time to finish, since idling the
            // looper alone does not advance it.
            Thread.sleep(25);
        }
        return -1;
    }
}
