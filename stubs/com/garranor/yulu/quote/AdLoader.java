/*
 * Stand-in for the app's ad loader: ad services are not rebuilt here, so it loads and shows no ad.
 */
package com.garranor.yulu.quote;

public final class AdLoader {
    private AdLoader() {
    }

    public static void load() {
    }
}
