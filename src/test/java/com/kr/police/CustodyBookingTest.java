/*
 * Drives the custody-visit booking flow end to end through Robolectric screens. A signed-in user
 * agrees to the notice, fills the form through its dialogs, attaches three photos with the gallery
 * and camera helpers of BusinessTestBase, and submits to get a booking number. The second test
 * runs the first as its setup, then reads the stored booking back through the list and detail
 * screens and fetches one photo from the image host. Two more tests cover permissions denied and
 * later granted in settings, and the notice sending a signed-out user to sign in.
 */
package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import com.kr.police.activity.ImageShow;
import com.kr.police.activity.LoginActivity;
import com.kr.police.activity.PrisonAppointActivity;
import com.kr.police.activity.PrisonAppointFinishActivity;
import com.kr.police.activity.PrisonAppointListActivity;
import com.kr.police.activity.PrisonAppointReadActivity;
import com.kr.police.activity.PrisonAppointmentInfoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Booking a custody visit: notice, form with its choices, date and ID photos, the booking number,
 * and the booking among my custody visit bookings.
 */
public class CustodyBookingTest extends BusinessTestBase {

    @Test
    public void aVisitIsBookedFromTheNoticeAndGetsItsNumber() throws Exception {
        signIn();
        PrisonAppointReadActivity notice = openService("监管预约", PrisonAppointReadActivity.class);
        assertTrue(text(notice.getWindow().getDecorView(), R.id.content).contains("请提前至少一个工作日预约会见"));
        // Agreeing finishes the notice and starts the form, which follow is handed as the expected
        // class.
        click(notice, R.id.agree_to_apply);
        assertTrue(notice.isFinishing());
        PrisonAppointActivity form = follow(PrisonAppointActivity.class);
        View screen = form.getWindow().getDecorView();
        // These fields are asserted without being typed, so they come prefilled from whatever
        // account signIn sets up.
        assertEquals("13812345678", text(screen, R.id.prisoner_phone_number));
        assertEquals("张三", text(screen, R.id.register_name));

        // Every field is still empty, yet the toast asks for three photos, so the photo count is
        // checked before the other fields.
        click(form, R.id.submit);
        assertEquals("请添加三张照片", toast());
        // The photos are added in order: row 0 red from the gallery, row 1 the green camera shot,
        // row 2 blue from the gallery. A fourth tap on the sheet button is refused with the
        // at-most-three toast.
        pickFromGallery(form, R.id.choose_file, Color.RED);
        takePicture(form, R.id.choose_file);
        pickFromGallery(form, R.id.choose_file, Color.BLUE);
        RecyclerView photos = form.findViewById(R.id.recylerview);
        assertEquals(3, count(photos));
        click(form, R.id.choose_file);
        assertEquals("最多只能选择3张照片", toast());

        // Tapping row 1 opens the full-screen viewer on the same index, so the pager's current
        // item is 1.
        click(row(photos, 1));
        ImageShow show = follow(ImageShow.class);
        assertEquals(1, ((ViewPager) show.findViewById(R.id.act_image_show_viewpager)).getCurrentItem());

        // The names and ID number are typed, but the dialog choices and the time are still unset,
        // so submit still reports incomplete information.
        type(form, R.id.prisoner_name, "王五");
        type(form, R.id.prisoner_card_number, "510703198806061111");
        type(form, R.id.yuyueren_name, "张三");
        click(form, R.id.submit);
        assertEquals("请完善信息", toast());

        // Dialog rows are picked by position. Meet way row 1 gives the video-meeting text asserted
        // below, card type row 0, and relationship row 23 gives the relationship text the second
        // test reads back.
        click(form, R.id.meet_way);
        chooseInDialog(1);
        click(form, R.id.card_type);
        chooseInDialog(0);
        click(form, R.id.relationship);
        chooseInDialog(23);
        click(form, R.id.choose_meet_time);
        // The time dialog's NumberPickers are taken in layout order as year, month and day. The
        // year is the current year plus one, so with current year Y the field starts with
        // "Y+1/01/15 ", the time part following the space.
        List<NumberPicker> wheels = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        int year = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date())) + 1;
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(1);
        wheels.get(2).setValue(15);
        tapInDialog("确定");
        type(form, R.id.remark, "携带换洗衣物");
        assertEquals("家属双向视频会见", text(screen, R.id.meet_way));
        assertTrue(text(screen, R.id.meet_time).startsWith(year + "/01/15 "));

        // A complete submit finishes the form and opens the finish screen. Its number is "YY",
        // today's date as yyyyMMdd and "001", which assumes this is the first booking of the day
        // on the test backend.
        click(form, R.id.submit);
        assertTrue(form.isFinishing());
        PrisonAppointFinishActivity finish = follow(PrisonAppointFinishActivity.class);
        String number = "YY" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + "001";
        assertEquals(number, text(finish.getWindow().getDecorView(), R.id.bianhao));
        click(finish, R.id.finish);
        assertTrue(finish.isFinishing());
    }

    /**
     * Runs the whole booking test first so that exactly this booking exists, then reads it back.
     */
    @Test
    public void theBookingIsThenAmongMyBookingsWithItsFieldsAndPhotos() throws Exception {
        aVisitIsBookedFromTheNoticeAndGetsItsNumber();
        PrisonAppointListActivity bookings = open(PrisonAppointListActivity.class);
        RecyclerView list = bookings.findViewById(R.id.appoint_list_recyclerview);
        // Row 0 carries the "YY" number prefix from the finish screen and the filed status.
        View first = row(list, 0);
        assertTrue(text(first, R.id.appoint_number).startsWith("预约编号：YY"));
        assertEquals("已填报", text(first, R.id.appoint_status));
        click(first);
        PrisonAppointmentInfoActivity info = follow(PrisonAppointmentInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        assertEquals("王五", text(screen, R.id.prisoner_name));
        assertEquals("家属双向视频会见", text(screen, R.id.meet_way));
        assertEquals("兄", text(screen, R.id.relationship));
        assertEquals("携带换洗衣物", text(screen, R.id.remark));

        // The third photo's view button passes a "photo" path ending in the file name shown in
        // img_name3. assertServesJpeg then loads it from the image base URL and checks the two
        // JPEG start bytes.
        click(info, R.id.img_see3);
        String photo = follow(ImageShow.class).getIntent().getStringExtra("photo");
        assertTrue(photo.endsWith(text(screen, R.id.img_name3)));
        assertServesJpeg(photo);
    }

    /**
     * All three device permissions are denied before the form starts, so the form asks for them.
     * Robolectric only records the request, so the result is fed back by hand as three denials.
     */
    @Test
    public void permissionsGrantedInSettingsAfterADenialOpenTheForm() {
        signIn();
        String[] device = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app()).denyPermissions(device);
        ActivityController<PrisonAppointActivity> form = Robolectric.buildActivity(PrisonAppointActivity.class).setup();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(form.get()).getLastRequestedPermission();
        form.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The denial dialog's settings button opens the app's details settings screen.
        tapInDialog("设置");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        // Granting the permissions and then cycling the form through restart and resume mimics a
        // return from settings. The prefilled phone and a working time picker show that the form
        // loaded afterwards.
        shadowOf(app()).grantPermissions(device);
        form.pause().stop().restart().start().resume();
        settle();
        assertEquals("13812345678", text(form.get().getWindow().getDecorView(), R.id.prisoner_phone_number));
        click(form.get(), R.id.choose_meet_time);
        assertFalse(views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).isEmpty());
    }

    /**
     * With no signIn, the notice finishes at once and the login screen is started next.
     */
    @Test
    public void signedOutTheNoticeSendsTheUserToSignIn() {
        PrisonAppointReadActivity notice = openService("监管预约", PrisonAppointReadActivity.class);
        assertTrue(notice.isFinishing());
        follow(LoginActivity.class);
    }
}
