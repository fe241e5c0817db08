/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): the map a MapView shows. It keeps its
 * overlays, the bubble shown, where it looks, the user's position and the listeners in memory; its
 * MapView draws them and hands taps on markers and on the map to the listeners.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new ArrayList<>();
    final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    OnMapClickListener mapClickListener;
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12;
    int mapType = MAP_TYPE_NORMAL;
    boolean traffic;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    InfoWindow infoWindow;

    BaiduMap(MapView view) {
        this.view = view;
    }

    void changed() {
        view.mapChanged();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        changed();
    }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
        changed();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        changed();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.remove(listener);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlays.add(overlay);
        changed();
        return overlay;
    }

    /** Shows the bubble, in place of the one shown before. */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        changed();
    }

    /** Removes every overlay and the bubble. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
        changed();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(3, Math.min(21, update.zoom));
        }
        changed();
    }

    /** The plain map does not animate: the change is made at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }
}
