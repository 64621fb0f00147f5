package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which android-all 35
 * lacks, so WallpaperManager cannot load on SDK 35 without it. Nothing here uses it.
 */
public final class WallpaperDescription {
}
