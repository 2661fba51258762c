package com.garranor.yulu.quote;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery203931_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	private static AndromoActivity.ThemeHelper navHelper = new AndromoActivity.ThemeHelper();
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	// this value is used on M to identify the request to get the runtime file access permission
	private int permissionRequestCode;
	int selectedPosition = -1;
	private boolean useIntentIndex = true;
	private boolean wallpaperSupported = !DeviceFeatures.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	private boolean wallpaperPending = false;
	private boolean captionsShown = captionsAvailable;
	private ImageCache imageCache = null;

	private Uri copyToPictures(int positionInAdapter, boolean isWallpaper){
		// copy the file to the Pictures folder
		   String assetFilePath = getPhotoPath(positionInAdapter);
		   if(assetFilePath != ""){
		  			  
			   Uri sourceAssetUri = Uri.parse(assetFilePath);
			   if(sourceAssetUri != null){
				   // parse out the file separator components
					String uriString = sourceAssetUri.getLastPathSegment(); 
					// The extension keeps its leading dot. For example, "photo.png" gives ".png".
					int extensionPosition = uriString.lastIndexOf(".");
					String filename = uriString; 				
					String fileExtension = uriString.substring(extensionPosition);
	
					// Wallpapers always use the base name "wallpaper" with the source's extension.
					// Repeated sets then become wallpaper1, wallpaper2 and so on through
					// uniqueFileUrl.
					if(isWallpaper){
						if((filename == null) || "".equals(filename)){
							// There should always be some sort of filename but set
							// it to a generic value if this asset was somehow returned without one
							filename = "wallpaper";
							fileExtension = ".jpg";
						}else{
							// use a fixed filename for wallpapers
							String wallpaperType = filename.substring(filename.lastIndexOf("."));
							filename = "wallpaper";
							fileExtension = wallpaperType;
						}
					}else{ // isWallpaper
						if((filename == null) || "".equals(filename)){
							// There should always be some sort of filename but set
							// it to a generic value if this asset was somehow returned without one
							filename = "image";
							fileExtension = ".jpg";
						}						
					}
					// Get the right destination for the asset
					//
					// for api 8 or higher use APIs to return the pictures directory
					File picturesPathFile;
				    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
				    	// Copies go into an app-specific subfolder of the public Pictures
				    	// directory.
				    	picturesPathFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "\u8bed\u5f55\u63a7");
				    }else{
				    	// for api < 8 build the Pictures path under the external storage directory
				    	picturesPathFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "\u8bed\u5f55\u63a7");
				    }
				    // mkdirs creates any missing parent folders as well.
				    if(!picturesPathFile.exists()){
				    	// create the directory since it doesn't exist yet
				    	picturesPathFile.mkdirs();
				    }
				    String picturesPathString = picturesPathFile.getAbsolutePath();
				    
					String destinationFile = picturesPathString;
					if(picturesPathString != null){
						// Change the filename as needed to make it unique
						destinationFile = uniqueFileUrl(picturesPathString, filename, fileExtension);					
					}
					Uri destinationFileUri = null;
					File destinationFilePath = null;
					if(destinationFile != null){
						destinationFileUri = Uri.parse(destinationFile);
						if(destinationFileUri != null)
							destinationFilePath = new File(destinationFileUri.getPath());
					}
					
					// Copy the asset to the final location
					if(destinationFilePath != null){
						    
						     try {
								copyAssetToFile(getResources().getAssets().openFd(assetFilePath), destinationFilePath);
							    // The media scanner broadcast lets the copied file be indexed, so
							    // the MediaStore lookup in setAsWallpaper can later find it by
							    // path.
							    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationFileUri));						
							} catch (IOException e) {
								e.printStackTrace();
								destinationFileUri = null;
							}					    			   
					}
					// A failed copy returns null.
					return destinationFileUri;
			   }
		   }
		   return null;
	}
	
	/**
	 * Builds a name that no existing file in basePath uses. It tries filename+extension first,
	 * then appends 1, 2, 3 and so on before the extension. For example, if "wallpaper.jpg" and
	 * "wallpaper1.jpg" both exist, the result ends in "wallpaper2.jpg".
	 */
	private static String uniqueFileUrl(String basePath, String filename, String extension){
		File testFile;
		int tempNum = 0;
		String currentTempPath;
		currentTempPath = filename + extension;

		testFile = new File(basePath, currentTempPath);
		
		while(testFile.exists()){
			tempNum++;
			currentTempPath = filename + tempNum + extension;
			testFile = new File(basePath, currentTempPath);					
		}
		return "file://" + basePath + File.separator + currentTempPath;
	}

	/**
	 * Copies the asset in 8192-byte chunks. Both streams are closed in finally. An IOException
	 * from copying or closing is logged and then rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destination) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));
			int read;
			// read returns -1 only at the end of the stream. Only the bytes actually read are
			// written, because the last chunk is usually shorter than the buffer.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
    public void onPageScrollStateChanged(int position) {	
		// no-op
    }
    
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Refreshes both the given page and the one after it with the current caption setting.
		// When position+1 is past the last page, refreshFragment ignores it.
		refreshFragment(position, captionsShown, false);
		refreshFragment(position+1, captionsShown, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.currentView = null;
		refreshFragment(position, captionsShown, false);
	}
	@Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery203931_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Unpinned detail styles are swapped for their pinned counterparts. Any other style id is
     * returned unchanged.
     */
    @Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		switch(resId) {
		case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
			break;
		case R.style.DetailOverrides_UnpinnedNoImage:
			resId = R.style.DetailOverrides_PinnedNoImage;
			break;
		}
		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return navHelper.hasTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The code 2 must match the value checked in onRequestPermissionsResult. Otherwise the grant
	 * result would be passed to super and the wallpaper never set.
	 */
	private void checkPermissionAndSetWallpaper(){
		// request permission if required and then do the wallpaper set
		
		// set the value to know which permission request was made when the results come back
		permissionRequestCode = 2;
		
		// Check for the permission to write to files on the device
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
	            != PackageManager.PERMISSION_GRANTED) {
			
			// Should we show an explanation? If request was already denied once then explain its usage
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                WRITE_EXTERNAL_STORAGE)) {
	            // Show an explanation to the user *asynchronously* -- don't block
	            // this thread waiting for the user's response! After the user
	            // sees the explanation, try again to request the permission.
	        	
	    	    String message = getString(R.string.file_save_permission_request);
	    	    // Only BUTTON_POSITIVE triggers the permission request. Any other button value
	    	    // falls through the switch and does nothing.
	    	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    	       @Override
	    	       public final void onClick(DialogInterface dialog, int which) {
	    	            switch (which){
	    	            case DialogInterface.BUTTON_POSITIVE:
	    	    	        ActivityCompat.requestPermissions(Gallery203931_Content.this,
	                                new String[]{WRITE_EXTERNAL_STORAGE},
	                                permissionRequestCode);
	    	            	break;
	    	            } //end switch
	    	        }
	    	    };
	    	    
	    	    android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this)
	            	.setMessage(message)
	            	.setPositiveButton(android.R.string.ok, dialogClickListener)
	            	// in this case call the same handler with no for instead of a separate negativeClickListener
	            	.setNegativeButton(android.R.string.cancel, dialogClickListener)
	            	.create();
	    	    
	    	    alertDialog.show();
	        } else {
	            // No explanation needed, we can request the permission.
	            // The callback method gets the result of the request.
	            ActivityCompat.requestPermissions(this,
	                    new String[]{WRITE_EXTERNAL_STORAGE},
	                    permissionRequestCode);
	        }
	    } else {
			// When the permission is already granted, the wallpaper is set straight away without a
			// request.
			setAsWallpaper(pager.getCurrentItem());
	    }

	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids must match those passed to menu.add in onCreateContextMenu: 1 is wallpaper and
        // 3 is share. Group 2 is consumed with no action.
        int photoIndex = pager.getCurrentItem();
        if(photoIndex != -1) {
			switch (item.getGroupId()) {
			case 2: // details
				break;
			case 3: // share
				if(shareEnabled) {
					Intent shareIntent = createShareIntent(photoIndex);
					if(shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case 1: // wallpaper
				if(wallpaperSupported) {
					checkPermissionAndSetWallpaper();
				}
				break;
			default:
	            return super.onContextItemSelected(item);
			}
			return true;
        } else {
        	return super.onContextItemSelected(item);
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery203931_activity_title);
		// When the activity is recreated, the saved caption state wins, defaulting to true if the
		// key is absent. On a fresh start it follows captionsAvailable.
		if(savedInstanceState != null)
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		else
			captionsShown = captionsAvailable;

		imageCache = ImageCache.getInstance(this);
		// Watch for wallpaper changes
		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy. The two calls must stay paired or the
		// receiver is leaked or unregistered twice.
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
		
		// Create an adapter for the ViewPager
		pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager()); 

	    pager = this.findViewById(R.id.pager);
	    // Converts 16dp to pixels for the gap between pages. For example, a display density of 2.0
	    // gives 32 px.
	    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
	            .getDisplayMetrics()));        
	    pager.setAdapter(pagerAdapter);
	    pager.setOnPageChangeListener(this);
	    
	    if(useIntentIndex) {
	    	Bundle extras = getIntent().getExtras();
	    	// -1 means no index was supplied, and only a real index is passed on to the pager.
	    	int photoIndex = (extras == null) ? -1:extras.getInt("index_position", -1);
	        if(photoIndex != -1) {
	            pager.setCurrentItem(photoIndex, false);
	        }
	    }

        findViewById(R.id.contentAdLayout);
        int adType = com.garranor.yulu.quote.ads.AdConfig.adType;
        AdLoader.load();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Conditionally add menu options supported on this device
		if(wallpaperSupported) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if(shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Optional items are removed from the inflated menu when the device or configuration does
        // not support them.
        if(menu != null) {
        	if(!captionsAvailable)
        		menu.removeItem(R.id.captions);
        	if(!wallpaperSupported)
        		menu.removeItem(R.id.set_as_wallpaper);
	    }
        // Conditionally add menu options supported on this device
        if(shareEnabled) {
    		// The share item is added in code with a fixed id, so onOptionsItemSelected can match
    		// R.id.share.
    		final MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
    		if (item != null) {
    			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    			if (item != null) {
    				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    				item.setIcon(R.drawable.ic_share_black_24dp);
    			}
    		}        
        }
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        int adType = com.garranor.yulu.quote.ads.AdConfig.adType;
        AdLoader.load();
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.captions:
        	// The visible page animates its caption change. Other live pages switch without
        	// animation.
        	captionsShown = !captionsShown;
        	int visibleFragmentIndex = pager.getCurrentItem();
        	refreshFragment(visibleFragmentIndex, captionsShown, true);
        	PhotoViewerFragment f;
        	for(int i = 0; i < pagerAdapter.getCount(); i++) {
        		Fragment fragment = null;
        		// Pages that were never created, or whose reference was cleared, give null here
        		// and are skipped.
        		WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
        		if(fragmentRef != null)
        			fragment = fragmentRef.get();
        		f = (PhotoViewerFragment) fragment;
        		if((i != visibleFragmentIndex) && (f != null))
        			f.setCaptionsVisible(captionsShown, false);
        	}
            return true;
        case R.id.set_as_wallpaper:
        	checkPermissionAndSetWallpaper();
            return true;
        case R.id.share:
        	startActivity(createShareIntent(pager.getCurrentItem()));
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// 2 is the file save permission request code
		if(requestCode == 2) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
				// permission granted so take the action to finish
				setAsWallpaper(pager.getCurrentItem());
			}
		}else{
			// if not one of the requests handled then pass it on to the super method
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same "CaptionState" key that onSaveInstanceState writes, with the same default
		// of true.
		if(savedInstanceState != null)
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Save current state so it can be restored later if the context is destroyed
        if(outState != null)
        	outState.putBoolean("CaptionState", captionsShown);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	/**
	 * Returns null when sharing is off or the index has no photo. Otherwise it returns a chooser
	 * for an image/jpeg send whose stream is the asset path under the FileAssetProvider content
	 * authority.
	 */
	private Intent createShareIntent(int photoIndex) {
		Intent shareIntent = null;
		if(shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String photoPath = getPhotoPath(photoIndex);
			if(photoPath != "") {
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garranor.yulu.quote.provider.FileAssetProvider/" + photoPath));
			} else {
				shareIntent = null;
			}
		}
		return (shareIntent != null) ? Intent.createChooser(shareIntent, getString(R.string.share_using)):null;
	}
	
	/**
	 * Returns "" for an index outside the array or an empty entry. The folder prefix here must
	 * match the one used in PhotoPagerAdapter.getItem.
	 */
	private String getPhotoPath(int photoIndex) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery203931_photo_files);
		return ((photoIndex >= 0) && (photoIndex < photoFiles.length) && !"".equals(photoFiles[photoIndex])) ? "Gallery203931/gallery_982058_860418_203931/" + photoFiles[photoIndex]:"";
	}
	
    /**
     * An index outside 0..getCount()-1 is ignored. instantiateItem returns the fragment the
     * adapter already holds for that page, or creates one.
     */
    private void refreshFragment(int fragmentIndex, boolean showCaption, boolean animate) {
        if ((fragmentIndex >= 0) && (fragmentIndex < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, fragmentIndex);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaption, animate);
            }
        }
    }

	private void setAsWallpaper(int photoIndex) {
		if(wallpaperSupported) {
			// The chooser path runs on API 9 and higher or when WallpaperHelper supports it.
			// Otherwise the asset is streamed directly to WallpaperManager.
			if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.isChooserSupported()){
				if(wallpaperSupported) {
					// handling setting the wallpaper here
				   String assetFilePath = getPhotoPath(photoIndex);
				   if(assetFilePath != ""){
					   
						// copy the wallpaper from assets to the real file system 
						// in order to set it correctly
						boolean isWallpaper = true;
						Uri imageUri = copyToPictures(photoIndex, isWallpaper);
						if (imageUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						
						// try to launch the chooser for the given wallpaper image path
						File wallpaperFile = new File(imageUri.getPath());
						String wallpaperFilePath = wallpaperFile.getAbsolutePath();
						
					    //Get the content uri for the file from the content resolver
					    ContentResolver contentResolver = getContentResolver();
					    // Looks up the MediaStore row whose DATA column equals the copied file's
					    // absolute path. The ACTION_ATTACH_DATA intent below needs a content URI
					    // rather than a file path.
					    Cursor cursor = contentResolver.query(
					    		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					    		new String[] { MediaStore.Images.Media._ID },
					    		MediaStore.Images.Media.DATA + "=? ",
					    		new String[] { wallpaperFilePath }, null);
					    
					    Uri wallpaperContentUri = null;
					    if (cursor != null && cursor.moveToFirst()) {
					        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					        // An existing row reuses its id. For example, id 42 gives
					        // EXTERNAL_CONTENT_URI with "/42" appended.
					        wallpaperContentUri = Uri.withAppendedPath(
					        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					    } else if (wallpaperFile.exists()) { 
					    
					    	//Add the image to the system image content provider
					        ContentValues values = new ContentValues();
					        values.put(MediaStore.Images.Media.DATA, wallpaperFilePath);
					        // When no row matched but the file exists, a new MediaStore row is
					        // inserted for it. If the file does not exist either, the URI stays
					        // null and no chooser is launched.
					        wallpaperContentUri = contentResolver.insert(
					        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					    }
					    if (cursor != null) {
					        cursor.close();
					    }

					    // create the intent to set the wallpaper
					    if(wallpaperContentUri != null) {
						    Intent newIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						    newIntent.setDataAndType(wallpaperContentUri, "image/*");
						    newIntent.putExtra("mimeType", "image/*");
						    // The two grant flags are separate bits, so adding them gives the same
						    // value as OR-ing them.
						    newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION + Intent.FLAG_GRANT_READ_URI_PERMISSION);
						    
						    // pass in custom title
						    String chooserTitle = getString(R.string.set_as_chooser_title);
						    Intent alwaysChooserIntent = Intent.createChooser(newIntent, chooserTitle);
						    
						    // The chooser is started with FLAG_ACTIVITY_NEW_TASK, so it opens in a
						    // new task.
						    alwaysChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    
						    // launch the set as chooser to set the wallpaper
							getActivityTitleForAnalytics();
						    
						    try {
						    	startActivity(alwaysChooserIntent);
						    } catch (ActivityNotFoundException anfe) {
						    	if(WallpaperHelper.hasFallback()) {
						    		WallpaperHelper.showFallback(this);
						    	} else {		    					    	
							    try{
							    	// fall back on the original method if the ATTACH_DATA intent isn't available
									if(assetFilePath != ""){
										 // Set to a flag to true that will announce when the wallpaper has been changed
										 // in a broadcast notification via WallpaperChangedReceiver
										 wallpaperPending = true;
		
										 InputStream imageStream = getResources().getAssets().open(assetFilePath);
										 WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										 try {
											 wallpaperManager.setStream(imageStream);
										 } finally {
											 imageStream.close();
										 }
										 
										 getActivityTitleForAnalytics();
									}
								} catch (IOException e) {
									// Failed to set wallpaper, reset the pending flag
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								} catch (NullPointerException npe) {
									// give up silently
								}
						    	}
						    }
					    }
					}
				}
			} else {
				// run the original method if the new one isn't available
				String assetFilePath = getPhotoPath(photoIndex);
				if(assetFilePath != ""){
					try {
						// Set to a flag to true that will announce when the wallpaper has been changed
						// in a broadcast notification via WallpaperChangedReceiver
						wallpaperPending = true;

						InputStream imageStream = getResources().getAssets().open(assetFilePath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(imageStream);
						} finally {
							imageStream.close();
						}
						
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						// Failed to set wallpaper, reset the pending flag
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	// A simple implementation of an Android BroadcastReceiver that listens for wallpaper changes
	// to provide a toast message notifying the user their wallpaper has been changed.
	// It uses the wallpaperPending member variable to protect against false positives if the
	// wallpaper is changed by another app.
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The toast only shows for a change this activity requested. Clearing the flag
			// afterwards limits it to one toast per request.
			if(wallpaperPending) {
				// Show a message to let user know their wallpaper has been changed
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}
	
	// Creates the photo pages and keeps weak references to the created fragments.
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Keyed by page position. The references are weak so that fragments dropped by the state
		 * adapter can still be collected.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
		    super.destroyItem(container, position, object);
		    // Clears the weak reference but keeps the key. Later lookups for this position then
		    // get a reference whose get() returns null.
		    WeakReference<Fragment> oldWeakFragmentRef = fragmentRefs.get(position);
		    
		    if (oldWeakFragmentRef != null)
		        oldWeakFragmentRef.clear(); 
		}
	  
		@Override
		public int getCount() {
           // The page count is the number of file entries. The title and caption arrays are
           // indexed by the same position, so they need at least as many entries.
           return getResources().getStringArray(R.array.Gallery203931_photo_files).length;

		}

		@Override
		public Fragment getItem(int position) {
            Resources res = getResources();
            if(res != null){
            	String[] fileNameArray = res.getStringArray(R.array.Gallery203931_photo_files);
                String[] titleArray = res.getStringArray(R.array.Gallery203931_photo_titles);
                String[] captionArray = res.getStringArray(R.array.Gallery203931_photo_captions);
                if((fileNameArray != null) && (titleArray != null) && (captionArray != null))
                    return PhotoViewerFragment.newInstance(
                           "Gallery203931/gallery_982058_860418_203931/" + fileNameArray[position],
                           titleArray[position],
                           captionArray[position],
                           captionsShown,
                           imageCache);
            }
            // Returns null when resources or any of the three arrays are unavailable.
            return null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    Object obj = super.instantiateItem(container, position);
		    if (obj != null) {
		        PhotoViewerFragment newFragment = (PhotoViewerFragment) obj;
		        WeakReference<Fragment> oldWeakFragmentRef = fragmentRefs.get(position);
		        if (oldWeakFragmentRef != null)
		            oldWeakFragmentRef.clear(); 
		        // Replaces any earlier reference for this position, so the map always points at
		        // the most recently instantiated fragment.
		        fragmentRefs.put(position, new WeakReference<Fragment>(newFragment));         
		    }
		    return obj;
		}

	}
}
