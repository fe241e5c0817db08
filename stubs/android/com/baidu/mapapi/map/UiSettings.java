/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): which gestures the map takes. The plain map
 * of this stand-in takes taps only, so the switches are just kept.
 */
package com.baidu.mapapi.map;

public class UiSettings {
    boolean overlookingGestures = true;

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }
}
