package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this API 36 type in its method signatures;
 * android-all 35 lacks it, so the shadow fails to load. This empty type lets it load.
 */
public final class WallpaperDescription {
}
