/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker's image, a drawable resource of the
 * app. Once recycled it no longer draws.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;
    boolean recycled;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public void recycle() {
        recycled = true;
    }
}
