package com.cylenor.wallpaperhd.uut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app's launcher activity with Robolectric as the host and
 * prints what the screen shows. Kept out of the test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        Thread.sleep(500); // the thumbnails load in the background
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            shown += (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) ? 1 : 0;
        }
        System.out.println("Started " + screen.getSimpleName() + ", titled \"" + activity.getTitle() + "\"");
        System.out.println("Thumbnails: " + grid.getAdapter().getItemCount() + " in "
            + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() + " columns, " + shown + " shown");
    }
}
