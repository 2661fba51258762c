package com.garranor.yulu.quote;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceFeatures {
    private DeviceFeatures() {
    }

    /**
     * True when this device can't take a wallpaper: it has none, or setting one is not allowed.
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported();
    }
}
