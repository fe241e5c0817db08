/*
 * Stand-in for TakePhoto's compression settings (org.devio.takephoto.compress.CompressConfig):
 * Luban limits, and whether the uncompressed picture is kept.
 */
package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

/**
 * Only holds the Luban options and the keep-original flag, which starts true.
 */
public class CompressConfig {
    private final LubanOptions lubanOptions;
    private boolean reserveRaw = true;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    public CompressConfig enableReserveRaw(boolean reserveRaw) {
        this.reserveRaw = reserveRaw;
        return this;
    }

    public boolean isReserveRaw() {
        return reserveRaw;
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }
}
