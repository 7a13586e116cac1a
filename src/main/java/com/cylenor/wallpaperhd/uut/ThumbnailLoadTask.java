package com.cylenor.wallpaperhd.uut;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one thumbnail asset in the background, keeps it in the cache, and shows it on the
 * view if the view still waits for it: its tag names the photo until something else is shown.
 */
public class ThumbnailLoadTask extends AsyncTask<ThumbnailCache, Void, BitmapDrawable>
{
    private final ImageView imageView;
    private final String name;
    private final Resources resources;

    public ThumbnailLoadTask(ImageView imageView, String name)
    {
        this.imageView = imageView;
        this.name = name;
        resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(ThumbnailCache... cache)
    {
        try (InputStream in = resources.getAssets().open(name))
        {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
            {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            cache[0].drawables.put(name, drawable);
            return drawable;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable)
    {
        if ((drawable != null) && name.equals(imageView.getTag()))
        {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
