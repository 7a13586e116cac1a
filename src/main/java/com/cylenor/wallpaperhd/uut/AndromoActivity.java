package com.cylenor.wallpaperhd.uut;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate sets the content through the setContentView() hook and,
 * when the toolbar is enabled, makes R.id.toolbar the action bar, with Up while the parent is
 * reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled())
        {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId)
    {
        setTitle(titleId);
    }

    /**
     * Up finishes a detail screen; elsewhere it starts the first parent class that loads.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }
        if (isDetailActivity())
        {
            finish();
            return true;
        }
        for (String name : getParentClassNamesArray())
        {
            try
            {
                startActivity(new Intent(this, Class.forName(name)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            }
            catch (ClassNotFoundException e)
            {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static class NavigationHelper
    {
        /**
         * True when the activity's parent class names name a loadable class other than its own.
         */
        public boolean isParentReachable(AndromoActivity activity, String style)
        {
            for (String name : activity.getParentClassNamesArray())
            {
                try
                {
                    if (Class.forName(name) != activity.getClass())
                    {
                        return true;
                    }
                }
                catch (ClassNotFoundException e)
                {
                }
            }
            return false;
        }
    }
}
