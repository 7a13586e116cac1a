package com.cylenor.wallpaperhd.uut;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's one cache of thumbnails by asset path, an eighth of the app's memory in size.
 */
public final class ThumbnailCache
{
    private static ThumbnailCache instance = null;

    /** Filled by ThumbnailLoadTask. */
    final LruCache<String, BitmapDrawable> drawables;

    private ThumbnailCache(int maxBytes)
    {
        drawables = new LruCache<String, BitmapDrawable>(maxBytes)
        {
            @Override
            protected int sizeOf(String name, BitmapDrawable drawable)
            {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ThumbnailCache getInstance(Context context)
    {
        if (instance == null)
        {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            instance = new ThumbnailCache(manager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail, or null after starting loadTask to load it off the main thread.
     */
    public BitmapDrawable getDrawable(String name, ThumbnailLoadTask loadTask)
    {
        BitmapDrawable drawable = drawables.get(name);
        if (drawable == null)
        {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }
}
