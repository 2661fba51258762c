package com.garranor.yulu.quote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeResolver {
    private ThemeResolver() {
    }

    /**
     * The resource id of the caller's theme: the activity's own, else the application's.
     */
    public static int resolveTheme(Context context) {
        if (context instanceof Activity) {
            try {
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // not in the manifest; use the application's theme
            }
        }
        return context.getApplicationInfo().theme;
    }
}
