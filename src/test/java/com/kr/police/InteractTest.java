package com.kr.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.kr.police.activity.LeaderShipActivity;
import com.kr.police.activity.OrganizationMapActivity;
import com.kr.police.widget.TitleBarView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The police interaction area: its tab, leadership, notices, office map and questionnaires.
 */
public class InteractTest extends AppTestBase {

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
        assertTrue(showsPicture(screen.findViewById(R.id.iv_leader_avatar)));
        assertTrue(showsPicture(second.findViewById(R.id.item_leader_avatar)));
    }

    @Test
    public void officeMapShowsTheOfficesOfAnOrganisationAndHowFarEachIs() {
        OrganizationMapActivity map = open(OrganizationMapActivity.class);
        MapView mapView = map.findViewById(R.id.mapview);
        assertEquals(0, mapView.getChildCount());

        // The title bar's right button opens the organisations drawer.
        click(rightButton(map.findViewById(R.id.titlebar)));
        RecyclerView organisations = map.findViewById(R.id.recyclerview);
        assertEquals("市公安局", text(row(organisations, 0), R.id.tv_item_text));
        click(row(organisations, 0));
        assertEquals(3, mapView.getChildCount());

        click(map, R.id.orgview);
        click(item(ShadowDialog.getLatestDialog(), "户政"));
        assertEquals("户政", text(map.getWindow().getDecorView(), R.id.bumen));
        assertEquals(1, mapView.getChildCount());
        // The map looks at the office; "locate me" turns it to the user, so the office, 1 km to
        // the east, leaves the screen on the right.
        assertTrue(mapView.getChildAt(0).getLeft() < mapView.getWidth());
        click(map, R.id.iv_dingwei);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(mapView.getChildAt(0).getLeft() > mapView.getWidth());

        click(mapView.getChildAt(0));
        assertEquals(R.drawable.icon_map_point_blue, shadowOf(((ImageView) mapView.getChildAt(0)).getDrawable()).getCreatedFromResId());
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View sheet = popup.getContentView();
        assertEquals("市公安局户政服务大厅", text(sheet, R.id.addrname));
        assertEquals("越秀区解放南路155号", text(sheet, R.id.locationname));
        // From the user's position (the location setting's default, 23.1291,113.2644).
        assertEquals("距离1.0km", text(sheet, R.id.distance));
        click(sheet.findViewById(R.id.hide));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.contentlayout).getVisibility());
        assertEquals("020-83115000", text(sheet, R.id.tel));

        // Navigation goes to the Baidu Map app, or to AMap with the office's point.
        click(sheet.findViewById(R.id.iconnavi));
        click(item(ShadowDialog.getLatestDialog(), "百度地图"));
        assertEquals("请安装百度地图", tipWord(ShadowDialog.getLatestDialog()));
        click(sheet.findViewById(R.id.iconnavi));
        click(item(ShadowDialog.getLatestDialog(), "高德地图"));
        Intent amap = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertEquals("amapuri://route/plan/?dlat=23.1228&dlon=113.2716&dname=B&dev=0&t=0", amap.getDataString());
    }

    @Test
    public void aCategoryWithoutOfficesKeepsTheMarkersAndSaysSo() {
        OrganizationMapActivity map = open(OrganizationMapActivity.class);
        MapView mapView = map.findViewById(R.id.mapview);
        click(rightButton(map.findViewById(R.id.titlebar)));
        click(row((RecyclerView) map.findViewById(R.id.recyclerview), 1));
        assertEquals(2, mapView.getChildCount());
        click(map, R.id.orgview);
        click(item(ShadowDialog.getLatestDialog(), "出入境"));
        assertEquals("暂无办件点", tipWord(ShadowDialog.getLatestDialog()));
        assertEquals(2, mapView.getChildCount());
    }

    /** Whether an image view shows a downloaded picture rather than the loading image. */
    private boolean showsPicture(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        return drawable instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() != R.drawable.img_loading;
    }

    private View rightButton(TitleBarView titleBar) {
        return titleBar.getChildAt(titleBar.getChildCount() - 1);
    }

    /** The view in a dialog that shows the given text. */
    private View item(Dialog dialog, String text) {
        return find((ViewGroup) dialog.getWindow().getDecorView(), text);
    }

    /** The last text a tip dialog shows. */
    private String tipWord(Dialog dialog) {
        List<String> texts = texts((ViewGroup) dialog.getWindow().getDecorView());
        return texts.get(texts.size() - 1);
    }

    private List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                out.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                out.addAll(texts((ViewGroup) child));
            }
        }
        return out;
    }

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
