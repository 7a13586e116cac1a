/*
 * Drives the gallery screen under Robolectric and checks what it shows and starts: grid
 * thumbnails, the detail screen and its Up, the long-press menu, setting a wallpaper, the storage
 * permission flow, and sharing through FileAssetProvider. openGallery opens a fresh gallery before
 * each test, and most tests act through choose. Results are compared with asset bytes or decoded
 * bitmaps from FOLDER.
 */
package com.cylenor.wallpaperhd.uut;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /**
     * Asset folder of the gallery's photos and thumbnails; copy, asset and decode resolve names
     * such as photo_2.jpg inside it.
     */
    private static final String FOLDER = "Gallery128232/gallery_744782_578290_128232/";
    private static final int WALLPAPER = 0, SHARE = 1;

    /**
     * Background tasks queue here and run only when a test calls runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private Gallery128232 gallery;
    private RecyclerView grid;

    @Before
    public void openGallery()
    {
        // Makes AsyncTasks, the thumbnail loads among them, run on the paused executor, so a test
        // decides when decoding happens.
        ShadowPausedAsyncTask.overrideExecutor(background);
        gallery = Robolectric.buildActivity(Gallery128232.class).setup().get();
        grid = gallery.findViewById(R.id.recycler);
    }

    @Test
    public void galleryShowsOneLoadedThumbnailPerPhoto()
    {
        assertEquals("Wallpaper HD", gallery.getSupportActionBar().getTitle());
        // No Up arrow on the gallery: the base class enables it from isParentReachable, which must
        // be false here.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(3, grid.getChildCount());
        // Runs the queued decodes; their onPostExecute runs on the main looper, which idle drains,
        // so the drawables are set only after both.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++)
        {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // Position i shows thumb_(i+1).jpg, e.g. child 0 shows thumb_1.jpg; sameAs compares
            // pixels, not objects.
            assertTrue(decode("thumb_" + (i + 1) + ".jpg").sameAs(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));
        }
    }

    @Test
    public void aLoadedThumbnailSkipsAViewRecycledForAnotherPhoto()
    {
        ImageView recycled = new ImageView(gallery);
        // The tag names another photo, as when the view has been reused for position 1 while the
        // load for thumb_1 ran.
        recycled.setTag(FOLDER + "thumb_2.jpg");
        new ThumbnailLoadTask(recycled, FOLDER + "thumb_1.jpg").executeOnExecutor(background, ThumbnailCache.getInstance(gallery));
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // onPostExecute finds that tag and name differ, so the decoded thumbnail is not set on the
        // view.
        assertNull(recycled.getDrawable());
    }

    @Test
    public void tappingAThumbnailShowsThatPhotoAndUpReturns()
    {
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        // Position 1 is passed on as index_position 1; the default of -1 tells a missing extra
        // apart.
        assertEquals(1, started.getIntExtra("index_position", -1));
        // Built from the started intent itself, so the extra reaches the detail screen as the
        // gallery set it.
        Gallery128232_Content content = Robolectric.buildActivity(Gallery128232_Content.class, started).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertTrue(decode("photo_2.jpg").sameAs(shown));
        assertFalse(decode("photo_1.jpg").sameAs(shown));
        assertNotEquals(0, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up on a detail screen calls finish instead of starting a parent class.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressMenuOffersWallpaperAndShareForThatPosition()
    {
        grid.getChildAt(2).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Photo", menu.getTitle());
        assertEquals(2, menu.getAdapter().getCount());
        MenuItem wallpaper = (MenuItem) menu.getAdapter().getItem(WALLPAPER), share = (MenuItem) menu.getAdapter().getItem(SHARE);
        // Title, group id and item id are joined so one assertion checks all three; the group
        // tells wallpaper (1) from share (3), and the item id carries the position, 2.
        assertEquals("Set as wallpaper 1 2", wallpaper.getTitle() + " " + wallpaper.getGroupId() + " " + wallpaper.getItemId());
        assertEquals("Share 3 2", share.getTitle() + " " + share.getGroupId() + " " + share.getItemId());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersItToSetAs() throws IOException
    {
        // With the permission already granted, the copy runs at once, without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        choose(1, WALLPAPER);
        assertArrayEquals(asset("photo_2.jpg"), read(copy("wallpaper.jpg")));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + " " + copy("wallpaper.jpg"), scan.getAction() + " " + scan.getData().getPath());
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ATTACH_DATA intent, the Set as action, on a content URI with read
        // and write grants.
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grants, setAs.getFlags() & grants);
        // Same photo again: wallpaper.jpg exists, so this copy is named wallpaper1.jpg.
        choose(1, WALLPAPER);
        assertArrayEquals(asset("photo_2.jpg"), read(copy("wallpaper1.jpg")));
    }

    @Test
    public void withoutPermissionItIsAskedForAndOnlyAGrantSetsTheWallpaper() throws IOException
    {
        // Without the permission, choosing the wallpaper entry requests it with request code 2.
        choose(0, WALLPAPER);
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);

        // Once a rationale should be shown, a second choice makes no new request and shows an
        // explanation dialog instead.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        choose(2, WALLPAPER);
        assertSame(asked, shadowOf(gallery).getLastRequestedPermission());
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) rationale).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the click's work has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(gallery).getLastRequestedPermission());
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

        // Clears what earlier steps started, so the null check below sees only what the denial
        // starts.
        shadowOf(gallery).clearNextStartedActivities();
        // A denial neither copies the photo nor opens the chooser.
        gallery.onRequestPermissionsResult(2, new String[] { WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(copy("wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // A grant sets the last chosen photo, position 2 and so photo_3.jpg, not position 0 from
        // the first choice.
        gallery.onRequestPermissionsResult(2, new String[] { WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertArrayEquals(asset("photo_3.jpg"), read(copy("wallpaper.jpg")));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAChooserAppTheWallpaperIsSetFromTheAssetAndReportedOnce()
    {
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Before any wallpaper is set from the gallery, a change broadcast shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With activity checks on, an intent that no activity resolves cannot start, so the
        // chooser fails and the gallery sets the wallpaper from the asset itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(1, WALLPAPER);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(decode("photo_2.jpg").sameAs(wallpaper));

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheAssetThatTheProviderServes() throws IOException
    {
        choose(2, SHARE);
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.cylenor.wallpaperhd.uut.provider.FileAssetProvider/" + FOLDER + "photo_3.jpg", stream.toString());
        assertArrayEquals(asset("photo_3.jpg"), read(gallery.getContentResolver().openInputStream(stream)));

        Uri missing = Uri.parse("content://com.cylenor.wallpaperhd.uut.provider.FileAssetProvider/" + FOLDER + "none.jpg");
        // An asset that does not exist surfaces as FileNotFoundException from the provider.
        assertThrows(FileNotFoundException.class, () -> gallery.getContentResolver().openInputStream(missing));
    }

    @Test
    public void anEmptyOrDotlessPhotoEntryIsNeitherSharedNorCrashesTheWallpaperCopy()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Replaces the gallery from openGallery with one that reads odd photo entries.
        gallery = Robolectric.buildActivity(OddEntries.class).setup().get();
        grid = gallery.findViewById(R.id.recycler);
        // Entry 0 is empty and entry 1, photo_2, has no dot; sharing the first and setting either
        // as wallpaper must start nothing.
        choose(0, SHARE);
        choose(0, WALLPAPER);
        choose(1, WALLPAPER);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    /** The gallery with photo_files read as an empty entry, one without a dot, and photo_3.jpg. */
    public static class OddEntries extends Gallery128232
    {
        private Resources resources;

        @Override
        public Resources getResources()
        {
            if (resources == null)
            {
                Resources base = super.getResources();
                // Shares the real assets, metrics and configuration, so only getStringArray for
                // photo_files differs.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration())
                {
                    @Override
                    public String[] getStringArray(int id)
                    {
                        // new String, as resources return their strings
                        return id == R.array.Gallery128232_photo_files ? new String[] { new String(""), "photo_2", "photo_3.jpg" } : super.getStringArray(id);
                    }
                };
            }
            return resources;
        }
    }

    /** Long-presses the thumbnail at position and picks the menu entry. */
    private void choose(int position, int entry)
    {
        // The child at position must already be laid out; the long-press opens the menu dialog.
        grid.getChildAt(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        // Drains the main looper so work posted by the chosen entry is done before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File copy(String name)
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cylenor Wallpaper HD/" + name);
    }

    private Bitmap decode(String name)
    {
        // Decodes an asset's bytes to a Bitmap so tests can compare pixels with sameAs.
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

    private static byte[] read(File file) throws IOException
    {
        return read(new FileInputStream(file));
    }

    private static byte[] read(InputStream in) throws IOException
    {
        // Closes the stream it is given, read(File)'s FileInputStream included, whether or not
        // reading fails.
        try (InputStream stream = in)
        {
            return stream.readAllBytes();
        }
    }
}
