/*
 * Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * method signatures, and android-all 15 (SDK 35) has no such class, so WallpaperManager can't load
 * under Robolectric without it. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
