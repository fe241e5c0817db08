package com.kr.police.bean;

import java.io.Serializable;

/**
 * A traffic point on the map (guidance or real-time traffic): its name, its place as
 * "longitude,latitude" and the full address of its photo.
 */
public class TrafficGuidePoint implements Serializable {
    private String name;
    private String coordinate;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
