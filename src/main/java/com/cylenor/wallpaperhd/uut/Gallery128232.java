/*
 * Shows the bundled photo assets as a grid of square thumbnails in a RecyclerView. Tapping a
 * thumbnail opens a detail activity, which is looked up by class name and given the item position.
 * A long press offers a context menu with "set as wallpaper" and "share". Setting a wallpaper
 * first passes through a write-storage permission check, which may show a rationale dialog and
 * return later through onRequestPermissionsResult. It then either streams the asset straight to
 * WallpaperManager or copies it to the public Pictures folder and offers it to other apps through
 * a chooser. The wallpaperSetPending flag is shared between setAsWallpaper and a receiver that is
 * registered for the whole activity lifetime, so a success toast appears only after a direct
 * write.
 */
package com.cylenor.wallpaperhd.uut;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery128232 extends AndromoActivity 
{
	private static final AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();
	/**
	 * Holds the adapter position picked from the context menu, so that onRequestPermissionsResult
	 * can still set that photo after the permission grant, which arrives later.
	 */
	private int selectedPosition;
	/**
	 * -1 means the theme is not yet resolved; onCreate asks ThemeHelper only while it is still -1.
	 */
	int themeId = -1;
    private int savedIndex = -1;
    protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter adapter;
    /**
     * Evaluated once, when the activity is constructed; it gates both the context menu entry and
     * every branch of setAsWallpaper.
     */
    private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * Set to REQUEST_WRITE_EXTERNAL_PERMISSION before a rationale dialog asks for the permission,
     * so the result reaches the matching case in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    protected RecyclerView recyclerView; 
    
    private static final int REQUEST_WRITE_EXTERNAL_PERMISSION = 2;
	 
    /**
     * True only while a direct WallpaperManager write is under way; it is cleared on failure or by
     * WallpaperReceiver. The chooser path never sets it, so changes made through another app show
     * no toast.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();
	/**
	 * Stays 0 until onCreate measures the display, and ThumbnailHolder reads it for square layout
	 * params, so the adapter has to be created after that measurement.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
    /**
     * Fixed to the grid layout, so the LIST branch in onCreate is only reached if this value is
     * changed.
     */
    private int layoutType = LayoutType.GRID_LAYOUT;
    
	
	  private static interface LayoutType
	    {
	        public static final int LIST_LAYOUT = 0;
	        public static final int GRID_LAYOUT = 1;
	    }
	
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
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
        return false;
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
    	return getString(R.string.Gallery128232_activity_title);
    }
    
	/**
	 * Supplies one item per entry of the photo index string array and fills each ImageView from
	 * the shared ThumbnailCache.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter
	{
		String[] thumbnailFiles;
		/**
		 * The thumbnails come from this index array, while getImagePath reads the full photo array
		 * at the same position, so both arrays must list the photos in the same order and with the
		 * same length.
		 */
		int photoIndexArrayId = R.array.Gallery128232_photo_index_files;
		Resources resources;
		private final LayoutInflater inflater;
	    private Context context;

		private ThumbnailCache thumbnailCache = null;

	    public GalleryAdapter(Context context)
		{
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			resources = getResources();
            thumbnailFiles = resources.getStringArray(photoIndexArrayId);
            thumbnailCache = ThumbnailCache.getInstance(context);
		}
		
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener  
		{
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View view)
			{
				super(view);
				view.setOnClickListener(this);
				// The listener is attached only when at least one menu entry would be added, so a
				// long press never opens a menu with just a header.
				if (canSetWallpaper || canShare)
				{
					view.setOnCreateContextMenuListener(this);					
				}
				thumbnail = view.findViewById(R.id.thumbnail);
				if (thumbnail != null)
				{
					// Square cell of thumbnailSize pixels, as computed in onCreate before the
					// adapter exists.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

	        @Override
		    public final void onClick(View v) 
	        {
	        	int index = getAdapterPosition();
	            try 
	            {
	            	// The detail activity is resolved by name; if the class cannot be found, the
	            	// exception is swallowed and the tap does nothing.
	            	Class<?> c = Class.forName("com.cylenor.wallpaperhd.uut.Gallery128232_Content");
					Intent i = new Intent(Gallery128232.this, c);
					// If the detail activity is already in the back stack, the activities above it
					// are cleared instead of a second copy being stacked.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("index_position", index);
					ActivityLauncher.launch(Gallery128232.this, i);
				} 
	            catch (ClassNotFoundException e) 
	            {
				}
	        }

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
			{
				// The adapter position becomes the menu item id, and onContextItemSelected reads
				// it back with getItemId. The group id (1 for wallpaper, 3 for share) chooses the
				// action.
				int index = getAdapterPosition();
	            menu.setHeaderTitle(R.string.photo_context_menu_title);
	            if (canSetWallpaper)
	            {
		            menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
	            }
	            if (canShare)
	            {
		            menu.add(3, index, 0, R.string.photo_context_menu_share);
	            }
			}
		}

        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {
            // The same grid entry layout is inflated whatever layoutType is.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
            	R.layout.index_grid_entry, parent, false);
            
            return new ThumbnailHolder(itemView);
        }
        
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
        {
        	ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
        	
        	if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null))
        	{
	        	// Thumbnail paths are built from the shared asset prefix plus the index array
	        	// entry for this position.
	        	String photoName = photoPathPrefix + thumbnailFiles[position];
	        	ThumbnailLoadTask loadTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, photoName);
	        	// The tag marks the ImageView as waiting for photoName; the load task is handed to
	        	// the cache together with that name.
	        	thumbnailHolder.thumbnail.setTag(photoName);
	        	BitmapDrawable imageBitmap = thumbnailCache.getDrawable(photoName, loadTask);
				if (imageBitmap != null) 
				{
					thumbnailHolder.thumbnail.setImageDrawable(imageBitmap);
					// On a cache hit the drawable is shown at once, and the tag is cleared because
					// nothing is pending.
					thumbnailHolder.thumbnail.setTag(null);
				} 
        	}
        }

        @Override
        public final int getItemCount() 
        {
            return thumbnailFiles.length;
        }
	}
	
	
	
	/**
	 * Relative asset folder shared by the thumbnail paths and by getImagePath.
	 */
	static final String photoPathPrefix = "Gallery128232/gallery_744782_578290_128232/";
	
    private Uri getImageUri(int index, boolean setWallpaper)
    {
    	String filename = getImagePath(index);
    	// getImagePath returns an empty path when the array entry is empty, and then no copy is
    	// made.
    	if (filename != "")
    	{
			Uri uri = Uri.parse(filename);
			if (uri != null)
			{
				String originalName = uri.getLastPathSegment();
				// A name without a dot gets ".jpg", as an empty name does.
				int dot = (originalName == null) ? -1 : originalName.lastIndexOf(".");
				String name = (dot < 0) ? ".jpg" : originalName.substring(dot);
	
				if (setWallpaper)
				{
					if ((originalName == null) || "".equals(originalName))
					{
						name = ".jpg";
						originalName = "wallpaper";
					}
					else
					{
						name = (dot < 0) ? ".jpg" : originalName.substring(dot);
						originalName = "wallpaper";
					}
				} 
				else
				{
					if ((originalName == null) || "".equals(originalName))
					{
						name = ".jpg";
						originalName = "image";
					}
				}
				
				File pictureFile = null;
		        // Before FROYO there is no public-directory API, so the Pictures folder is built
		        // by hand under the external storage root.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		        {
		        	pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cylenor Wallpaper HD");
		        }
		        else
		        {
		        	pictureFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cylenor Wallpaper HD");
		        }
		
		        if (!pictureFile.exists() )
		        {
		        	// Creates the folder and any missing parents, because findFreeFileUri only
		        	// probes names inside it.
		        	pictureFile.mkdirs();
		        }
		        String folderName = pictureFile.getAbsolutePath();
		        
		        if (folderName != null)
		        {
		            filename = findFreeFileUri(folderName, originalName, name);
		        }
		        // From here on, uri and pictureFile describe the destination copy rather than the
		        // asset, and that uri is what the method returns.
		        uri = null;
		        pictureFile = null;
		        if (filename != null)
		        {
		            uri = Uri.parse(filename);
		            if (uri != null)
		            {
		            	  pictureFile = new File(uri.getPath());
		            }
		        }
		        if (pictureFile != null)
		        {
		        	try 
		        	{
			            // openFd needs the asset to be stored uncompressed in the package; any
			            // IOException is printed and the destination uri is still returned.
			            AssetFileDescriptor descriptor = getResources().getAssets().openFd(getImagePath(index));
			            copyAsset(descriptor, pictureFile);
		                // The scan broadcast lets the copy appear in MediaStore. Scanning does not
		                // finish before this call returns, which is why setAsWallpaper can insert
		                // a row itself.
		                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			        } 
		        	catch (IOException e) 
		        	{
		        		e.printStackTrace();
			        }
		        }
		        return uri;
			}
    	}
        return null;
    }


    /**
     * Reads the full photo array on each call. An empty entry yields "", and an index past the
     * array end throws ArrayIndexOutOfBoundsException.
     */
    private String getImagePath(int index)
    {
    	String[] photoList = getResources().getStringArray(R.array.Gallery128232_photo_files);
    	String photoName = "";
    	if (!"".equals(photoList[index]))
    	{
    		photoName = photoPathPrefix + photoList[index];
    	}
        return photoName;
    }

    private static String findFreeFileUri(String baseDir, String baseFileName, String fileExt)
    {

    	String fileName = baseFileName + fileExt;
        File fileTest = new File(baseDir, fileName);
        int fileNum = 0;
        // Append an increasing number until the name is not taken
        while (fileTest.exists()) 
        {
        	String num = String.valueOf(++fileNum);
            fileName = baseFileName + num + fileExt;
            fileTest = new File(baseDir, fileName);
        }
        return "file://" + baseDir + File.separator + fileName;
    }
    
    /**
     * Streams the asset into dst in 8 KB chunks, closes both streams in finally, and rethrows any
     * IOException after printing it, so the caller's catch still runs.
     */
    private static void copyAsset(AssetFileDescriptor assetIn, File dst) throws IOException 
    {
        InputStream in = null;
        OutputStream out = null;
        try 
        {
            in = new BufferedInputStream(assetIn.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            int bytesRead;
            byte[] buffer = new byte[8192];
            while ((bytesRead = in.read(buffer)) != -1) 
            {
                out.write(buffer, 0, bytesRead);
            }
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            throw(e);
        }
        finally 
        {
    		try
    		{
	            if (in != null)
	            {
	                in.close();
	            }
	            if (out != null)
	            {
	                out.close();
	            }
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    			throw(e);
    		}
        }
    }

	/**
	 * Sets an image as the wallpaper.
	 */
    private void setAsWallpaper(int index) 
	{
        if (canSetWallpaper)
        {
	    	// Before GINGERBREAD, and when WallpaperCompat says no chooser is needed, the asset is
	    	// written straight to the system wallpaper without copying; every other case takes the
	    	// chooser path below.
	    	if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperCompat.isChooserRequired())
	        {
	        	String filename = getImagePath(index);
	        	if (filename != "")
	        	{
	        		try 
	                {
	        			// The flag is raised before setStream so that the wallpaper-changed
	        			// broadcast this write causes finds it set and shows the success toast.
	        			wallpaperSetPending = true;
		                InputStream inputStream = getResources().getAssets().open(filename);
		                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		                wallpaperManager.setStream(inputStream);
		                inputStream.close();

		                getActivityTitleForAnalytics();
	                } 
	                catch (IOException e) 
	                {
			        	// The failure toast replaces the success toast, since the flag is cleared
			        	// first.
			        	wallpaperSetPending = false;
	                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	                }
	        	}
	        } 
	        else if (canSetWallpaper) 
	        {
	        	Uri uri = null;
	        	String filename = getImagePath(index);
	        	if (filename != "")
	        	{
	        		// The chooser needs a file other apps can open, so the asset is first copied
	        		// to external storage; the permission requested in onContextItemSelected
	        		// covers this write.
	        		Uri fileUri = getImageUri(index, canSetWallpaper);
	        		File file = new File(fileUri.getPath());
		            String filePath = file.getAbsolutePath();
		            // Looks for a MediaStore row whose DATA column equals the copy's absolute
		            // path. If the scanner has already indexed it, that row's id becomes the
		            // content uri.
		            Cursor cursor = getContentResolver().query( 
		            		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		            		new String[] { MediaStore.Images.Media._ID },
		            		MediaStore.Images.Media.DATA + "=? ",
		            		new String[] { filePath }, null);
		            if ((cursor != null) && cursor.moveToFirst()) 
		            {
		                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
		                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		            } 
		            else if (file.exists()) 
		            {
		            	ContentValues values = new ContentValues();
		                values.put(MediaStore.Images.Media.DATA, filePath);
		                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		            }
		            if (cursor != null)
		            {
		            	cursor.close();
		            }
	
		            if (uri != null) 
		            {
		            	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	                    intent.setDataAndType(uri, "image/*");
	                    intent.putExtra("mimeType", "image/*");
	                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    
		                getActivityTitleForAnalytics();
		                
                        try
		                {
		                    startActivity(chooserIntent);
		                }
                        catch (ActivityNotFoundException e)
                        {
    	        	        // When no activity can handle the chooser, the app falls back to
    	        	        // WallpaperCompat's fallback if it has one, and otherwise to the same
    	        	        // direct setStream write as the pre-GINGERBREAD branch.
    	        	        if (WallpaperCompat.hasFallback())
    	        	        {
			                	WallpaperCompat.showFallback(this);
    	        	        }
    	        	        else
    	        	        {
    	        	        	try
    	        	        	{
	    	                	if (filename != "")
	    	                	{
	    	                		try 
	    	                		{
	    	                			wallpaperSetPending = true;
	    				                InputStream inputStream = getResources().getAssets().open(filename);
	    				                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
	    				                wallpaperManager.setStream(inputStream);
	    				                inputStream.close();
	
	    				                getActivityTitleForAnalytics();
	    			                } 
	    			                catch (IOException e1) 
	    			                {
	    					        	wallpaperSetPending = false;
	    			                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    			                }
	    	                	}
    	        	        	}
    	        	        	catch (NullPointerException e1)
    	        	        	{
    	        	        	}
    	        	        }
                        }
		            } 
		        }
	        }
        }
    }


	
    /**
     * Runs for every wallpaper change while the activity exists, but reacts only to the change
     * that wallpaperSetPending announces.
     */
    private final class WallpaperReceiver extends BroadcastReceiver 
    {
        @Override
        public final void onReceive(Context context, Intent intent) 
        {
            if (wallpaperSetPending) 
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after one toast, so later wallpaper changes made elsewhere stay silent.
                wallpaperSetPending = false;
            }
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so wallpaper broadcasts are
        // received even while the activity is in the background.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        
        if (themeId == -1) 
        {
            themeId = ThemeHelper.getThemeId(this);
        }


        setToolbarTitle(R.string.Gallery128232_activity_title);
        
        recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Size thumbnails so that at least three fit along the shorter screen side
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			// Example for a 1920x1080 display: the size starts at min(640, 360) = 360, and 1920 /
			// 360 gives 5 columns against an exact 5.33, so there are 6 columns. The size then
			// becomes 1920 / 6 = 320. On a 1080x1920 display the division is exact, giving 3
			// columns of 360.
			columnCount = display.getWidth() / thumbnailSize;
			double exactColumnCount = ((double) display.getWidth() / thumbnailSize);
			if (columnCount < exactColumnCount)
			{
				columnCount++;
			}
			// The size is recomputed so that the rounded-up column count fills the width; at most
			// a few remainder pixels are left over.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
	        
    		// Any unknown layoutType falls through to the linear list along with LIST_LAYOUT.
    		switch (layoutType)
    		{
    			case LayoutType.LIST_LAYOUT:
    			default:
    				layoutManager = new LinearLayoutManager(this);
    				break;
    			case LayoutType.GRID_LAYOUT:
    				layoutManager = new GridLayoutManager(this, columnCount);
    				break;
    		}
	        recyclerView.setLayoutManager(layoutManager);
	
	        adapter = new GalleryAdapter(this);
	        if (layoutType == LayoutType.GRID_LAYOUT)
	        {
	        	float itemMargin = 4.0F;
	        	
	        	// The 4.0F spacing decoration is added only for the grid, where cells sit side by
	        	// side.
	        	RecyclerView.ItemDecoration itemDecorator = new GridSpacingDecoration(this, itemMargin);
	        	recyclerView.addItemDecoration(itemDecorator);
	        }
	        
	        recyclerView.setAdapter(adapter);
		}
		// The content ad is loaded even when the layout has no recycler.
		AdHelper.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    
    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onResume() 
    {
        super.onResume();
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
    }

    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; skipping it would leak the receiver.
        unregisterReceiver(wallpaperChangedReceiver);
    }    

    @Override
    protected void setContentView() 
    {
        // onCreate looks up R.id.recycler and R.id.contentAdLayout in this layout; without the
        // recycler, no grid is set up.
        setContentView(R.layout.photo_index_main);        
    }

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean retVal = true;
		int index = item.getItemId();
		// NO_POSITION (-1) comes from a holder that was not bound at the moment the menu was
		// built, so the item goes to the superclass.
		if (index != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId())
			{ 
			case 1:
				if (canSetWallpaper)
				{
					// The request code and position are saved before the permission check, so the
					// dialog listener and the result callback act on the same photo.
					permissionRequestCode = REQUEST_WRITE_EXTERNAL_PERMISSION;
					selectedPosition = index;
					// With the permission already granted, the wallpaper is set at once; otherwise
					// setAsWallpaper runs only from onRequestPermissionsResult.
					if (ContextCompat.checkSelfPermission(this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
		            		!= PackageManager.PERMISSION_GRANTED) 
		            {
			        	// Should we show an explanation?
			            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
			            		android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
			            {
    			            String rationaleString = getString(R.string.file_save_permission_request);
    			            // One listener serves both buttons: only BUTTON_POSITIVE asks for the
    			            // permission, and Cancel leaves the wallpaper unset.
    			            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
			                {
    			            	@Override
    			            	public final void onClick(DialogInterface dialog, int buttonId) 
    			            	{
    			            		switch (buttonId) 
    			            		{
    			            			case DialogInterface.BUTTON_POSITIVE:
					            			//Prompt the user once explanation has been shown
					            			ActivityCompat.requestPermissions(Gallery128232.this,
					            					new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					            							permissionRequestCode);
    			            				break;
										default:
											break;
    			            		}
    			            	}
			                };
			                new AlertDialog.Builder(this)
	                            .setMessage(rationaleString)
	                            .setPositiveButton(android.R.string.ok, buttonListener)
	                            .setNegativeButton(android.R.string.cancel, buttonListener)
	                            .create()
	                            .show();
			            } 
			            else 
			            {
			            	// No explanation needed; request the permission
					            ActivityCompat.requestPermissions(this,
					            		new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					            		REQUEST_WRITE_EXTERNAL_PERMISSION);
				            } 
						} 
					else
					{
						setAsWallpaper(selectedPosition);
					}
				}
				break;
			case 2:
				break;
			case 3:
				if (canShare)
				{
						Intent shareIntent = null;
						if (canShare)
						{
				        	// The share path needs no storage permission because nothing is
				        	// copied. The stream uri is the FileAssetProvider authority followed
				        	// by the asset path.
				        	shareIntent = new Intent(Intent.ACTION_SEND);
				        	shareIntent.setType("image/jpeg");
				        	String filename = getImagePath(index);
				        	if (filename != "")
				        	{
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.cylenor.wallpaperhd.uut.provider.FileAssetProvider/" + filename));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
				        	}
				        	else
				        	{
				        		// An empty photo path yields no intent, so nothing is started.
				        		shareIntent = null;
				        	}
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
			default:
				// Group ids this screen did not add are left to the superclass.
				retVal = super.onContextItemSelected(item);
				break;
			}
		}
		else
		{
			retVal = super.onContextItemSelected(item);
		}
		return retVal;
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) 
    {
        // Only the single storage permission is ever requested, so only grantResults[0] is
        // checked. A cancelled request yields empty arrays and is ignored.
        switch (requestCode) 
        {
	        case REQUEST_WRITE_EXTERNAL_PERMISSION: 
	        {
	            
	        	// If request is cancelled, the result arrays are empty
	            if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	            {
					setAsWallpaper(selectedPosition);
	            } 
	            return;
	        }
	    	default:
	            // Other request codes belong to the superclass.
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }
    
}
