/*
 * Drives the online report flow through its screens: the notice, step one with its date and region
 * pickers, photos, a recorded video and a voice clip, step two with the reporter's details, the
 * finish screen, and the report in the history list and detail. The step-one test leaves the
 * step-one activity, the chosen year and the attached media paths in fields. The step-two test
 * runs it first on the same instance and then reads those fields, so they carry state from one
 * test to the other. Other tests cover the microphone permission and clip playback, a report
 * detail whose recording and reloads fail, and the signed-out notice. Helpers write the files that
 * the camera and microphone would produce, at the paths the screens give them.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.kr.police.activity.CallPoliceActivity;
import com.kr.police.activity.CallPoliceFinishActivity;
import com.kr.police.activity.CallPoliceHistoryActivity;
import com.kr.police.activity.CallPoliceListInfoActivity;
import com.kr.police.activity.CallPoliceStepOneActivity;
import com.kr.police.activity.CallPoliceStepTwoActivity;
import com.kr.police.activity.ImageShow;
import com.kr.police.activity.LoginActivity;
import com.kr.police.activity.VideoPlayerActivity;
import com.kr.police.util.GlobalSet;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Filing an online 110 report: notice, step 1 with its pickers and media, step 2, the report
 * number, and the report among my 110 reports.
 */
public class OnlineReportTest extends BusinessTestBase {
    /**
     * Set by the step-one tests and read by recordVideo and recordVoice, so it must be assigned
     * before either helper is called.
     */
    private CallPoliceStepOneActivity stepOne;
    /**
     * The year after the current one, as a string. The step-one test sets it and the step-two test
     * expects the report's date in the list detail to start with it.
     */
    private String year;
    /**
     * Paths of every attached photo, clip and voice file. Step two expects exactly six (four
     * photos, one video, one voice) and checks that each file no longer exists after sending.
     * JUnit 4 builds a new instance for each test method, so the list starts empty in each test.
     */
    private final List<String> media = new ArrayList<>();

