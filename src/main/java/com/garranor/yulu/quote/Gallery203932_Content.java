/*
 * Shows a swipeable photo gallery whose images come from a fixed asset folder, with file names,
 * titles and captions taken from three string-array resources indexed by page position. The pager
 * adapter builds one viewer fragment per page and keeps weak references to them, so the activity
 * can push the shared caption-visibility flag to fragments that already exist; that flag is saved
 * and restored when the activity is recreated. Sharing gives other apps a content URI for the
 * asset. Setting the wallpaper first checks the write-storage permission, copies the asset to the
 * public Pictures folder, registers it with the media store and offers an attach-data chooser, or
 * else writes the asset stream straight to the wallpaper manager. A receiver registered in
 * onCreate and unregistered in onDestroy confirms a direct wallpaper change with a toast.
 */
package com.garranor.yulu.quote;

import android.Manifest;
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

public class Gallery203932_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int lastPosition = -1;
  private boolean useIntentIndex = true;
  /**
   * Computed once per instance from the device features; it gates the wallpaper menu entries and
   * is checked again inside setAsWallpaper.
   */
  private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsAvailable = false;
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  /**
   * Set to true only by setAsWallpaperCompat, just before it writes the stream, so the receiver
   * shows its toast only for a change started there; it is cleared after the toast or on failure.
   */
  private boolean wallpaperPending = false;
  /**
   * Asset-relative folder that is joined to each file name from the photo-files array; the same
   * path is appended to the provider authority when a share URI is built.
   */
  private static final String PHOTO_PATH = "Gallery203932/gallery_982058_860418_203932/";
  /**
   * Starts from captionsAvailable, which is false, and is then overwritten from saved state in
   * onCreate and onRestoreInstanceState.
   */
  private boolean captionsVisible = captionsAvailable;
  private static final String CAPTION_STATE_KEY = "CaptionState";
  private ImageCache imageCache = null;
  private static AndromoActivity.ThemeHelper navigationHelper = new AndromoActivity.ThemeHelper();
  /**
   * Both item ids are 0, so onContextItemSelected tells the wallpaper and share actions apart only
   * by their group ids.
   */
  private static final int PHOTO_CONTEXT_MENU_ID_SET_AS = 0;
  private static final int PHOTO_CONTEXT_MENU_GROUP_ID_WALLPAPER = 1;
  private static final int PHOTO_CONTEXT_MENU_ID_SHARE = 0;
  private static final int PHOTO_CONTEXT_MENU_GROUP_ID_SHARE = 3;
  private static final int WRITE_STORAGE_SET_WALLPAPER_REQUEST_CODE = 2;
  /**
   * Holds the request code that the rationale dialog's listener passes to requestPermissions; it
   * is assigned before the dialog can be shown.
   */
  private int storagePermissionRequestCode;

  @Override
  protected int getDetailOverridesResId() {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      resId = R.style.DetailOverrides_PinnedNoImage;
    }
    return resId;
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = pager.getCurrentItem();
    if (position == -1) {
      return super.onContextItemSelected(item);
    }

    switch (item.getGroupId()) {
      case PHOTO_CONTEXT_MENU_GROUP_ID_SHARE:
        if (shareEnabled) {
          Intent shareIntent = createShareIntent(position);
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        return true;
      case PHOTO_CONTEXT_MENU_GROUP_ID_WALLPAPER:
        if (wallpaperEnabled) {
          checkPermissionThenSetWallpaper();
        }
        return true;
      case 2:
        return true;
    }

    return super.onContextItemSelected(item);
  }

  /**
   * When the permission is granted, the page current at that moment is set at once. Otherwise
   * either a rationale dialog appears, or the request goes out directly. The answer arrives in
   * onRequestPermissionsResult, which uses the page current when the answer arrives.
   */
  private void checkPermissionThenSetWallpaper() {
    storagePermissionRequestCode = WRITE_STORAGE_SET_WALLPAPER_REQUEST_CODE;
    // Check if the storage permission has been granted
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      setAsWallpaper(pager.getCurrentItem());
    } else {
      // Permission is missing and must be requested.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // show dialog explaining why needed
        String message = getString(R.string.file_save_permission_request);

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
              // Only the OK button requests the permission; Cancel falls through the switch and
              // nothing happens.
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Gallery203932_Content.this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storagePermissionRequestCode);
                break;
            }
          }
        };

        // Display a dialog with rationale.
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, dialogListener)
            .setNegativeButton(android.R.string.cancel, dialogListener)
            .create()
            .show();

      } else {
        // no rationale needed, just request
        ActivityCompat.requestPermissions(this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            WRITE_STORAGE_SET_WALLPAPER_REQUEST_CODE);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case WRITE_STORAGE_SET_WALLPAPER_REQUEST_CODE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(pager.getCurrentItem());
        }
        return;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery203932_activity_title);

    // A saved bundle that lacks the key yields true, while a fresh start uses captionsAvailable.
    // This runs before the adapter is created, so the first fragments built by getItem receive the
    // right flag.
    captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean(CAPTION_STATE_KEY, true) : captionsAvailable;

    imageCache = ImageCache.getInstance(this);

    // Listen for wallpaper changes to confirm that the wallpaper was set.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered before any wallpaper can be set, so the change broadcast caused by
    // setAsWallpaperCompat is not missed.
    registerReceiver(wallpaperChangeReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages; for example, a display density of 2.0
    // gives 32 px.
    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMargin);
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    if (useIntentIndex) {
      Bundle intentExtras = getIntent().getExtras();
      // An index_position extra opens the gallery at that page without animation; a missing extra
      // or a value of -1 leaves the pager on page 0.
      int selectedIndex = intentExtras != null ? intentExtras.getInt("index_position", -1) : -1;
      if (selectedIndex != -1) {
        pager.setCurrentItem(selectedIndex, false);
      }
    }

    findViewById(R.id.contentAdLayout);
    int adMode = com.garranor.yulu.quote.ads.AdConfig.adType;
    AdLoader.load();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);

    if (wallpaperEnabled) {
      menu.add(PHOTO_CONTEXT_MENU_GROUP_ID_WALLPAPER,
          PHOTO_CONTEXT_MENU_ID_SET_AS,
          0,
          R.string.photo_context_menu_wallpaper);
    }

    if (shareEnabled) {
      menu.add(PHOTO_CONTEXT_MENU_GROUP_ID_SHARE,
          PHOTO_CONTEXT_MENU_ID_SHARE,
          0,
          R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsAvailable) {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.captions:
        captionsVisible = !captionsVisible;
        int currentPosition = pager.getCurrentItem();
        updateFragmentAt(currentPosition, captionsVisible, true);
        // iterate over visible fragments
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          PhotoViewerFragment visibleFragment = (PhotoViewerFragment) pagerAdapter.getFragment(i);
          if (i != currentPosition) {
            if (visibleFragment != null) {
              visibleFragment.setCaptionsVisible(captionsVisible, false);
            }
          }
        }
        break;
      case R.id.set_as_wallpaper:
        checkPermissionThenSetWallpaper();
        break;
      case R.id.share:
        Intent shareIntent = createShareIntent(pager.getCurrentItem());
        startActivity(shareIntent);
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public void onPageSelected(int position) {
    pager.currentView = null;

    updateFragmentAt(position, captionsVisible, false);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    updateFragmentAt(position, captionsVisible, false);
    updateFragmentAt(position+1, captionsVisible, false);
  }

  @Override
  public void onPageScrollStateChanged(int position) {
    // do nothing
  }

  /**
   * State-saving pager adapter that also records the latest fragment instance for each position,
   * so the activity can reach live pages.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Weak references let fragments be collected after they are destroyed. Keys stay in the map
     * with cleared references, so getFragment then returns null.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs =
        new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

      Object instance = super.instantiateItem(container, position);
      if (instance != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) instance;
        WeakReference<Fragment> fragRef = fragmentRefs.get(position);
        if (fragRef != null) {
          fragRef.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }

      return instance;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> fragRef = fragmentRefs.get(position);
      if (fragRef != null) {
        fragRef.clear();
      }
    }

    @Override
    public Fragment getItem(int position) {
      Resources r = getResources();
      if (r != null) {
        String[] content = r.getStringArray(R.array.Gallery203932_photo_files);
        String[] titles = r.getStringArray(R.array.Gallery203932_photo_titles);
        String[] captions = r.getStringArray(R.array.Gallery203932_photo_captions);
        if (content != null && titles != null && captions != null) {
          return PhotoViewerFragment.newInstance(PHOTO_PATH + content[position], titles[position], captions[position], captionsVisible, imageCache);
        }
      }

      return null;
    }

    /**
     * Returns null for a position that was never instantiated, was destroyed, or whose fragment
     * has been garbage collected.
     */
    Fragment getFragment(int position) {
      Fragment result = null;
      WeakReference<Fragment> fragRef = fragmentRefs.get(position);
      if (fragRef != null) {
        result = fragRef.get();
      }

      return result;
    }

    @Override
    public int getCount() {
      return getResources().getStringArray(R.array.Gallery203932_photo_files).length;
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery203932_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return true && navigationHelper.hasTheme(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * Positions outside 0 to count-1 are ignored. instantiateItem returns the existing fragment or
   * creates one, so refreshing a neighbouring page may also create it.
   */
  private void updateFragmentAt(int position, boolean isVisible, boolean animate) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
      if (fragment != null) {
        fragment.setCaptionsVisible(isVisible, animate);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    findViewById(R.id.contentAdLayout);
    int adMode = com.garranor.yulu.quote.ads.AdConfig.adType;
    AdLoader.load();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperChangeReceiver);
  }

  /**
   * Returns "" when the position is out of range or its file name is empty, and callers treat ""
   * as no photo. For example, position 0 with file name a.jpg yields PHOTO_PATH followed by a.jpg.
   */
  private String getPhotoAssetPath(int position) {
    String result = "";
    String fileName = "";
    String[] photoFileNames = getResources().getStringArray(R.array.Gallery203932_photo_files);
    if (position >= 0 && position < photoFileNames.length) {
      fileName = photoFileNames[position];
      if (!"".equals(fileName)) {
        result = PHOTO_PATH + fileName;
      }
    }

    return result;
  }

  /**
   * Builds a JPEG send intent whose stream is a content URI of the provider authority plus the
   * asset path, then wraps it in a chooser. It returns null when sharing is disabled or the
   * position has no file.
   */
  private Intent createShareIntent(int position) {
    Intent shareIntent = null;
    if (shareEnabled) {
      shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/jpeg");
      Uri imageFileUri;
      String photoPath = getPhotoAssetPath(position);
      if (photoPath != "") {
        // content:// URI lets another application read the asset through the file asset provider
        imageFileUri = Uri.parse("content://com.garranor.yulu.quote.provider.FileAssetProvider/" + photoPath);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
      } else {
        shareIntent = null;
      }
    }

    if (shareIntent != null) {
      shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
    }

    return shareIntent;
  }

  /**
   * Runs for every wallpaper-change broadcast, but shows a toast only while a direct set is
   * pending.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Compatibility mode is used only before Gingerbread and only when the helper reports no chooser
   * support. Otherwise the asset is copied under the base name wallpaper, and a media-store
   * content URI is found for it: by looking up its row, or by inserting a new row. That URI is
   * offered to an attach-data chooser. When no activity can take the chooser, the helper's
   * fallback or a direct set is used instead.
   */
  private void setAsWallpaper(int position) {
    if (!wallpaperEnabled) {
      return;
    }

    boolean isBeforeGingerbread = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
    boolean useCompatibilityMode = isBeforeGingerbread && !WallpaperHelper.isChooserSupported();

    if (useCompatibilityMode) {
      setAsWallpaperCompat(position);
      return;
    }

    Uri imageFileUri = null;
    String photoPath = getPhotoAssetPath(position);
    if (photoPath != "") {
      // copy the image to external storage
      imageFileUri = copyPhotoToPictures(position, true);
      if (imageFileUri == null) {
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        return;
      }

      // copyPhotoToPictures returns a file URI, so getPath yields the absolute filesystem path
      // used to match the DATA column.
      File file = new File(imageFileUri.getPath());
      Uri uri = null;
      if (file != null) {
        String filePath = file.getAbsolutePath();
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
          // The row id becomes the last path segment; for example, id 42 gives
          // EXTERNAL_CONTENT_URI followed by /42.
          int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
          uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, filePath);
          uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
          cursor.close();
        }
      }

      if (uri != null) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // Read and write grants let whichever app the user picks open the media-store URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        String title = getString(R.string.set_as_chooser_title);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getActivityTitleForAnalytics();
        try {
          startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
          // no activity to receive the intent
          if (WallpaperHelper.hasFallback()) {
            WallpaperHelper.showFallback(this);
          } else {
            try {
              setAsWallpaperCompat(position);
            } catch (NullPointerException npe) {
              // ignored
            }
          }
        }
      }
    }
  }

  /**
   * Streams the asset straight into WallpaperManager. The pending flag is set first so the change
   * broadcast produces the confirmation toast. The stream is closed in finally even if setStream
   * throws, and an IOException resets the flag and shows a failure toast.
   */
  private void setAsWallpaperCompat(int position) {
    // Sets the wallpaper directly from the asset
    try {
      String photoPath = getPhotoAssetPath(position);
      if (photoPath != "") {
        wallpaperPending = true;
        InputStream is = getResources().getAssets().open(photoPath);
        WallpaperManager wm = WallpaperManager.getInstance(this);
        try {
          wm.setStream(is);
        } finally {
          is.close();
        }

        getActivityTitleForAnalytics();
      }
    } catch (IOException ex) {
      // something went wrong. Tell the user
      wallpaperPending = false;
      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Copies the page's asset into a subfolder of the public Pictures folder and returns a file URI,
   * or null when the asset path is empty or the copy fails. For a wallpaper the base name becomes
   * wallpaper and the original extension is kept, so sunset.png becomes wallpaper.png; otherwise
   * the asset's own file name is kept.
   */
  private Uri copyPhotoToPictures(int position, boolean isWallpaper) {
    Uri imageFileUri = null;
    String photoPath = getPhotoAssetPath(position);
    if (photoPath != "") {
      imageFileUri = Uri.parse(photoPath);

      if (imageFileUri != null) {
        String baseName = imageFileUri.getLastPathSegment();
        // The extension includes its dot, for example .jpg, because the substring starts at the
        // last dot.
        String extension = baseName.substring(baseName.lastIndexOf("."));
        if (isWallpaper) {
          if (baseName != null && !"".equals(baseName)) {
            extension = baseName.substring(baseName.lastIndexOf("."));
          } else {
            extension = ".jpg";
          }
          baseName = "wallpaper";
        } else {
          if (baseName == null || "".equals(baseName)) {
            baseName="image";
            extension = ".jpg";
          }
        }

        // get the public Pictures folder
        File picturesDirectory;
        // API level 8 and later use the public-directory call; older builds assemble the same
        // Pictures path from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "\u8bed\u5f55\u63a7");
        } else {
          String picturesFolder = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "\u8bed\u5f55\u63a7";
          picturesDirectory = new File(picturesFolder);
        }

        if (!picturesDirectory.exists()) {
          // Creates the folder together with any missing parent folders.
          picturesDirectory.mkdirs();
        }

        String parent = picturesDirectory.getAbsolutePath();
        String filePath = null;
        File baseFile = null;
        Uri baseUri = null;
        if (parent != null) {
          // Returns a file URI string for a name not yet taken in that folder.
          filePath = uniqueFileUri(parent, baseName, extension);
        }
        if (filePath != null) {
          baseUri = Uri.parse(filePath);
          if (baseUri != null) {
            baseFile = new File(baseUri.getPath());
          }
        }
        // The copy is skipped if no target file could be formed. A failed copy returns null.
        if (baseFile != null) {
          try {
            // Any IOException from opening the asset descriptor or from copying sets baseUri to
            // null, so the method returns null.
            copyStream(getResources().getAssets().openFd(photoPath), baseFile);
            // report file copy to the media scanner
            Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, baseUri);
            sendBroadcast(mediaIntent);
          } catch (IOException ex) {
            ex.printStackTrace();
            baseUri = null;
          }
        }
        imageFileUri = baseUri;
      }
    }
    return imageFileUri;
  }

  /**
   * Copies in 8 KB chunks until read returns -1, writing only the n bytes read each time, so the
   * last partial chunk is not padded. Both streams are closed in finally. An IOException is
   * printed and rethrown to the caller.
   */
  private static void copyStream(AssetFileDescriptor afd, File file) throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try
    {
      byte[] buffer = new byte[8192];
      is = new BufferedInputStream(afd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(file));
      int n;
      while ((n = is.read(buffer)) != -1)
      {
        os.write(buffer, 0, n);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    }

    finally
    {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
        throw ex;
      }
    }
  }

  /**
   * Tries prefix+suffix, then inserts 1, 2 and so on before the suffix until no file of that name
   * exists. For example, if wallpaper.jpg and wallpaper1.jpg exist it picks wallpaper2.jpg, and
   * the result is returned as a file URI.
   */
  private static String uniqueFileUri(String path, String prefix, String suffix) {
    String name = prefix + suffix;
    int renameIndex = 0;
    File file = new File(path, name);
    while (file.exists()) {
      renameIndex++;
      name = prefix + renameIndex + suffix;
      file = new File(path, name);
    }

    return "file://" + path + File.separator + name;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      savedInstanceState.putBoolean(CAPTION_STATE_KEY, captionsVisible);
    }
  }
}
