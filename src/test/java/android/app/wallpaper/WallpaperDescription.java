package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that SDK 35 lacks: Robolectric 4.18.1's ShadowWallpaperManager
 * names it in its methods, so WallpaperManager can't load on SDK 35 without it. Nothing uses it.
 */
public final class WallpaperDescription
{
}