    /**
     * Returns the resource id that the ImageView's drawable was created from, read through
     * Robolectric's drawable shadow. The tests use it to tell the play icon from the pause icon.
     */
    private int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private void touch(View view, int action) {
        // Builds a single-pointer event at (10, 10), using the current uptime as both the down
        // time and the event time, and dispatches it through the view's normal touch handling, so
        // press-and-hold listeners react as they would to a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** Records a clip: the recorder asks the camera, which writes the clip it was asked for. */
    private void recordVideo() throws Exception {
        // The camera button is expected to start the recorder for a result. Capturing that request
        // keeps its intent, so the result can later be delivered to step one under the same
        // request.
        click(stepOne, R.id.callpolice_camera);
        ShadowActivity.IntentForResult recording = shadowOf(stepOne).getNextStartedActivityForResult();
        assertEquals(MediaRecorderActivity.class.getName(), recording.intent.getComponent().getClassName());
        // The recorder is built from that exact intent and set up (created, started, resumed).
        // asked then returns the video-capture intent the recorder sent.
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, recording.intent).setup().get();
        Intent camera = asked(recorder, MediaStore.ACTION_VIDEO_CAPTURE);
        // The capture intent's EXTRA_OUTPUT uri names the file the recorder reads back, so the
        // clip is written to that path.
        File clip = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // Robolectric's metadata retriever only returns frames registered for a data source, so a
        // 48×48 bitmap is registered for the clip's path before the recorder reads it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 1000000L,
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // Answering the camera with RESULT_OK must make the recorder finish. Its own result code
        // and intent are then read from its shadow and handed to step one unchanged.
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(recorder.isFinishing());
        shadowOf(stepOne).receiveResult(recording.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        settle();
    }

    /**
     * Holds the record button for a while and lets go with the given action (a release, or a press
     * the system takes away): the microphone's clip goes into the file being recorded.
     */
    private File recordVoice(int letGo) throws Exception {
        View button = stepOne.findViewById(R.id.call_record_audio);
        // The press starts the hold. The main looper then runs 1.2 s of fake time, so work posted
        // with a delay by the press runs and the recording popup appears.
        touch(button, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        PopupWindow recording = shadowOf(app()).getLatestPopupWindow();
        assertTrue(recording.isShowing());
        // letGo is either ACTION_UP or ACTION_CANCEL. Either one must hide the popup.
        touch(button, letGo);
        assertFalse(recording.isShowing());
        // The screen's name label gives the file name. The file is made in the app's external
        // Music directory with a fixed twelve-byte header, and the file is returned so callers can
        // register playback data for it or delete it.
        String name = text(stepOne.getWindow().getDecorView(), R.id.tv_record_name);
        File voice = new File(app().getExternalFilesDir(Environment.DIRECTORY_MUSIC), name);
        Files.write(voice.toPath(), new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E'});
        return voice;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void stepOneTakesTheCaseWithItsPickersPhotosVideoAndVoice() throws Exception {
        // Signing in comes first, because signed out the notice sends the user to sign-in instead
        // (see the last test).
        signIn();
        CallPoliceActivity notice = openService("网上110报警", CallPoliceActivity.class);
        // The notice must say that online reports accept only non-emergency cases. Agreeing must
        // then lead to step one.
        assertTrue(text(notice.getWindow().getDecorView(), R.id.content).contains("网上报警仅受理非紧急警情"));
        click(notice, R.id.agree);
        stepOne = follow(CallPoliceStepOneActivity.class);
        View screen = stepOne.getWindow().getDecorView();

        click(stepOne, R.id.callpolice_timepicker);
        List<NumberPicker> wheels = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        // If the clock reads year N, wheel 0 gets N+1, month 2 and day 3, so the label must begin
        // "N+1/02/03 " with the time after it.
        year = String.valueOf(Integer.parseInt(new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date())) + 1);
        wheels.get(0).setValue(Integer.parseInt(year));
        wheels.get(1).setValue(2);
        wheels.get(2).setValue(3);
        tapInDialog("确定");
        assertTrue(text(screen, R.id.callpolice_timepicker).startsWith(year + "/02/03 "));

        click(stepOne, R.id.tv_afcs);
        // The dialog's three ListViews are taken in layout order. The choices 1, 1 and 0 give a
        // label that joins the three chosen names with no separator.
        List<ListView> levels = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        choose(levels.get(0), 1);
        choose(levels.get(1), 1);
        choose(levels.get(2), 0);
        tapInDialog("确定");
        assertEquals("四川省绵阳市涪城区", text(screen, R.id.tv_afcs));
        type(stepOne, R.id.etXxdz, "临园路东段56号");
        type(stepOne, R.id.et_ajnr, "小区楼下电动车被盗。");
        type(stepOne, R.id.et_badz, "临园路东段56号");
        // Next is tapped while the second region is still unset, so the form is refused with the
        // "please complete the information" toast and step one stays open.
        click(stepOne, R.id.btn_stepone_next);
        assertEquals("请完善信息", toast());
        click(stepOne, R.id.tv_bacs);
        // This picker is confirmed without choosing anything, so its label shows the dialog's
        // initial selection.
        tapInDialog("确定");
        assertEquals("北京市北京市东城区", text(screen, R.id.tv_bacs));

        // One camera photo plus four offered from the gallery leave four rows, and a further tap
        // is refused with the four-photo limit toast.
        takePicture(stepOne, R.id.callpolice_takepicture);
        pickFromGallery(stepOne, R.id.callpolice_takepicture, Color.RED, Color.BLUE, Color.YELLOW, Color.CYAN);
        RecyclerView photos = stepOne.findViewById(R.id.call_police_recylerview);
        assertEquals(4, count(photos));
        click(stepOne, R.id.callpolice_takepicture);
        assertEquals("最多只能选择4张照片", toast());
        // Tapping the third row opens the viewer at page 2. The viewer's "timages" extra lists the
        // local photo paths, which are kept for the deletion check after sending.
        click(row(photos, 2));
        ImageShow show = follow(ImageShow.class);
        assertEquals(2, ((ViewPager) show.findViewById(R.id.act_image_show_viewpager)).getCurrentItem());
        media.addAll((List<String>) show.getIntent().getSerializableExtra("timages"));

        recordVideo();
        assertEquals(View.VISIBLE, stepOne.findViewById(R.id.call_video_layout).getVisibility());
        click(stepOne, R.id.call_video);
        VideoPlayerActivity player = follow(VideoPlayerActivity.class);
        // The player gets the local clip path in "path"; that file must exist, and the VideoView
        // shadow must have been given the same path.
        String clip = player.getIntent().getStringExtra("path");
        assertTrue(new File(clip).isFile());
        media.add(clip);
        assertEquals(clip, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());

        File voice = recordVoice(MotionEvent.ACTION_UP);
        media.add(voice.getPath());
        assertEquals(View.VISIBLE, stepOne.findViewById(R.id.layout_audio).getVisibility());
        // Robolectric's media player accepts only data sources registered this way. The values are
        // a duration of 1000 ms and no preparation delay, so the tap can start playback and switch
        // the icon to pause.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(stepOne, R.id.iv_play_audio);
        assertEquals(R.drawable.icon_pause, image(stepOne.findViewById(R.id.iv_play_audio)));
    }

    @Test
    public void stepTwoSendsTheReportWithItsMediaAndItIsThenAmongMyReports() throws Exception {
        // Runs the whole step-one test on this instance, so stepOne, year and media hold its
        // results.
        stepOneTakesTheCaseWithItsPickersPhotosVideoAndVoice();
        // The second region is set now, so Next proceeds to step two.
        click(stepOne, R.id.btn_stepone_next);
        CallPoliceStepTwoActivity stepTwo = follow(CallPoliceStepTwoActivity.class);
        View screen = stepTwo.getWindow().getDecorView();
        // Step two must arrive with name, ID number and phone already filled in. Only gender and
        // the other contact are entered here.
        assertEquals("张三", text(screen, R.id.xingming));
        assertEquals("510703199001011234", text(screen, R.id.idcard));
        assertEquals("13812345678", text(screen, R.id.phone));
        click(stepTwo, R.id.xingbie);
        // Entry 0 of the gender dialog must put "男" in the label.
        chooseInDialog(0);
        assertEquals("男", text(screen, R.id.xingbie));
        type(stepTwo, R.id.othercontact, "微信 zhangsan");
        click(stepTwo, R.id.next);
        CallPoliceFinishActivity finish = follow(CallPoliceFinishActivity.class);
        // The expected report number is "BJ", then today's date as yyyyMMdd, then "001". The
        // finish screen must show it, and the same number later heads row 0 of the history list.
        String number = "BJ" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + "001";
        assertEquals(number, text(finish.getWindow().getDecorView(), R.id.tvnumber));
        // Four photos, the video and the voice make six paths, and sending must have removed every
        // one of them.
        assertEquals(6, media.size());
        for (String file : media) {
            assertFalse(file, new File(file).exists());
        }
        backHome(finish, R.id.gohome);

        CallPoliceHistoryActivity history = open(CallPoliceHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.police_recylerview);
        assertEquals("报警号：" + number, text(row(list, 0), R.id.item_police_number));
        // Row 0 carries three media-type badges, and the third must read "音频" (audio).
        ViewGroup types = row(list, 0).findViewById(R.id.item_police_type);
        assertEquals(3, types.getChildCount());
        assertEquals("音频", ((TextView) types.getChildAt(2)).getText().toString());
        SwipeRefreshLayout layout = history.findViewById(R.id.swip_refresh);
        // The list goes through the shared failure and unreadable-answer checks, and serverBack
        // comes before the row is read and tapped again.
        checkListFailures(list, layout);
        checkUnreadableAnswer(list, layout);
        serverBack();
        row(list, 0);
        click(row(list, 0));
        CallPoliceListInfoActivity info = follow(CallPoliceListInfoActivity.class);
        View detail = info.getWindow().getDecorView();
        // The detail must repeat what step one entered: both regions, the date with the chosen
        // year, the case text and four photos. The recording name must contain "_luyin_".
        assertEquals("四川省绵阳市涪城区", text(detail, R.id.afcs));
        assertEquals("北京市北京市东城区", text(detail, R.id.bacs));
        assertTrue(text(detail, R.id.ajsj).startsWith(year + "/02/03 "));
        assertEquals("小区楼下电动车被盗。", text(detail, R.id.tv_anjianneirong));
        assertEquals(4, count((RecyclerView) info.findViewById(R.id.call_police_recylerview)));
        assertTrue(text(detail, R.id.tv_record_name).contains("_luyin_"));
        click(info, R.id.call_video_layout);
        String video = follow(VideoPlayerActivity.class).getIntent().getStringExtra("path");
        // In the detail, the video path is a server URL under BASE_IMG_URL ending in ".mp4", not
        // the local file recorded in step one.
        assertTrue(video, video.startsWith(GlobalSet.BASE_IMG_URL) && video.endsWith(".mp4"));
    }

    /**
     * Step 1 once the microphone is allowed in the settings it sends the user to; a press the
     * system takes away ends its recording; a new clip plays instead of the paused one; a clip
     * whose file is gone is not played.
     */
    @Test
    public void stepOneRecordsAndPlaysTheRightClip() throws Exception {
        // Denying RECORD_AUDIO before the screen is built makes its setup ask for permissions. The
        // request is captured from the shadow.
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<CallPoliceStepOneActivity> screen = Robolectric.buildActivity(CallPoliceStepOneActivity.class).setup();
        stepOne = screen.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(stepOne).getLastRequestedPermission();
        // Each requested permission is answered: RECORD_AUDIO is denied and every other one is
        // granted, e.g. [X, RECORD_AUDIO] gets [GRANTED, DENIED].
        int[] answers = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = Manifest.permission.RECORD_AUDIO.equals(asked.requestedPermissions[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        stepOne.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // Tapping "设置" (settings) in the resulting dialog must open the app-details settings
        // screen.
        tapInDialog("设置");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // After granting, the screen goes through pause, stop, restart, start and resume, as on
        // returning from settings, and then records.
        screen.pause().stop().restart().start().resume();

        // A press the system cancels must also hide the recording popup. The clip is not used
        // further.
        recordVoice(MotionEvent.ACTION_CANCEL);

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer shadow is collected as it is created, so the last entry is the newest
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File first = recordVoice(MotionEvent.ACTION_UP);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(stepOne, R.id.iv_play_audio);
        // Two taps play and then pause the first clip, leaving the play icon.
        click(stepOne, R.id.iv_play_audio);
        assertEquals(R.drawable.icon_play, image(stepOne.findViewById(R.id.iv_play_audio)));
        File second = recordVoice(MotionEvent.ACTION_UP);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(stepOne, R.id.iv_play_audio);
        // After a second recording, one tap must play the new clip: the newest player holds the
        // second file's source and is really playing.
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(second.getPath()), playing.getDataSource());
        assertTrue(playing.isReallyPlaying());

        File gone = recordVoice(MotionEvent.ACTION_UP);
        // The clip is deleted and its path made to throw FileNotFoundException, so the tap must
        // show the "播放失败" (playback failed) toast and keep the play icon.
        assertTrue(gone.delete());
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new FileNotFoundException(gone.getPath()));
        click(stepOne, R.id.iv_play_audio);
        assertEquals("播放失败", toast());
        assertEquals(R.drawable.icon_play, image(stepOne.findViewById(R.id.iv_play_audio)));
    }

    /** A report's detail: a recording that cannot be reached, and answers it cannot use. */
    @Test
    public void aReportsDetailBearsAnswersItCannotUse() {
        signIn();
        // The detail is opened directly with id "9", without going through the list.
        Intent intent = new Intent(app(), CallPoliceListInfoActivity.class).putExtra("id", "9");
        ActivityController<CallPoliceListInfoActivity> screen = Robolectric.buildActivity(CallPoliceListInfoActivity.class, intent).setup();
        settle();
        CallPoliceListInfoActivity info = screen.get();
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_audio).getVisibility());
        // The recording URL is made to throw IOException, so playing fails with a toast and the
        // icon stays on play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(GlobalSet.BASE_IMG_URL + "report/voice.wav"), new IOException("unreachable"));
        click(info, R.id.iv_play_audio);
        assertEquals("播放失败", toast());
        assertEquals(R.drawable.icon_play, image(info.findViewById(R.id.iv_play_audio)));

        serverAnswers("{\"status\":0}");
        // Pausing and resuming make the screen load again. A status-0 answer with no data must
        // leave no loading dialog open.
        screen.pause().resume();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        serverAnswers("<html>error</html>");
        screen.pause().resume();
        settle();
        // An HTML answer must give the "请求失败" (request failed) toast and also close the dialog.
        assertEquals("请求失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedOutTheNoticeSendsTheUserToSignIn() {
        CallPoliceActivity notice = openService("网上110报警", CallPoliceActivity.class);
        // Signed out, the notice must finish itself, and the next screen must be the login screen.
        assertTrue(notice.isFinishing());
        follow(LoginActivity.class);
    }
}
