package com.cylenor.wallpaperhd.uut;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeHelper
{
    /**
     * The theme resource that the manifest gives this screen, or 0 when it has none.
     */
    public static int getThemeId(Context context)
    {
        try
        {
            return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return 0;
        }
    }
}
