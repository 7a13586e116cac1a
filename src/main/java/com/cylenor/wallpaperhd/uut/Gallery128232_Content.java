/*
 * Shows one photo from the app's assets at full size as a detail screen. The base onCreate sets
 * the photo_content layout and toolbar; this onCreate then reads index_position from the starting
 * intent, prefixes that entry of photo_files with Gallery128232.photoPathPrefix, and decodes the
 * asset into the photo view.
 */
package com.cylenor.wallpaperhd.uut;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The gallery's detail screen: photo index_position of photo_files, full size. Up finishes it.
 */
public class Gallery128232_Content extends AndromoActivity
{
    private static final AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery128232_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        // True makes Up finish this screen instead of starting a parent class.
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery128232_activity_title);
        // Without the extra the first photo shows; an index past the array's end throws on the
        // next line.
        int index = getIntent().getIntExtra("index_position", 0);
        String name = Gallery128232.photoPathPrefix + getResources().getStringArray(R.array.Gallery128232_photo_files)[index];
        // A missing asset is only logged and leaves the view empty; the stream is closed either
        // way.
        try (InputStream in = getAssets().open(name))
        {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
