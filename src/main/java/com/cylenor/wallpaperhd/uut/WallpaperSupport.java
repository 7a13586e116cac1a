package com.cylenor.wallpaperhd.uut;

import android.os.Build;

public final class WallpaperSupport
{
    /**
     * True where this platform can't set a wallpaper: WallpaperManager exists from API 5.
     */
    public static boolean isWallpaperDisabled()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
