/*
 * Shows one gallery's photos, listed in string-array resources, as swipeable pages, and lets the
 * user toggle captions, share the current photo or set it as wallpaper. PhotoPagerAdapter builds a
 * PhotoViewerFragment for each array entry and keeps weak references to them by position. The
 * caption toggle and the page callbacks use those references to push the shared captionsVisible
 * flag to live pages. Setting a wallpaper runs checkStoragePermission, then applyWallpaper, which
 * either streams the asset to WallpaperManager or exports it to public storage, registers it in
 * MediaStore and offers it to a "set as" chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast only while wallpaperPending is set.
 */
package com.garranor.yulu.quote;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garranor.yulu.quote.ads.AdConfig;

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

public class Gallery204436_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Listens for system wallpaper-change broadcasts and reads and clears the outer activity's
	 * wallpaperPending flag, so changes made while no request is outstanding show nothing.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			//We are only currently interested in wallpaper change events if we have set the current wallpaper. Therefore we only show a toast when the pending flag is set.
			if (Gallery204436_Content.this.wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Clearing here means only the first change broadcast after a request shows the
				// toast.
				Gallery204436_Content.this.wallpaperPending = false;
			}
		}
	}

	/**
	 * Shared by all instances; isParentReachable asks it whether the "material" theme is applied.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	/**
	 * Because this is false, onCreateOptionsMenu removes the captions menu item.
	 */
	private boolean captionsAvailable = false;
	private ImageCache imageCache = null;
	/**
	 * Starts false; onCreate and onRestoreInstanceState may overwrite it from the saved
	 * "CaptionState" key, and the captions menu item flips it. New fragments from getItem and
	 * every refreshed page take their caption state from it.
	 */
	private boolean captionsVisible = captionsAvailable;
	/**
	 * Created in onCreate before the pager's adapter is set; refreshPhotoFragment and the captions
	 * toggle read its count and fragmentRefs.
	 */
	PhotoPagerAdapter pagerAdapter;

	/**
	 * Supplies one PhotoViewerFragment per photo and records which fragment currently sits at each
	 * position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak references so this map does not keep alive fragments the state adapter has
		 * released; a lookup can therefore yield a reference whose get() is null, and callers must
		 * check for it.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final int getCount()
		{
			// The page count comes only from the files array; getItem indexes the titles and
			// captions arrays by the same position, so they must be at least as long.
			return getResources().getStringArray(R.array.Gallery204436_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			Resources resources = getResources();
			if (resources != null)
			{
				// The three arrays are parallel: entry i of each describes photo i.
				final String[] photoFiles = resources.getStringArray(R.array.Gallery204436_photo_files);
				final String[] photoTitles = resources.getStringArray(R.array.Gallery204436_photo_titles);
				final String[] photoCaptions = resources.getStringArray(R.array.Gallery204436_photo_captions);
				
				// The asset path is the gallery folder prefix plus the file entry, the same form
				// getPhotoAssetPath builds; the shared imageCache and the current caption flag go
				// to the new fragment.
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
					return PhotoViewerFragment.newInstance("Gallery204436/gallery_982058_860418_204436/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
			}
			
			// Reached only when resources or one of the arrays is unavailable.
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns either a fragment restored for this position or a new one
			// from getItem.
			Object retval = super.instantiateItem(container, position);

			if (retval != null)
			{
				PhotoViewerFragment f = (PhotoViewerFragment)retval;
				
				//Re-assign at the given position even if it already exists.
				//Either the instantiated object will have been newly-created in which case it will always be assigned against its position,
				//or it will be a retained object in the same position it was previously assigned to.
				//getItem() may have been called beforehand, but that will always return a new object so we'll need to assign to its
				//correct position here where that object is actually stored.
				WeakReference<Fragment> existing = fragmentRefs.get(position);
				Fragment tmpFrag=null;
				if(existing!=null)
					tmpFrag = existing.get();

				// The old reference is cleared before the new one replaces it, so anything still
				// holding the previous WeakReference sees null.
				if(tmpFrag != null)
					existing.clear();

				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}

			return retval;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			// After the superclass removes the fragment, its reference is cleared but the map
			// entry stays; later lookups get null from get() and skip it.
			super.destroyItem(container, position, object);

			//Clear the Fragment reference at the given position.
			WeakReference<Fragment> existing = fragmentRefs.get(position);
			Fragment tmpFrag=null;
			if(existing!=null)
				tmpFrag = existing.get();

			if(tmpFrag!=null)
				existing.clear();
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	private boolean wallpaperPending = false; // Use to track receipt of WALLPAPER_CHANGED intent that we specifically asked for

	/**
	 * Read once when the activity is built; it gates the wallpaper menu entries and
	 * applyWallpaper.
	 */
	private boolean wallpaperEnabled = ! DeviceFeatures.isWallpaperDisabled();
	/**
	 * Gates the share entries in both menus and createShareIntent.
	 */
	private boolean shareEnabled = true;

	/**
	 * Copies the asset in 8 KB chunks through buffered streams, closing both in the finally block;
	 * an IOException from copying or closing is logged and rethrown so exportPhotoFile can treat
	 * the export as failed.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
		int read;
		byte[] bytes = new byte[8192]; 
		
		try 
		{
			inputStream = new BufferedInputStream(assetFd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
			
			// read returns -1 at end of stream; each write uses the count just read, so a final
			// partial chunk is written exactly.
			while ((read = inputStream.read(bytes)) != -1) 
			{
				outputStream.write(bytes, 0, read);
			}
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
			throw ex;
		} 
		finally 
		{
			try 
			{
				if (inputStream != null) 
					inputStream.close();
				
				if (outputStream != null) 
					outputStream.close();
			} 
			catch (IOException ex) 
			{
				ex.printStackTrace();
				throw ex;
			}
		}		
	}
	
	private static String uniqueFileUrl(String pathname, String userBase, String userExt)
	{
		File base = new File(pathname, userBase + userExt);
		
		for (int i = 1; base.exists(); i++)
		{
			base = new File(pathname, userBase + i + userExt);
		}
		
		return "file://" + pathname + File.separator + base.getName();
	}
	
	/**
	 * This copies the asset into a Pictures subfolder under a unique name and asks the media
	 * scanner to index it. It returns null when the asset path is empty or the copy throws.
	 */
	private Uri exportPhotoFile(int index, boolean isWallpaper)
	{
		Uri photoUri = null;
		String assetPath = getPhotoAssetPath(index);
		String storageDir = "";
		String filename = "";
		String ext = "";
		File outFile = null;
		
		if (assetPath != "")
		{
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null)
			{
				// For an asset path ending in "photo.png", filename is "photo.png" and ext becomes
				// ".png".
				filename = assetUri.getLastPathSegment();
				ext = filename.substring(filename.lastIndexOf("."));

				// Wallpaper exports are always named "wallpaper" with the original extension, so
				// repeated exports become wallpaper.png, wallpaper1.png and so on through
				// uniqueFileUrl.
				if (isWallpaper)
				{
					if ((filename != null) && (! "".equals(filename)))
					{
						ext = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else
					{
						filename = "wallpaper";
						ext = ".jpg";
					}
				}
				else
				{
					//If this is not a wallpaper, set defaults in case anything unexpectedly goes wrong.
					if ((filename == null) || ("".equals(filename)))
					{
						filename = "image";
						ext = ".jpg";
					}
				}

				File exportDir = null;

				// Below Froyo the public Pictures directory is built by hand under the external
				// storage root; both branches end in the same fixed subfolder name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "语录控");
				}
				else
				{
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "语录控");
				}

				if (!exportDir.exists())
				{
					// If mkdirs fails, the copy below throws IOException, and exportPhotoFile
					// returns null.
					exportDir.mkdirs();
				}

				storageDir = exportDir.getAbsolutePath();
				if (storageDir != null)
				{
					filename = uniqueFileUrl(storageDir, filename, ext);
				}
				
				if (filename != null)
				{
					photoUri = Uri.parse(filename);
					
					if (photoUri != null)
					{
						outFile = new File(photoUri.getPath());
					}
				}
				  
				if (outFile != null)
				{
					try
					{
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(assetFd, outFile);
						// Asks the media scanner to index the new file so gallery apps can show
						// it; applyWallpaper inserts a MediaStore row itself if its query finds
						// none yet.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
						sendBroadcast(scanIntent);
					} 
					catch (IOException e)
					{
						e.printStackTrace();
						photoUri = null;
					}
				}
			}
		}
		
		return photoUri;
	}
	
	/**
	 * Returns "" for an index outside the array or an empty entry; every caller checks for ""
	 * before using the path.
	 */
	private String getPhotoAssetPath(int index)
	{
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery204436_photo_files);
		if ((index >= 0) && (index < photoFiles.length) && !"".equals(photoFiles[index]))
			return "Gallery204436/gallery_982058_860418_204436/" + photoFiles[index];
		else
			return "";
	}
	
	/**
	 * Sets photo index as wallpaper. Before Gingerbread, without chooser support, the asset is
	 * streamed to WallpaperManager; otherwise the photo is exported, given a MediaStore content
	 * URI and offered to a "set as" chooser, with a helper or direct fallback if no activity
	 * handles it.
	 */
	private void applyWallpaper(int index)
	{
		//Only continue if enabled by config.
		if (! wallpaperEnabled)
			return;

		//On devices older than Gingerbread, set the wallpaper directly unless the "set as" chooser is supported.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && ! WallpaperHelper.isChooserSupported())
		{
			String assetPath = getPhotoAssetPath(index);
			if (assetPath != "")
			{
				try
				{
					// The flag is set before setStream so the change broadcast caused by this call
					// finds it; the catch clears it again on failure.
					wallpaperPending = true;
					InputStream wallpaperStream = getResources().getAssets().open(assetPath);
					try
					{
						WallpaperManager.getInstance(Gallery204436_Content.this).setStream(wallpaperStream);
					}
					finally
					{
						wallpaperStream.close();
					}
					// Ok, no exception. But the wallpaper change won't necessarily have succeeded.
					getActivityTitleForAnalytics();
				}
				catch(IOException e)
				{
					wallpaperPending = false;
					Toast.makeText(Gallery204436_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			//Only continue if enabled by config.
			if (! wallpaperEnabled)
				return;

			//Otherwise export the photo and offer it to a "set as" chooser.
			String assetPath = getPhotoAssetPath(index);
			if (assetPath != "")
			{
				// wallpaperEnabled is always true at this point because of the early return, so
				// the export is named "wallpaper".
				Uri photoFile = exportPhotoFile(index, wallpaperEnabled);
				if (photoFile == null)
				{
					Toast.makeText(Gallery204436_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				File f = new File(photoFile.getPath()); 
				String absolutePath = f.getAbsolutePath();
				Uri setWallpaperMediaUri = null;
				
				String[] projection = new String[] { BaseColumns._ID };

				// Looks for an existing MediaStore image row whose DATA column equals the exported
				// file's absolute path.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);

				if ((cursor != null) && (cursor.moveToFirst()))
				{
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				    // The row id is appended to the images URI; for id 42 the result is the
				    // external images content URI followed by "/42".
				    setWallpaperMediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
				}
				else
				{
					// If the scanner has not indexed the file yet, a row pointing at it is
					// inserted so the chooser still receives a content URI.
					if (f.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, absolutePath);

						setWallpaperMediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
				}
				if (cursor != null)
				{
					cursor.close();
				}

				if (setWallpaperMediaUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(setWallpaperMediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// These flags let the app the user picks read the content URI it is handed.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK starts the chooser in its own task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try
					{
						startActivity(chooser);
					}
					catch (ActivityNotFoundException e)
					{
						//If no activity handles the chooser, fall back to the wallpaper helper or set the wallpaper directly.
						if (WallpaperHelper.hasFallback())
						{
							WallpaperHelper.showFallback(this);
						}
						else
						{
							try
							{
								if (assetPath != "")
								{
									try
									{
										wallpaperPending = true;
										InputStream wallpaperStream = getResources().getAssets().open(assetPath);
										try
										{
											WallpaperManager.getInstance(Gallery204436_Content.this).setStream(wallpaperStream);
										}
										finally
										{
											wallpaperStream.close();
										}
										// Ok, no exception. But the wallpaper change won't necessarily have succeeded.
										getActivityTitleForAnalytics();
									}
									catch(IOException ex)
									{
										wallpaperPending = false;
										Toast.makeText(Gallery204436_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch(NullPointerException ex)
							{
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checks to see if the app has the WRITE_EXTERNAL_STORAGE permission and raises a dialog so that the user can approve its use if not.
	 */
    private int storagePermissionRequestCode;

	/**
	 * Request code 2 matches the value onRequestPermissionsResult tests. If the permission is
	 * already granted the wallpaper is applied at once for the current page; otherwise it is
	 * applied from onRequestPermissionsResult after the user grants it.
	 */
	private void checkStoragePermission()
	{
		storagePermissionRequestCode = 2;

		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED)
		{
			// When the system says a rationale is due, a dialog explains it first; OK requests the
			// permission and Cancel only dismisses the dialog.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery204436_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						switch (whichButton)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery204436_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
								break;
							default:
								//Ignore click...this dialog will simply be dismissed.
						}
					}
				};

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener);
				AlertDialog alert = alertBuilder.create();
				alert.show();
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(Gallery204436_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
			}
		}
		else
		{
			applyWallpaper(pager.getCurrentItem());
		}
	}

	int initialIndex = -1;
	/**
	 * While true, onCreate opens the pager at the page passed in the "index_position" extra.
	 */
	private boolean useIntentIndex = true;
	PhotoViewPager pager;

	/**
	 * Updates the caption state of one page. The index is bounds-checked first, and
	 * instantiateItem returns that page's fragment through the adapter, which also re-records it
	 * in fragmentRefs.
	 */
	private void refreshPhotoFragment(int index, boolean showCaptions, boolean animate)
	{
		if ((index >= 0) && (index < pagerAdapter.getCount()))
		{
			PhotoViewerFragment f = ((PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index));
			if (f != null)
			{
				f.setCaptionsVisible(showCaptions, animate);
			}
		}
	}

	//Keep the caption state of the pages in view in sync while scrolling.
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a swipe both the current page and the next one are on screen, so both are synced.
		refreshPhotoFragment(position, captionsVisible, false);
		refreshPhotoFragment(position+1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position)
	{
		pager.currentView = null;
		refreshPhotoFragment(position, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	/**
	 * Returns a chooser wrapping an image/jpeg send intent, or null when sharing is disabled or
	 * the index has no asset. The stream URI is the provider authority followed by the asset path,
	 * so the photo is served straight from assets.
	 */
	private Intent createShareIntent(int index)
	{
		Intent intent = null;

		if (shareEnabled)
		{
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/jpeg");

			String assetPath = getPhotoAssetPath(index);
			if (assetPath != "")
			{
				Uri uri = Uri.parse("content://com.garranor.yulu.quote.provider.FileAssetProvider/" + assetPath);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			else
			{
				intent = null;
			}
		}

		if (intent != null)
		{
			return Intent.createChooser(intent, getString(R.string.share_using));
		}

		return null;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent shareIntent = null;

		int index = pager.getCurrentItem();

		if (index != -1)
		{
			// Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share;
			// group 2 is consumed without action, and other groups go to the superclass.
			switch (item.getGroupId())
			{
				case 1:
					//Set as wallpaper
					if (wallpaperEnabled)
					{
						// The wallpaper is applied only after the storage permission check passes.
						checkStoragePermission();
					}
					return true;

				case 2:
					return true;

				case 3:
					//Share
					if (shareEnabled)
					{
						shareIntent = createShareIntent(index);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	protected boolean isDetailActivity()
	{
		return true;
	}

	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/*
	* Show the equivalent Pinned style even when Unpinned for Photo gallery.
	*/
	protected int getDetailOverridesResId()
	{
		// Maps each unpinned detail style to its pinned counterpart; any other style is returned
		// unchanged.
		int theme = super.getDetailOverridesResId();

		if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (theme == R.style.DetailOverrides_UnpinnedNoImage)
			theme = R.style.DetailOverrides_PinnedNoImage;

		return theme;
	}

	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery204436_activity_title);
	}

	protected boolean isParentReachable()
	{
		return themeHelper.hasTheme(this, "material");
	}

	private void restoreCaptionState(Bundle savedInstanceState)
	{
		//Restore the captions visibility state if it was previously saved.
		if (savedInstanceState != null)
		{
			// When the bundle lacks the key the default is true, unlike the field's initial false.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// restoreCaptionState runs before the adapter is attached, so the first fragments getItem
		// builds already receive the restored caption flag.
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery204436_activity_title);
		restoreCaptionState(savedInstanceState);
		imageCache = ImageCache.getInstance(this);

		//Register for wallpaper change events
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);

		// Converts a 16dp page gap to pixels; on a screen with density 2.0 this gives 32 px.
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		this.pager.setPageMargin(px);
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);

		//Let's just ignore the saved state here, we know exactly what the Activity and Fragment references were when we re-create.
		if (useIntentIndex)
		{
			// Get intent extras
			Bundle extras = getIntent().getExtras();
			int startPosition = -1;
			if (extras != null)
			{
				// A missing extra or missing key leaves -1, and the pager keeps its default first
				// page.
				startPosition = extras.getInt("index_position", -1);
			}
			
			if (startPosition != -1)
				this.pager.setCurrentItem(startPosition, false);
		}

		findViewById(R.id.contentAdLayout);
		int adType = AdConfig.adType;
		AdLoader.load();
	}

	/**
	 * Adds the wallpaper item in group 1 and the share item in group 3, each only when its feature
	 * is enabled; onContextItemSelected dispatches on these group ids.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled)
		{
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The inflated menu is trimmed: captions are removed while unavailable, and wallpaper
		// while disabled.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			if (! captionsAvailable)
				menu.removeItem(R.id.captions);

			if (! wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled)
		{	
			// The share item is added in code under R.id.share so onOptionsItemSelected handles it
			// like the inflated items.
			MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (menuItem != null)
			{
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}			

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.captions:
				// Flipping the shared flag first means pages created later by getItem also get the
				// new state.
				captionsVisible = ! captionsVisible;

				int originalPage = pager.getCurrentItem();

				//Show or hide the actual panel that the caption text is in
				refreshPhotoFragment(originalPage, captionsVisible, true);

				// Every other live page is updated without animation through fragmentRefs;
				// positions whose fragment was released are skipped and take the flag from getItem
				// when rebuilt.
				for (int i = 0; i < pagerAdapter.getCount(); ++i)
				{
					//The current page was already refreshed above.
					if (i != originalPage)
					{
						WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
						PhotoViewerFragment fragment = (fragmentRef != null) ? (PhotoViewerFragment)fragmentRef.get() : null;
						if (fragment != null)
						{
							fragment.setCaptionsVisible(captionsVisible, false);
						}
					}
				}
				
				return true;

			case R.id.set_as_wallpaper:
				checkStoragePermission();

				return true;

			case R.id.share:
				// Shares the photo on the current page.
				startActivity(createShareIntent(pager.getCurrentItem()));
				
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);
		int adType = AdConfig.adType;
		AdLoader.load();
	}

	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		//specific code for Gallery204436
		if (requestCode == 2)
		{
			// Applies the wallpaper only when the first result is a grant; a denial does nothing
			// further.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				applyWallpaper(pager.getCurrentItem());
			}
		}
		else
		{
			//If another requestCode was used, be sure to allow it to be handled by our superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Caption state is restored before the superclass restores the rest of the saved state.
		restoreCaptionState(savedInstanceState);
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		//Save the state of the caption visiblity status.
		if (outState != null)
		{
			// Written under the same key that restoreCaptionState reads.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	protected void onStart()
	{
		super.onStart();
	}

	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		//Deregister from Wallpaper change events.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	protected void setContentView()
	{
		// onCreate looks up R.id.pager, which must be present in this layout.
		setContentView(R.layout.photo_main);
	}

	public String[] getParentClassNamesArray()
	{
		// Returns the class names listed in the activity_000_classes string array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
}
