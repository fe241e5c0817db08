/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): what describes a thing to put on the map; the
 * map turns it into an Overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create(BaiduMap map);
}
