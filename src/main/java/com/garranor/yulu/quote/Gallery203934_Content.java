/*
 * Shows a swipeable gallery of photos stored as app assets, and lets the user toggle captions,
 * share the current photo or set it as wallpaper. The pager adapter builds one PhotoViewerFragment
 * per entry of the photo file array and keeps weak references to live pages, so caption changes
 * can reach pages that already exist while new pages read captionsVisible when created. A
 * wallpaper request first passes through checkStoragePermission. setWallpaper then either streams
 * the asset straight into WallpaperManager, or copies it into a public Pictures folder, registers
 * it with MediaStore and offers an attach-data chooser. wallpaperSetInProgress is shared by
 * setWallpaper and a receiver registered in onCreate and unregistered in onDestroy, so the success
 * toast follows only wallpaper changes this activity started.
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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

public class Gallery203934_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter adapter;
    PhotoViewPager viewPager;
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult compares against the
     * literal 2, so both must stay equal.
     */
    private int storagePermissionRequestCode;
    int themeId = -1;
    
    /**
     * When true, onCreate opens the pager at the "index_position" extra instead of the first page.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
    /**
     * Gates the share context item, the share action in the options menu and createShareIntent.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the captions toggle, and captionsVisible starts
     * false unless a saved state restores it.
     */
    private boolean captionsAllowed = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before this activity writes a wallpaper; WallpaperChangeReceiver reads and clears
     * it, and a failed write clears it at once.
     */
    private boolean wallpaperSetInProgress = false;
    /**
     * Holds caption visibility. It starts from captionsAllowed and is saved under "CaptionState".
     */
    private boolean captionsVisible = captionsAllowed;
    private ImageCache imageCache = null;

    private Uri prepareWallpaperUri(int index, boolean addToMediaLibrary) {
        boolean needsCopy = false;
        File destFile = null;
        Uri wallpaperUri = null;
        String wallpaperPath = resolvePhotoPath(index);
        if (wallpaperPath != "") {
            Uri contentUri = Uri.parse(wallpaperPath);
            if (contentUri != null) {
                // The last path segment of the asset path is the bare file name, e.g. "p1.jpg" for
                // "Gallery203934/gallery_982058_860418_203934/p1.jpg".
                String name = contentUri.getLastPathSegment();
                String extension = name.substring(name.lastIndexOf("."));
                String filePrefix;
                String defaultExtension;
                if (addToMediaLibrary) {
                    if(name == null || "".equals(name)) {
                        filePrefix = "wallpaper";
                        defaultExtension = ".jpg";
                    }
                    else {
                        filePrefix = "wallpaper";
                        defaultExtension = name.substring(name.lastIndexOf("."));
                    }
                }
                else {
                    if(name == null || "".equals(name)) {
                        filePrefix = "image";
                        defaultExtension = ".jpg";
                    }
                    else {
                        filePrefix = name;
                        defaultExtension = extension;
                    }
                }

                File picturesDir = null;

                // Older platforms have no public Pictures directory call, so the same folder is
                // built by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "语录控");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "语录控");
                }

                // mkdirs also creates missing parents; its result is not checked, and a folder
                // that cannot be made surfaces later as an IOException during the copy.
                if(!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String dirPath = picturesDir.getAbsolutePath();
                if (dirPath != null) {
                    // uniqueFileName never overwrites an existing file; it picks the first free
                    // numbered name in the folder.
                    name = uniqueFileName(dirPath, filePrefix, defaultExtension);
                }
                else
                    name = null;

                if (name != null) {
                    Uri uri = Uri.parse(name);
                    if(uri != null) {
                        wallpaperUri = uri;
                        destFile = new File(wallpaperUri.getPath());
                        needsCopy = true;
                    }
                }
            }
        }

        // The copy runs only once a destination has been chosen, so an empty asset path or
        // unusable folder returns null without touching storage.
        if (needsCopy && destFile != null) {
            try {
                AssetFileDescriptor assetFd = getResources().getAssets().openFd(wallpaperPath);
                copyAssetToFile(assetFd, destFile);
                // The media scanner broadcast asks the system to index the new file so galleries
                // and setWallpaper's MediaStore lookup can find it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy returns null, which setWallpaper reports as a failed-wallpaper
                // toast.
                wallpaperUri = null;
            }
        }

        return wallpaperUri;
    }

    private static String uniqueFileName(String parentPath, String fileName, String extension){
        String uniqueName = fileName + extension;
        File f = new File(parentPath, uniqueName);
        int i = 0;
        while(f.exists()){
            i++;
            uniqueName = fileName + i + extension;
            f = new File(parentPath, uniqueName);
        }
        return "file://"+ parentPath + File.separator + uniqueName;
    }
    
    /**
     * storagePermissionRequestCode is set to 2 so the rationale dialog uses the same request code
     * that onRequestPermissionsResult checks for. When permission is already granted, the wallpaper is
     * set at once. Otherwise it is set only after a grant arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        // Set here, before any request is made, so both the dialog listener and the direct request
        // pick up the same code.
        storagePermissionRequestCode = 2;
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            boolean rationaleRequested = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (rationaleRequested) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The listener runs later from the dialog, so it reads the field
                                // at click time; choosing cancel simply dismisses without
                                // requesting.
                                ActivityCompat.requestPermissions(Gallery203934_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                // The explanation is shown only when the platform says a rationale is due,
                // typically after an earlier denial; the actual request waits for the positive
                // button.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create().show();
            }
            else {
                // Request the permission. The result will be received in onRequestPermissionResult().
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            }
        }
        else {
            // We already have the permission, world is bright and all is good!
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Dispatches on the item's group id, which onCreateContextMenu uses to tell items apart
     * because every item has item id 0. Group 1 sets wallpaper, group 3 shares, group 2 is
     * consumed with no action, and group 0 or any other group falls through to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int index = viewPager.getCurrentItem();
        // A pager normally reports a position of 0 or more, so this guard only matters if -1 is
        // ever returned.
        if (index != -1) {
            switch (item.getGroupId()) {
                case 0:
                    break;
                case 1: // Set as Wallpaper
                    if(wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    // The click counts as handled even when the feature is off, so it never
                    // reaches the superclass.
                    handled = true;
                    break;
                case 2:
                    handled = true;
                    break;
                case 3: // Share Photo
                    if(shareEnabled) {
                        Intent chooserIntent = createShareIntent(index);
                        // createShareIntent returns null when the page has no photo path, in which
                        // case nothing is launched.
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    handled = true;
                    break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery203934_activity_title); // Set detail title
        // Restore caption visibility.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;
        // One shared cache instance is handed to each fragment built by the adapter.
        imageCache = ImageCache.getInstance(this);

        // Set filter to register a
        // broadcast receiver for wallpaper changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // Register a broadcast receiver for wallpaper changes.
        registerReceiver(wallpaperReceiver, filter);

        // create the pager adapter
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Configure the view pager
        viewPager = findViewById(R.id.pager);
        // Set the pager margin
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        // The adapter must be attached before setCurrentItem below, or the jump would have no
        // pages to move to.
        viewPager.setAdapter(adapter);
        // This activity handles page events so captions can be synced as the user swipes.
        viewPager.setOnPageChangeListener(this);

        // Jump to the position passed in the intent.
        if (useIntentIndex) {
            Bundle bundle = getIntent().getExtras();
            // A missing extras bundle or missing key both yield -1, which leaves the pager on the
            // first page.
            int index = (bundle != null ? bundle.getInt("index_position", -1) : -1);
            if (index != -1) {
                // false jumps without a smooth scroll, so intermediate pages are not scrolled
                // through on open.
                viewPager.setCurrentItem(index, false);
            }
        }

        // Initialize and load ads
        findViewById(R.id.contentAdLayout);
        int adProvider = AdConfig.adType;
        AdLoader.load();
    }
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Setup the menu header
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Set context menu items
        if(wallpaperEnabled) {
            // Group ids 1 and 3 are what onContextItemSelected switches on; changing them here
            // requires matching changes there.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items are removed from the inflated menu rather than hidden, so
            // onOptionsItemSelected never sees them when their feature is off.
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled) {
            // The share item is added in code with id R.id.share, which onOptionsItemSelected
            // handles alongside the inflated items.
            MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction((MenuItem.SHOW_AS_ACTION_ALWAYS));
                if (menuItem != null) {
                    menuItem.setShowAsAction((MenuItem.SHOW_AS_ACTION_ALWAYS));
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Repeats the ad setup from onCreate when the base activity triggers a delayed load.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        int adProvider = AdConfig.adType;
        AdLoader.load();
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregister receiver.
        unregisterReceiver(wallpaperReceiver);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.captions:
                // The current page animates its caption change. Other pages that are still alive
                // switch without animation. Pages created later pick up captionsVisible in getItem.
                captionsVisible = !captionsVisible;
                int currentIndex = viewPager.getCurrentItem();
                // Update caption for the current view.
                updateFragmentCaption(currentIndex, captionsVisible, true);
                // The weak map may hold entries for pages that were destroyed or collected; their
                // references yield null and are skipped.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> reference = adapter.fragments.get(i);
                    if (reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    // The current page was already updated with animation above, so it is excluded
                    // here.
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                handled = true;
                break;
            case R.id.set_as_wallpaper:
                // Unlike the context menu path, this does not check wallpaperEnabled itself; the
                // item is only present when onCreateOptionsMenu kept it.
                checkStoragePermission();
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }
    
    protected void onPause() {
        super.onPause();
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // Check if the permission granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore caption visibility.
        if (savedInstanceState != null) {
            // Restored before calling super so the field is already set when the superclass
            // restores the fragments.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }
    
    protected void onResume() {
        super.onResume();
    }
    
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save caption visibility.
        if (outState != null) {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }
    
    protected void onStart() {
        super.onStart();
    }
    
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies one PhotoViewerFragment per photo and records each live fragment by position so the
     * activity can reach pages without recreating them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        // Reference list of cached fragments by the position.
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
        
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        public final void destroyItem(ViewGroup viewgroup, int i, Object obj) {
            // The superclass removes the fragment first; the entry is then cleared but kept, so
            // later lookups see null for this position.
            super.destroyItem(viewgroup, i, obj);
            // Clean fragment
            WeakReference<Fragment> weakReference = this.fragments.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
        
        public final int getCount() {
            // The page count follows the photo file array, so the title and caption arrays must
            // have at least as many entries or getItem will index past their end.
            return getResources().getStringArray(R.array.Gallery203934_photo_files).length;
        }
        
        /**
         * Called by the superclass only when no fragment exists for the position. The three
         * resource arrays are read in parallel, so index 2 pairs the third file with the third
         * title and caption.
         */
        public final Fragment getItem(int index) {
            Fragment result = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photo_files = resources.getStringArray(R.array.Gallery203934_photo_files);
                String[] photo_titles = resources.getStringArray(R.array.Gallery203934_photo_titles);
                String[] photo_captions = resources.getStringArray(R.array.Gallery203934_photo_captions);
                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    // The asset path is built the same way as in resolvePhotoPath, so shared and
                    // wallpaper files match what the page shows.
                    result = PhotoViewerFragment.newInstance("Gallery203934" + "/gallery_982058_860418_203934" + "/" + photo_files[index], photo_titles[index], photo_captions[index], captionsVisible, imageCache);
                }
            }
            return result;
        }
        
        public final Object instantiateItem(ViewGroup viewgroup, int i) {
            // The superclass returns the fragment it already holds for this position or creates
            // one through getItem, so this also runs for repeat calls from updateFragmentCaption.
            Object fragment = super.instantiateItem(viewgroup, i);
            if (fragment != null) {
                PhotoViewerFragment frg = (PhotoViewerFragment) fragment;
                // Clean fragment
                WeakReference<Fragment> weakReference = fragments.get(i);
                if (weakReference != null) {
                    // Clears any older reference before replacing it, so a stale fragment for this
                    // position is no longer reachable through the map.
                    weakReference.clear();
                }
                fragments.put(Integer.valueOf(i), new WeakReference<Fragment>(frg));
            }
            return fragment;
        }
    }

    /**
     * Builds a share chooser. It sends the photo as image/jpeg through the FileAssetProvider content
     * Uri. Returns null when sharing is off or the index has no photo.
     */
    private Intent createShareIntent(int index) {
        Intent chooserIntent = null;
        if(shareEnabled) {
            Intent intent = null;
            if(shareEnabled) {
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                String photoPath = resolvePhotoPath(index);
                if (photoPath != "") {
                    final String AUTHORITY = "com.garranor.yulu.quote.provider.FileAssetProvider";
                    // The photo is offered through the app's FileAssetProvider authority with the
                    // asset path appended, so receiving apps read it through that provider.
                    String stringUri = "content://" + AUTHORITY + "/" + photoPath;
                    Uri assetUri = Uri.parse(stringUri);
                    intent.putExtra(Intent.EXTRA_STREAM, assetUri);
                }
                else {
                    intent = null;
                }
            }
            if (intent != null) {
                // Wrapping in a chooser shows the app picker every time instead of letting a
                // default app take over.
                chooserIntent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    /**
     * Maps a page index to its asset path under the gallery folder. An index outside the file
     * array, or an empty entry, yields "", e.g. index 5 with three files gives "".
     */
    private String resolvePhotoPath(int index) {
        String assetPath = "";
        String[] fileNames = getResources().getStringArray(R.array.Gallery203934_photo_files);
        if (index >= 0 && index < fileNames.length) {
            String photoPath = fileNames[index];
            if (!"".equals(photoPath)) {
                assetPath = "Gallery203934" + "/gallery_982058_860418_203934" + "/" + photoPath;
            }
        }
        return assetPath;
    }

    /**
     * Two routes. On platforms before Gingerbread without chooser support it streams the asset
     * directly into WallpaperManager. Otherwise it copies the asset to public storage, resolves a
     * MediaStore content Uri for the copy and hands it to a "set as" chooser, falling back to a
     * helper or a direct stream when no activity can take the intent.
     */
    private void setWallpaper(int index) {
        if(wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
                String wallpaperName = resolvePhotoPath(index);
                if (wallpaperName != "") {
                    try {
                        // Set before writing so the wallpaper-changed broadcast that follows shows
                        // the success toast; the catch clears it since no broadcast will come.
                        wallpaperSetInProgress = true;
                        InputStream assetStream = getResources().getAssets().open(wallpaperName);
                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
                        try {
                            wpManager.setStream(assetStream);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            assetStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetInProgress = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                if(wallpaperEnabled) {
                    File destFile = null;
                    Uri wallpaperUri = null;
                    String wallpaperPath = resolvePhotoPath(index);
                    if (wallpaperPath != "") {
                        // Passing wallpaperEnabled, which is true inside this branch, gives the
                        // "wallpaper" file name prefix.
                        wallpaperUri = prepareWallpaperUri(index, wallpaperEnabled);
                        if (wallpaperUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        destFile = new File(wallpaperUri.getPath());
                        String wallpaperPathName = destFile.getAbsolutePath();
                        // Looks up an existing MediaStore row whose DATA column equals the copied
                        // file's absolute path, so an already indexed file is reused instead of
                        // inserted again.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { wallpaperPathName }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // Builds the row's content Uri, e.g. row id 42 gives
                            // EXTERNAL_CONTENT_URI with "/42" appended.
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
                        } else if (destFile.exists() == true) {
                            // When the scanner has not indexed the copy yet, a row is inserted by
                            // hand pointing at the file's path.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, wallpaperPathName);
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        else
                            wallpaperUri = null;
                        // The cursor is closed whether or not a row was found.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (wallpaperUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(wallpaperUri ,"image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app the user picks read the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Launched as a new task so the chosen wallpaper app runs in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            // Reached only when no activity can handle the chooser intent; a
                            // helper fallback is preferred over a direct stream.
                            if(WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            }
                            else try {
                                // No chooser available: set the wallpaper directly.
                                if (wallpaperPath != "") {
                                    try {
                                        wallpaperSetInProgress = true;
                                        // Streams the original asset, not the copied file, so the
                                        // copy is not needed on this path.
                                        InputStream assetStream = getResources().getAssets().open(wallpaperPath);
                                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                        try {
                                            wpManager.setStream(assetStream);
                                        } finally {
                                            assetStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperSetInProgress = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException pointerException) {
                                // Ignored.
                            }
                        }
                    }
                }
            }
        }
    }
    
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Wallpaper changes made by other apps arrive here too; the flag limits the toast to
         * changes this activity started, and clearing it means only one toast per request.
         */
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetInProgress = false;
            }
        }
    }
    
    @Override
    public final void onPageScrollStateChanged(int index) {
        // Not handled
    }
    
    @Override
    public final void onPageSelected(int index) {
        // Resets the pager's currentView each time the selection changes, before the new page's
        // caption is updated.
        viewPager.currentView = null;
        updateFragmentCaption(index, captionsVisible, false);
    }
    
    /**
     * Out-of-range indexes are ignored, which lets callers pass neighbours such as position+1
     * without their own bounds checks. The fragment is fetched through instantiateItem, which
     * returns the one already held for that position or creates it.
     */
    private void updateFragmentCaption(int index, boolean show, boolean animate) {
        if (index >= 0 && index < adapter.getCount()) {
            PhotoViewerFragment instantiatedItem = (PhotoViewerFragment) adapter.instantiateItem(viewPager, index);
            if (instantiatedItem != null) {
                instantiatedItem.setCaptionsVisible(show, animate);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, writing only the bytes actually read
     * each time. Any IOException is logged and rethrown; both streams are closed in finally, input
     * before output.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(assetFileDescriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            for (int read; (read = is.read(buffer)) != -1;) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    protected String getActivityTitleForAnalytics() {
        // Detail activity title
        return getString(R.string.Gallery203934_activity_title);
    }
    
    protected String getActivityTypeForAnalytics() {
        // Detail activity type
        return "Photo";
    }
    
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        // Only the two unpinned variants are swapped for their pinned counterparts; any other
        // style id from the superclass is returned unchanged.
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }
    
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    protected boolean isDetailActivity() {
        return true;
    }
    
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the theme helper reports the "material"
        // theme.
        return themeHelper.hasTheme(this, "material");
    }
    
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    protected void setContentView() {
        // The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
        setContentView(R.layout.photo_main);
    }
}
