/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a change of where the map looks; a part left
 * null (or NaN) keeps the map's current value.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
