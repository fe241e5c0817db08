package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kr.police.activity.MainActivity;
import com.kr.police.util.GlobalSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Filing matters: the device's camera, gallery and the app's choice dialogs, as a person uses them.
 */
public abstract class BusinessTestBase extends AppTestBase {

    @Before
    public void grantDevicePermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The finish screen's button goes back to the start screen, closing the screens above it. */
    protected void backHome(Activity finish, int button) {
        click(finish, button);
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** A picture as a camera or gallery holds it. */
    protected File picture(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Taps a row of the list dialog shown last (action sheet, checkable list). */
    protected void chooseInDialog(int position) {
        ListView list = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        choose(list, position);
    }

    protected void choose(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Taps the text button of the dialog shown last. */
    protected void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(view.getText())) {
                click(view);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The screen asked the device for something; the device answers. */
    protected Intent asked(Activity screen, String action) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("nothing was asked of the device", request);
        assertEquals(action, request.intent.getAction());
        return request.intent;
    }

    /** Adds pictures through the sheet's "从相册选择": the gallery hands back the ones chosen there. */
    protected void pickFromGallery(Activity screen, int sheetButton, int... colors) throws IOException {
        click(screen, sheetButton);
        chooseInDialog(1);
        Intent request = asked(screen, Intent.ACTION_GET_CONTENT);
        Intent chosen = new Intent();
        for (int color : colors) {
            Uri photo = Uri.fromFile(picture(new File(app().getExternalCacheDir(), "gallery" + color + ".jpg"), color));
            if (chosen.getClipData() == null) {
                chosen.setClipData(ClipData.newRawUri("", photo));
            } else {
                chosen.getClipData().addItem(new ClipData.Item(photo));
            }
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, chosen);
        settle();
    }

    /** Adds a picture through the sheet's "拍照": the camera writes it where it was asked to. */
    protected void takePicture(Activity screen, int sheetButton) throws IOException {
        click(screen, sheetButton);
        chooseInDialog(0);
        Intent request = asked(screen, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()), Color.GREEN);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        settle();
    }

    /** The backend serves the uploaded photo at that path as a JPEG. */
    protected void assertServesJpeg(String photo) throws IOException {
        try (InputStream in = new URL(GlobalSet.BASE_IMG_URL + photo).openStream()) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            assertEquals((byte) 0xff, head[0]);
            assertEquals((byte) 0xd8, head[1]);
        }
    }
}
