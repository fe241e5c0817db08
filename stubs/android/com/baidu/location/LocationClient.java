/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a location device: it reports a fixed
 * point, the setting "police.location" (a system property "latitude,longitude" in bd09ll, by
 * default a point in Guangzhou), with the address in the setting "police.location.address". Fixes
 * are delivered on the main thread: one at start, then one every scan span while started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final float ACCURACY = 30f;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            String[] point = System.getProperty("police.location", "23.1291,113.2644").split(",");
            String address = option.needAddress ? System.getProperty("police.location.address", "广东省广州市越秀区") : null;
            BDLocation location = new BDLocation(Double.parseDouble(point[0].trim()), Double.parseDouble(point[1].trim()), ACCURACY, address);
            for (BDAbstractLocationListener listener : listeners.toArray(new BDAbstractLocationListener[0])) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }
}
