/*
 * Shows a swipeable pager of photos bundled as app assets and lets the user toggle captions, share
 * the current photo, or set it as the wallpaper. Each photo's file name, title and caption come
 * from parallel string-array resources. The adapter builds one viewer fragment per page and keeps
 * weak references by position, so the activity can reach live pages when caption visibility
 * changes. Wallpaper requests pass a storage-permission check, then export the asset to the public
 * pictures folder, resolve a media-store URI and offer it through a chooser. A receiver registered
 * in onCreate and unregistered in onDestroy reports success when the wallpaper is set directly.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail activity that also listens to its own pager. The page index is the common key used by the
 * adapter, the menus, sharing and the wallpaper flow, and captionState is the one caption setting
 * applied to every page.
 */
public class Gallery203936_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * State pager adapter: fragments for off-screen pages are destroyed and rebuilt on demand, so
     * the activity reaches them only through fragmentRefs or instantiateItem.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are page positions. Weak references keep the map from holding destroyed fragments
         * alive, and an entry can remain with a cleared reference after destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // After super removes the fragment, its reference is cleared so the caption loop in
            // onOptionsItemSelected gets null and skips this page. The map entry itself is kept.
            WeakReference<Fragment> fragmentReference = fragmentRefs.get(position);
            if (fragmentReference != null) {
                fragmentReference.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the files array alone. getItem indexes titles and
            // captions with the same position, so those arrays need at least as many entries.
            return getResources().getStringArray(R.array.Gallery203936_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment item = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery203936_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery203936_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery203936_photo_captions);
                // If any array is null, no fragment is built and null is returned. Position is not
                // range-checked here, because the pager asks only for 0 to getCount() - 1.
                if (files != null && titles != null && captions != null) {
                    // The asset path is the fixed gallery folder plus the file name, the same form
                    // getPhotoAssetPath builds. The current captionState is passed in, so a page
                    // built later starts with the caption setting in force at that moment.
                    item = PhotoViewerFragment.newInstance("Gallery203936/gallery_982058_860418_203936/" + files[position],
                            titles[position], captions[position], captionState, imageCache);
                }
            }
            return item;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super returns the fragment already attached for this position, or builds one through
            // getItem. This is why setFragmentCaptions can call it only to look up a page.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;
                // Any older reference for this position is cleared before it is replaced, so each
                // position maps to the fragment most recently returned.
                WeakReference<Fragment> fragmentReference = fragmentRefs.get(position);
                if (fragmentReference != null) {
                    fragmentReference.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(viewerFragment));
            }
            return fragment;
        }
    }

    /**
     * Listens for wallpaper-changed broadcasts, which any app can cause. It does nothing unless
     * wallpaperPending is set.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Resetting the flag means only the first broadcast after a direct setStream shows the
            // toast. The chooser path never sets the flag, so it shows no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    PhotoPagerAdapter pagerAdapter;
    int lastPosition = -1;
    /**
     * Set false in the constructor. It hides the captions menu item in onCreateOptionsMenu and is
     * the starting caption state when there is no saved state.
     */
    private boolean captionEnabled;
    /**
     * Caption visibility applied to every page. It is saved and restored under the key
     * "CaptionState".
     */
    private boolean captionState;
    /**
     * Null until onCreate gets the shared instance. getItem passes it into each new fragment.
     */
    private ImageCache imageCache;
    private boolean wallpaperEnabled;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * True only while a direct WallpaperManager.setStream call is waiting for its broadcast. It is
     * cleared when that call fails or when the receiver has shown its toast.
     */
    private boolean wallpaperPending;
    /**
     * Request code for the storage permission. checkStoragePermission sets it to 2 each time it
     * runs.
     */
    private int storagePermissionRequest;
    private boolean shareEnabled;
    PhotoViewPager viewPager;
    private boolean useIntentIndex;

    /**
     * wallpaperEnabled is fixed here from the device check. The menus, onContextItemSelected and
     * setAsWallpaper all read this one value for the activity's lifetime.
     */
    public Gallery203936_Content() {
        captionEnabled = false;
        captionState = captionEnabled;
        imageCache = null;
        useIntentIndex = true;
        wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
        wallpaperReceiver = new WallpaperReceiver();
        wallpaperPending = false;
        shareEnabled = true;
    }

    /**
     * Positions outside 0 to getCount() - 1 are ignored, so onPageScrolled can pass i + 1 from the
     * last page and nothing happens. Looking up the page through instantiateItem also refreshes
     * its weak reference.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        PhotoViewerFragment fragment;
        if (position >= 0 && position < pagerAdapter.getCount()) {
            fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(this.viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    private Uri exportPhoto(int position, boolean isSetWallpaper) {
        Uri exportedUri = null;
        String fileName;
        String filePath = getPhotoAssetPath(position);
        if (filePath != "") {
            Uri fileUri = Uri.parse(filePath);
            if (fileUri != null) {
                String imageFullFileName = fileUri.getLastPathSegment();
                // The extension keeps its dot: "a.png" gives ".png".
                String extension = imageFullFileName.substring(imageFullFileName.lastIndexOf("."));
                // For a wallpaper, the base name is "wallpaper", so repeated exports become
                // wallpaper.png, wallpaper1.png and so on. Otherwise the full asset name is the
                // base, so "a.png" is exported as "a.png.png".
                if (isSetWallpaper) {
                    fileName = "wallpaper";
                    if ((imageFullFileName != null) && (!("".equals(imageFullFileName)))) {
                        extension = imageFullFileName.substring(imageFullFileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    if (imageFullFileName == null || "".equals(imageFullFileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    } else {
                        fileName = imageFullFileName;
                    }
                }
                File fileExportDir = null;
                // From Froyo on, the platform supplies the public pictures directory. Older
                // releases build the same path by hand under the external storage root. Both
                // branches use the same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    fileExportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "语录控");
                } else {
                    fileExportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "语录控");
                }
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // output file throws an IOException and the method returns null.
                if (!fileExportDir.exists()) {
                    fileExportDir.mkdirs();
                }
                String exportFileName = fileExportDir.getAbsolutePath();
                String exportedFileUriString = null;
                if (exportFileName != null) {
                    exportedFileUriString = uniqueFileUri(exportFileName, fileName, extension);
                }
                File exportedFilePath = null;
                if (exportedFileUriString != null) {
                    exportedUri = Uri.parse(exportedFileUriString);
                    if (exportedUri != null) {
                        exportedFilePath = new File(exportedUri.getPath());
                    }
                }
                if (exportedFilePath != null) {
                    try {
                        // AssetManager.openFd works only on assets stored uncompressed in the APK.
                        // For a compressed asset it throws FileNotFoundException, which lands in
                        // this catch and makes the method return null.
                        copyAssetToFile(getResources().getAssets().openFd(filePath), exportedFilePath);
                        // The scan runs after this broadcast is handled, so the media store may
                        // have no row yet when setAsWallpaper queries it. That method then inserts
                        // the row itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedUri));
                    } catch(IOException e) {
                        e.printStackTrace();
                        exportedUri = null;
                    }
                }
            }
        }
        return exportedUri;
    }

    private static String uniqueFileUri(String fileDirPath, String fileName, String extension) {
        int fileNumber = 0;
        String currentFileName = fileName + extension;
        File exportedFile = new File(fileDirPath, currentFileName);
        while (exportedFile.exists()) {
            fileNumber++;
            currentFileName = fileName + fileNumber + extension;
            exportedFile = new File(fileDirPath, currentFileName);
        }
        return "file://" + fileDirPath + File.separator + currentFileName;
    }

    /**
     * Common entry point for the wallpaper menu item and the wallpaper context-menu item. It
     * either sets the wallpaper now or hands off to the permission flow, which ends in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        storagePermissionRequest = 2;
        // Once the permission is held, the wallpaper is set straight away with no prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale is shown after the user has denied the permission before. In that case
            // a dialog explains the request first, and the request is made only from its positive
            // button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            // Only the positive button asks for the permission. Any other button
                            // closes the dialog with no request.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery203936_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
                                return;
                            default:
                                return;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            // storagePermissionRequest must equal the case 2 handled in onRequestPermissionsResult,
            // or a granted permission never leads to setAsWallpaper.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
            return;
        }
        // The current page is read at this moment. On the deferred path,
        // onRequestPermissionsResult reads it again when the answer arrives, so a swipe in between
        // changes which photo is used.
        setAsWallpaper(viewPager.getCurrentItem());
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Both streams are closed on success
     * and on failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException{
        byte[] bytes;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bytes = new byte[8192];
            // createInputStream reads only this asset's region of the APK, as described by the
            // descriptor.
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int readCount = bufferedInputStream.read(bytes);
                if (readCount == -1) {
                    break;
                }
                bufferedOutputStream.write(bytes, 0, readCount);
            }
        } catch (Throwable th) {
            if (th instanceof IOException) {
                th.printStackTrace();
            }
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
            throw th;
        }
        // Closing the buffered output flushes its last partial buffer. Without this, the end of
        // the file would be missing.
        try {
            bufferedInputStream.close();
            bufferedOutputStream.close();
        } catch (IOException e3) {
            e3.printStackTrace();
            throw e3;
        }
    }

    @Override
    public final void onPageSelected(int position) {
        this.viewPager.currentView = null;
        // The newly selected page gets the current captionState without animation.
        setFragmentCaptions(position, captionState, false);
    }

    /**
     * During a swipe, page i and the page to its right are both partly visible, so both get the
     * current caption state. On the last page, i + 1 is dropped by the range check.
     */
    @Override
    public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
        setFragmentCaptions(i, captionState, false);
        setFragmentCaptions(i + 1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND intent for the photo, or null when sharing is off
     * or the position has no asset. The MIME type is image/jpeg whatever the file's extension.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;
        String filePath;
        Uri fileUri;
        Intent shareIntentChooser = null;
        if (shareEnabled) {
            if (shareEnabled) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/jpeg");
                filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    // The URI is the app's asset-provider authority followed by the asset path, so
                    // sharing goes neither through exportPhoto nor through the storage permission
                    // check.
                    fileUri = Uri.parse("content://com.garranor.yulu.quote.provider.FileAssetProvider/" + filePath);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    result = sharingIntent;
                }
            }
            if (result != null) {
                shareIntentChooser = Intent.createChooser(result, getString(R.string.share_using));
            }
        }
        return shareIntentChooser;
    }

    /**
     * Returns "" for a position out of range or an empty file entry. Callers test for "" before
     * using the path.
     */
    private String getPhotoAssetPath(int position) {
        String filename = "";
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(R.array.Gallery203936_photo_files);
        if (position >= 0 && position < fileNames.length && !"".equals(fileNames[position])) {
            filename = "Gallery203936/gallery_982058_860418_203936/" + fileNames[position];
        }
        return filename;
    }

    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            String path;
            InputStream stream;
            // From Gingerbread on, or when the helper reports chooser support, the exported photo
            // is offered to other apps through a chooser. Otherwise the asset stream goes straight
            // to WallpaperManager.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserSupported())
                    && wallpaperEnabled) {
                path = getPhotoAssetPath(position);
                if (path != "") {
                    // wallpaperEnabled is true on this branch, so the export uses the "wallpaper"
                    // base name.
                    Uri contentImageUri = exportPhoto(position, wallpaperEnabled);
                    if (contentImageUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File localAppFile = new File(contentImageUri.getPath());
                    String localAppFileName = localAppFile.getAbsolutePath();
                    // Looks for an existing media-store row whose DATA column equals the exported
                    // file's absolute path, and fetches only its _ID.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{localAppFileName}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        contentImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                    } else if (localAppFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, localAppFileName);
                        contentImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        contentImageUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentImageUri != null) {
                        Intent contentIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        contentIntent.setDataAndType(contentImageUri, "image/*");
                        contentIntent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen app open the MediaStore URI.
                        contentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(contentIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app start in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch(ActivityNotFoundException e) {
                            // No app can handle the chooser. The helper's fallback is used if one
                            // is available; otherwise the asset goes straight to WallpaperManager.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            // The flag is set before setStream so the receiver
                                            // shows the toast when the broadcast arrives. It is
                                            // cleared again if opening or setting fails.
                                            wallpaperPending = true;
                                            stream = getResources().getAssets().open(path);
                                            try {
                                                // The stream is closed in finally, whether or not
                                                // setStream throws.
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                            return;
                                        } catch (IOException ex) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                } catch(NullPointerException ex2) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct path for releases where the chooser is not used. It follows the same
                // pending-flag and toast rules as the fallback above.
                path = getPhotoAssetPath(position);
                if (path != "") {
                    try {
                        wallpaperPending = true;
                        stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery203936_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int resourceId = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned versions, and any other style is
        // passed through unchanged.
        if (resourceId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resourceId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resourceId;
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
        // The parent screen counts as reachable only when the material theme is in use.
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
        // with no action, and any other group goes to super.
        int position = this.viewPager.getCurrentItem();
        if (position != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                        break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                        break;
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery203936_activity_title);
        // A saved value takes priority, and it defaults to true when the key is missing. A fresh
        // start uses captionEnabled.
        this.captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionEnabled;
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so it receives broadcasts for the whole
        // lifetime of the activity.
        registerReceiver(this.wallpaperReceiver, wallpaperIntentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = findViewById(R.id.pager);
        // The 16dp margin becomes 32px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // The start page comes from the "index_position" extra. A missing extra or -1 leaves the
        // pager on page 0, and ViewPager clamps a larger value to the last page.
        if (this.useIntentIndex) {
            Bundle intentExtras = getIntent().getExtras();
            int startPosition = -1;
            if (intentExtras != null) {
                startPosition = intentExtras.getInt("index_position", -1);
            }
            if (startPosition != -1) {
                this.viewPager.setCurrentItem(startPosition, false);
            }
        }
        findViewById(R.id.contentAdLayout);
        int adMode = AdConfig.adType;
        AdLoader.load();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Item ids are all 0. Only the group id tells the actions apart in onContextItemSelected.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items for disabled features are removed from the inflated menu before it is shown.
            if (!captionEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code rather than from the menu resource. It uses
            // R.id.share, which onOptionsItemSelected handles.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        int adMode = AdConfig.adType;
        AdLoader.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch(item.getItemId()) {
            case R.id.captions:
                this.captionState = !this.captionState;
                int position = this.viewPager.getCurrentItem();
                // Only the current page gets animate = true. The loop updates every other
                // live page without it and skips the current one, so it is not applied twice.
                setFragmentCaptions(position, this.captionState, true);
                // References cleared by destroyItem, and positions never instantiated, give null
                // and are skipped.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragmentReference = this.pagerAdapter.fragmentRefs.get(i);
                    if (fragmentReference != null) {
                        fragment = fragmentReference.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (!(i == position || f == null)) {
                        f.setCaptionsVisible(this.captionState, false);
                    }
                }
                result = true;
                break;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                result = true;
                break;
            case R.id.share:
                // Shares the page showing at the time of the tap.
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                // An empty result array, which the platform sends when the request is cancelled,
                // counts as a denial. A denial ends without any message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.viewPager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, which has already read the same key. The default here is also
            // true.
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionState);
        }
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
        // This layout must contain the R.id.pager view that onCreate looks up.
        setContentView(R.layout.photo_main);
    }
}
