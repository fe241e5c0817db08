/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): hands a driving route over to the Baidu Map
 * app through its baidumap:// link; without that app installed it throws.
 */
package com.baidu.mapapi.utils.route;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {
    private static final String PACKAGE = "com.baidu.BaiduMap";

    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + option.start + "&destination=" + option.end + "&coord_type=bd09ll&mode=driving"));
        intent.setPackage(PACKAGE);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException("Baidu Map app not installed");
        }
        context.startActivity(intent);
        return true;
    }

    /** Releases what the route hand-off holds; this stand-in holds nothing. */
    public static void finish(Context context) {
    }
}
