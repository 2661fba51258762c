/*
 * Stand-in for the app's ad settings: ad services are not rebuilt here, so no ad network is set.
 */
package com.garranor.yulu.quote.ads;

public final class AdConfig {
    /** The ad network the screens would load from; 0, none. */
    public static int adType = 0;

    private AdConfig() {
    }
}
