package com.cylenor.wallpaperhd.uut;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the slot empty.
 */
public final class AdHelper
{
    public static void loadContentAd(Activity activity, LinearLayout adLayout)
    {
    }
}
