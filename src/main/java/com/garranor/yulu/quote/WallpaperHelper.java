package com.garranor.yulu.quote;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * True when an installed app takes the "set as" (ACTION_ATTACH_DATA) chooser for images.
     */
    public static boolean isChooserSupported() {
        return isTaken(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when an installed app offers the wallpaper picker, the fallback for ATTACH_DATA.
     */
    public static boolean hasFallback() {
        return isTaken(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isTaken(Intent intent) {
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
