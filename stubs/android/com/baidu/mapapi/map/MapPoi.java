/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a place of the map's own base layer that was
 * tapped. The plain map of this stand-in draws no base layer, so none is ever handed out.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
