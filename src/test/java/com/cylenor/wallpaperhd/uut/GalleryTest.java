package com.cylenor.wallpaperhd.uut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    private static final String FOLDER = "Gallery128232/gallery_744782_578290_128232/";

    private final PausedExecutorService background = new PausedExecutorService();
    private Gallery128232 gallery;
    private RecyclerView grid;

    @Before
    public void openGallery()
    {
        ShadowPausedAsyncTask.overrideExecutor(background);
        gallery = Robolectric.buildActivity(Gallery128232.class).setup().get();
        grid = gallery.findViewById(R.id.recycler);
    }

    @Test
    public void galleryShowsOneLoadedThumbnailPerPhoto()
    {
        assertEquals("Wallpaper HD", gallery.getSupportActionBar().getTitle());
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(3, grid.getChildCount());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++)
        {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertTrue(decode("thumb_" + (i + 1) + ".jpg").sameAs(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));
        }
    }

    @Test
    public void aLoadedThumbnailSkipsAViewRecycledForAnotherPhoto()
    {
        ImageView recycled = new ImageView(gallery);
        recycled.setTag(FOLDER + "thumb_2.jpg");
        new ThumbnailLoadTask(recycled, FOLDER + "thumb_1.jpg").executeOnExecutor(background, ThumbnailCache.getInstance(gallery));
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recycled.getDrawable());
    }

    @Test
    public void tappingAThumbnailShowsThatPhotoAndUpReturns()
    {
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("index_position", -1));
        Gallery128232_Content content = Robolectric.buildActivity(Gallery128232_Content.class, started).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertTrue(decode("photo_2.jpg").sameAs(shown));
        assertFalse(decode("photo_1.jpg").sameAs(shown));
        assertNotEquals(0, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertTrue(content.isFinishing());
    }

    private Bitmap decode(String name)
    {
        return BitmapFactory.decodeByteArray(asset(name), 0, asset(name).length);
    }

    private byte[] asset(String name)
    {
        try
        {
            return read(gallery.getAssets().open(FOLDER + name));
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException
    {
        try (InputStream stream = in)
        {
            return stream.readAllBytes();
        }
    }
}
