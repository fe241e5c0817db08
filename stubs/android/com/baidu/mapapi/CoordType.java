/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): the coordinate system of map points.
 */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
