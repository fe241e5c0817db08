/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt: it keeps
 * the coordinate type the app chose.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
