package com.cylenor.wallpaperhd.uut;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class WallpaperCompat
{
    /**
     * From API 9 on the "Set as" chooser is used; below it the wallpaper is set directly.
     */
    public static boolean isChooserRequired()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Whether a fallback screen is offered when no app takes the chooser. This app ships none.
     */
    public static boolean hasFallback()
    {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showFallback(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
