/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): the map view, drawn plainly. Map points are
 * placed on the screen with the web Mercator projection around the map's centre and zoom level;
 * the view draws a plain ground with a grid, the user's position as a dot in its accuracy circle,
 * each marker as an image view standing on its point, and a bubble (InfoWindow) as its view above
 * its point. A tap on a marker goes to the marker listeners, a tap elsewhere to the map listener
 * with the point tapped.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private static final int TILE = 256;
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControls = true;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** This plain map has no zoom buttons to show; the choice is kept. */
    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.overlays.clear();
        removeAllViews();
    }

    /** The map's content changed: markers become child views again, placed at the next layout. */
    void mapChanged() {
        if (destroyed) {
            return;
        }
        removeAllViews();
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                final Marker marker = (Marker) overlay;
                ImageView image = new ImageView(getContext());
                if (!marker.getIcon().recycled) {
                    image.setImageResource(marker.getIcon().resId);
                }
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (BaiduMap.OnMarkerClickListener listener : map.markerClickListeners.toArray(new BaiduMap.OnMarkerClickListener[0])) {
                            if (listener.onMarkerClick(marker)) {
                                break;
                            }
                        }
                    }
                });
                addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        if (map.infoWindow != null) {
            View bubble = map.infoWindow.view;
            if (bubble.getParent() != null) {
                ((android.view.ViewGroup) bubble.getParent()).removeView(bubble);
            }
            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    private double worldSize() {
        return TILE * Math.pow(2, map.zoom);
    }

    private static double mercator(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private float screenX(LatLng point) {
        return (float) ((point.longitude - map.target.longitude) / 360.0 * worldSize() + getWidth() / 2.0);
    }

    private float screenY(LatLng point) {
        return (float) (-(mercator(point.latitude) - mercator(map.target.latitude)) / (2 * Math.PI) * worldSize() + getHeight() / 2.0);
    }

    private LatLng fromScreen(float x, float y) {
        double longitude = map.target.longitude + (x - getWidth() / 2.0) / worldSize() * 360.0;
        double m = mercator(map.target.latitude) - (y - getHeight() / 2.0) / worldSize() * 2 * Math.PI;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(m)) - Math.PI / 2), longitude);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int i = 0;
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker && i < getChildCount()) {
                View child = getChildAt(i++);
                LatLng point = ((Marker) overlay).position;
                int x = Math.round(screenX(point)) - child.getMeasuredWidth() / 2;
                int y = Math.round(screenY(point)) - child.getMeasuredHeight();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
        if (map.infoWindow != null && map.infoWindow.view.getParent() == this) {
            // The bubble stands centred on its point, its foot moved by its offset.
            View bubble = map.infoWindow.view;
            int x = Math.round(screenX(map.infoWindow.position)) - bubble.getMeasuredWidth() / 2;
            int y = Math.round(screenY(map.infoWindow.position)) + map.infoWindow.yOffset - bubble.getMeasuredHeight();
            bubble.layout(x, y, x + bubble.getMeasuredWidth(), y + bubble.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xf1, 0xee, 0xe6));
        // Grid lines fixed to the ground, one a tile, so a move of the map shows.
        paint.setColor(Color.rgb(0xdd, 0xd8, 0xcc));
        paint.setStrokeWidth(2);
        double world = worldSize();
        double originX = getWidth() / 2.0 - (map.target.longitude + 180) / 360.0 * world;
        double originY = getHeight() / 2.0 + mercator(map.target.latitude) / (2 * Math.PI) * world - world / 2;
        for (double x = originX % TILE; x < getWidth(); x += TILE) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
        }
        for (double y = originY % TILE; y < getHeight(); y += TILE) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
        }
        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && data != null) {
            LatLng here = new LatLng(data.latitude, data.longitude);
            float x = screenX(here);
            float y = screenY(here);
            double metresPerPixel = 2 * Math.PI * 6378137.0 * Math.cos(Math.toRadians(data.latitude)) / world;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0x40, 0x1e, 0x88, 0xe5));
            canvas.drawCircle(x, y, (float) Math.max(12, data.accuracy / metresPerPixel), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 12, paint);
            paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
            canvas.drawCircle(x, y, 9, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null) {
            map.mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
        }
        return true;
    }
}
