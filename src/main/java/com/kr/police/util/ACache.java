/*
 * Gives one ACache per cache directory. The static get builds the path, returns the instance
 * already kept for that absolute path, or creates and keeps one. Kept instances stay in the static
 * map for the life of the process.
 */
package com.kr.police.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's disk cache, one per folder: "ACache" in the app's cache directory.
 */
public class ACache {
    /**
     * Keyed by absolute path, so different Context objects of the same app share one instance.
     */
    private static final Map<String, ACache> instances = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // Creates the folder, and any missing parents, when the instance is first built.
        cacheDir.mkdirs();
    }

    /**
     * Synchronized, so two threads calling at once cannot both miss the map and create two
     * instances for one folder.
     */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }
}
