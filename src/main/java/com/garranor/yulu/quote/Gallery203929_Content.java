/*
 * A full-screen pager activity that shows bundled photo assets one per page. The photos come from
 * three parallel string-array resources holding file names, titles and captions. The user can
 * toggle captions, share the current photo or set it as wallpaper. The adapter builds one fragment
 * per page and keeps weak references by position, so a caption change can reach fragments that are
 * still alive. Wallpaper actions pass a storage-permission check, copy the asset into a public
 * Pictures folder, register it with the media store and offer it through a system chooser, with a
 * direct WallpaperManager stream write as the old-device and fallback route.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

/**
 * Acts as its own page-change listener, so every swipe and selection applies the activity-wide
 * caption flag again to the fragments involved.
 */
public class Gallery203929_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances and used only by isParentReachable, which asks it about the theme
     * named material.
     */
    private static AndromoActivity.ThemeHelper reachabilityChecker = new AndromoActivity.ThemeHelper();

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    private boolean useIntentIndex = true;  //通过 intent方式传递index
    /**
     * Read once when the activity is constructed; when false, the wallpaper menu entries are
     * removed and setAsWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
    /**
     * Assigned in ensureStoragePermission before any request is sent, and must match the case that
     * onRequestPermissionsResult handles.
     */
    private int storagePermissionRequestCode;
    private boolean shareEnabled = true;
    /**
     * Also the starting value of captionsVisible on a fresh start; when false, the captions toggle
     * is removed from the options menu.
     */
    private boolean captionsAllowed = false; // Enables or disables the show/hide captions feature
    /**
     * Registered for wallpaper-changed broadcasts in onCreate and unregistered in onDestroy, so it
     * lives as long as the activity does.
     */
    private final BroadcastReceiver wallpaperResultReceiver = new Gallery203929_Content.WallpaperResultReceiver();
    /**
     * Set just before a direct WallpaperManager stream write and cleared on failure or when the
     * receiver shows its success toast, so wallpaper changes not started by such a write produce
     * no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Serves one fragment per entry of the photo-files array; the state-saving base class destroys
     * and recreates fragments as the user swipes, so fragmentRefs tracks the live instance for
     * each position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; entries are cleared but never removed, so a present key with an
         * empty reference means that fragment was destroyed or collected.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);      //这里的fm是 FragmentManager
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the reference is emptied; the map entry stays so instantiateItem can overwrite
            // it later.
            WeakReference<Fragment> refFrag = fragmentRefs.get(position);
            if (refFrag != null) {     //refFrag 从fragmentRefs取出，而不是（container）
                refFrag.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the resource array again on every call, so the page count equals the number of
            // photo file entries.
            Resources res = getResources();
            String[] photos = res.getStringArray(R.array.Gallery203929_photo_files);
            return photos.length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                // The three arrays are parallel: index position in each gives the file, title and
                // caption of one photo, so a shorter titles or captions array makes indexing
                // throw.
                String[] photos = res.getStringArray(R.array.Gallery203929_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery203929_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery203929_photo_captions);
                if (photos != null && titles != null && captions != null) {
                    // The asset path is the fixed folder prefix followed by the file name; the
                    // fragment also gets the current caption flag and the shared image cache.
                    fragment = PhotoViewerFragment.newInstance(PHOTO_ASSET_PATH + photos[position], titles[position], captions[position], captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position, or calls
            // getItem if it holds none; either result is recorded below.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                // The cast relies on every page being a PhotoViewerFragment, which holds because
                // getItem creates only those.
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> refFrag = fragmentRefs.get(position);
                if (refFrag != null) {
                    refFrag.clear();    //清除旧的引用，再保存新实例化的fragment
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }
            return item;
        }

    }

    // ViewPager.OnPageChangeListener callbacks     viewPager的交互接口
    @Override
    public final void onPageScrollStateChanged(int state) {
        //nothing
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //whenever we swipe, apply the current caption state to the page we are on and the next one
        applyCaptionStateAt(position, captionsVisible, false);
        // position is the left page on screen and position + 1 is the page coming into view;
        // applyCaptionStateAt ignores it when it is past the last page.
        applyCaptionStateAt(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.currentView = null;
        applyCaptionStateAt(position, captionsVisible, false); //this will clean up the caption state of the newly selected fragment
    }
    //ViewPager需要一个PagerAdapter适配器类给它提供数据。FragmentPagerAdapter和FragmentStatePagerAdapter就是PagerAdapter的实现类。

    private void applyCaptionStateAt(int position, boolean captionsVisible, boolean animate) {
        //fix up the caption state of the fragment at position
        int numPages = pagerAdapter.getCount();
        // The bounds check lets callers pass position + 1 from the last page with no effect: with
        // 5 pages, position 5 is skipped.
        if (position >= 0 && position < numPages) {
            // instantiateItem serves as a lookup here: it returns the fragment already held for
            // this position and also refreshes the weak reference in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Folder inside the APK assets that holds the photos; getPhotoPath and getItem put it in front
     * of the file names from the resource array.
     */
    private static final String PHOTO_ASSET_PATH = "Gallery203929/gallery_982058_860418_203929/";
    /**
     * createShareIntent appends the full asset path to this prefix, so a receiving app reads the
     * photo through that content provider instead of a file.
     */
    private static final String PHOTO_SHARE_URI_PATH = "content://com.garranor.yulu.quote.provider.FileAssetProvider/";

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and keeps the with-image or
        // no-image choice; any other style id from the parent passes through unchanged.
        int overridesRsId = super.getDetailOverridesResId();
        if (overridesRsId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesRsId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesRsId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesRsId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesRsId;       //这个方法是继承下来的
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            //response to requests for permission
            case 2: {
                // Only the first result is checked because ensureStoragePermission requests one
                // permission; an empty result array leads to no action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The wallpaper is taken from whichever page is current when the result
                    // arrives.
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Gate in front of setAsWallpaper. With write-storage permission already held it proceeds
     * directly. Otherwise it requests the permission, first showing a rationale dialog when the
     * system says one is due, and the wallpaper is then set from onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Must stay equal to case 2 in onRequestPermissionsResult.
        storagePermissionRequestCode = 2; // just a number to reference our request.

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = getString(R.string.file_save_permission_request);    //说明为什么需要访问存储空间
                DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Positive sends the system request; negative just closes the dialog, so
                        // no result callback arrives and no wallpaper is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery203929_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, l)
                        .setNegativeButton(android.R.string.cancel, l);
                builder.create().show();
            } else {
                String[] permissions_array = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions_array, storagePermissionRequestCode);
            }

        } else { //apparently there was already permission granted earlier
            // Permission is already held, so no callback will come and the wallpaper is set here.
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Streams the asset into outFile in 8 KB chunks. Read, write and close errors are printed, and
     * the last one is rethrown after the finally block has tried to close the streams, so a close
     * failure replaces an earlier copy failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File outFile) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        IOException failure = null;

        try {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(fd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(outFile));

            int bytesRead;
            // read returns -1 only at end of stream, and each write copies exactly bytesRead
            // bytes, so a partly filled last buffer is copied correctly.
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            failure = e; //remember this so we can throw it after all catches have run
        } finally {
            try {
                if (inStream != null) inStream.close();
                if (outStream != null) outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                failure = e; //this is odd, but if it happens we will actually throw it
            }
        }
        if (failure != null) throw failure;
    }

    private Uri copyAssetToPictures(int selectedPosition, boolean isWallpaper) {
        File outFile = null;
        Uri givenUri = null;

        String photoPath = getPhotoPath(selectedPosition);
        if (photoPath != "") {
            Uri fileUri = Uri.parse(photoPath);
            if (fileUri != null) {
                String fileNameBase = fileUri.getLastPathSegment();
                // The extension keeps its dot: a last segment of sunset.jpg gives .jpg.
                String extension = fileNameBase.substring(fileNameBase.lastIndexOf("."));

                // For wallpapers the base name becomes wallpaper and the asset's extension is
                // kept, so sunset.jpg is saved as wallpaper.jpg, or as wallpaper1.jpg and so on
                // when earlier copies exist.
                if (isWallpaper) {
                     if (fileNameBase == null || "".equals(fileNameBase)) {
                         fileNameBase = "wallpaper";
                         extension = ".jpg";
                     } else {
                         extension = fileNameBase.substring(fileNameBase.lastIndexOf("."));
                         fileNameBase = "wallpaper";
                     }
                } else {
                       // Other copies keep the asset's own name; the image and .jpg defaults apply
                       // only to an empty name.
                       if (fileNameBase == null || "".equals(fileNameBase)) {
                           fileNameBase = "image";
                           extension = ".jpg";
                       }
                }

                File picturesDir;
                // The public Pictures directory call exists from API 8; earlier versions build the
                // same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "语录控");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "语录控");
                }
                // The mkdirs result is not checked; if the folder cannot be created, opening the
                // output file throws an IOException and the method returns null.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String path = picturesDir.getAbsolutePath();
                if (path != null) {
                    String uniquePath = uniqueFileUri(path, fileNameBase, extension);
                    if (uniquePath != null) {
                        givenUri = Uri.parse(uniquePath);
                        if (givenUri != null) {
                            outFile = new File(givenUri.getPath());
                        }
                    }
                }

                //now we have a path where we can copy the asset to, copy it there
                if (outFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the APK; for a
                        // compressed asset it throws an IOException and the method returns null.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(fd, outFile);

                        //let the media scanner pick up the new file
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, givenUri);
                        sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {

                        e.printStackTrace();
                        // Null tells setAsWallpaper that the copy failed, so it shows the failure
                        // toast.
                        givenUri = null;
                    }
                }
            }
        }

        return givenUri;
    }

    /**
     * Tries name, then name1, name2 and so on until a name is free. With wallpaper.jpg and
     * wallpaper1.jpg present in the directory, it returns the file URI ending in wallpaper2.jpg.
     */
    private static String uniqueFileUri(String path, String filenamebase, String ext) {
        int i = 0;
        String file = filenamebase + ext;
        File test = new File(path, file);

        while (test.exists()) {
            i++;
            file = filenamebase + i + ext;
            test = new File(path, file);
        }

        return "file://" + path + File.separator + file;
    }

    //wallpaper change monitor, and dirty flag
    private final class WallpaperResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The wallpaper-changed broadcast arrives for any change; the flag limits the toast to
            // changes started by a direct write here, and only one toast is shown for each.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }



    /**
     * Takes one of three routes. Pre-Gingerbread devices without chooser support get the asset
     * streamed straight into WallpaperManager. Other devices copy the asset to Pictures, turn it
     * into a MediaStore content URI and offer it through an attach-data chooser. If no app can
     * take it, a helper fallback or the direct stream write is used.
     */
    private void setAsWallpaper(int selectedPosition) {
        if (!wallpaperEnabled)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !WallpaperHelper.isChooserSupported()) {
            //set the wallpaper stream directly
            String photoPath = getPhotoPath(selectedPosition);
            if (photoPath != "") {
                try {
                    // Set before the write so the receiver finds it set when the change broadcast
                    // arrives; the catch clears it again.
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(Gallery203929_Content.this).setStream(is);
                    } finally {
                        // Closed in finally so the asset stream is released even when setStream
                        // throws.
                        is.close();
                    }
                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(Gallery203929_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if (wallpaperEnabled) {
            String photoPath = getPhotoPath(selectedPosition);
            if (photoPath != "") {
                // wallpaperEnabled is true here, so the copy is named wallpaper with the asset's
                // extension.
                Uri wallpaperUri = copyAssetToPictures(selectedPosition, wallpaperEnabled);
                if (wallpaperUri == null) {
                    Toast.makeText(Gallery203929_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                ContentResolver cr = getContentResolver();
                File file = new File(wallpaperUri.getPath());
                String srcPath = file.getAbsolutePath();
                // Looks for an existing media row whose DATA column equals the copy's absolute
                // path; the scan requested in copyAssetToPictures runs asynchronously, which is
                // why a row is inserted below when none is found.
                Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{srcPath}, null);

                Uri contentUri = null;
                if (c != null && c.moveToFirst()) {
                    // The row id appended to the external images URI gives a content URI that
                    // receiving apps read through the media provider, with the access granted by
                    // the flags below.
                    int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                } else {
                    // When no row exists, one is inserted with only the file path; if the file is
                    // missing, contentUri stays null and nothing is offered.
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, srcPath);
                        contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
                if (c != null) {
                    c.close();
                }

                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String title = getString(R.string.set_as_chooser_title);
                    Intent chooser = Intent.createChooser(intent, title);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        //if we got this, then there wasn't a viewer. So, try the background set
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(Gallery203929_Content.this);
                        } else {
                            //just try the old way of setting a wallpaper
                            try {
                                if (photoPath != "") {
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(Gallery203929_Content.this).setStream(is);
                                    } finally {
                                        is.close();
                                    }
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException e2) {
                                wallpaperPending = false;
                                Toast.makeText(Gallery203929_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Builds an ACTION_SEND of type image/jpeg whose stream extra is the provider URI for the
     * selected asset, wrapped in a chooser. Returns null when sharing is off or the position has
     * no photo.
     */
    private Intent createShareIntent(int selectedPosition) {
        if (!shareEnabled) {// are we enabled?

            return null;
        }
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String photoPath = getPhotoPath(selectedPosition);
            if (photoPath != "") { //make the URI, and drop it into the intent
                // For a file entry a.jpg, the URI is the provider prefix, then the asset folder,
                // then a.jpg.
                Uri assetUri = Uri.parse(PHOTO_SHARE_URI_PATH + photoPath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
            } else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) { //make the chooser and return that to cause the share intent to fire
            String title = getString(R.string.share_using);
            return Intent.createChooser(shareIntent, title);
        }
        return null;
    }

    /**
     * Returns the full asset path for a position, or an empty string when the position is out of
     * range or the entry is blank; callers test for the empty string before using the path.
     */
    private String getPhotoPath(int selectedPosition) {
        String[] photos = getResources().getStringArray(R.array.Gallery203929_photo_files);
        if (selectedPosition >= 0 && selectedPosition < photos.length) {
            if (!"".equals(photos[selectedPosition])) {
                return PHOTO_ASSET_PATH + photos[selectedPosition];
            }
        }
        return "";
    }

    /**
     * The field initializer runs at construction, before onCreate sets the value from saved state
     * or captionsAllowed; the value then drives caption visibility for every fragment and is saved
     * in onSaveInstanceState.
     */
    private boolean captionsVisible = captionsAllowed;  //用于保存字幕状态
    /**
     * Null until onCreate fetches it; it is fetched before the adapter exists because getItem
     * passes it to each new fragment.
     */
    private ImageCache imageCache = null;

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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is dropped when the activity
        // goes away.
        unregisterReceiver(wallpaperResultReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery203929_activity_title); //这句话是从string.xml 中取出相对应的值显示出来

        if (savedInstanceState != null) {
            // Restored state defaults to visible captions when the key is absent, while a fresh
            // start uses captionsAllowed.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        } else {
            captionsVisible = captionsAllowed;
        }

        imageCache = ImageCache.getInstance(Gallery203929_Content.this);
        //monitor for wallpaper setting
        final IntentFilter gotWallpaperIntent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperResultReceiver, gotWallpaperIntent);

        pagerAdapter = new Gallery203929_Content.PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // 16 dp converted to pixels for this screen as the gap between pages, for example 32 px at
        // density 2.0.
        int pixelsApart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pixelsApart);
        viewPager.setAdapter(pagerAdapter);
        // Registering the activity as listener sends swipes and selections to the caption
        // callbacks above.
        viewPager.setOnPageChangeListener(this);

        // A caller can open a given photo by putting the int extra index_position in the intent;
        // -1 or a missing extra keeps the first page, and the jump is made without animation.
        if (useIntentIndex) {
            //we allow for triggering directly to a specific index via the intent
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }
        View v = findViewById(R.id.contentAdLayout);
        int adNetwork = com.garranor.yulu.quote.ads.AdConfig.adType;
        AdLoader.load();
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        View v = findViewById(R.id.contentAdLayout);
        int adNetwork = com.garranor.yulu.quote.ads.AdConfig.adType;
        AdLoader.load();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent shareIntent;
        // Menu actions use the page on screen, not the view that was long-pressed.
        int selectedPosition = viewPager.getCurrentItem();
        if (selectedPosition != -1) {

            int groupId = item.getGroupId();
            // Group ids match those given in onCreateContextMenu: 1 is wallpaper and 3 is share,
            // while group 2 is consumed with no action.
            switch (groupId) {
                case 1:
                    if (wallpaperEnabled)
                        ensureStoragePermission(); //eventually calls setAsWallpaper
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        shareIntent = createShareIntent(selectedPosition);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int mid;
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        //add the items
        mid = 0;
        if (wallpaperEnabled)
            menu.add(1, mid, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, mid, 0, R.string.photo_context_menu_share);   //长按菜单
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Entries for disabled features are removed from the inflated menu, while the share entry
        // is added in code only when sharing is on.
        if (menu != null) {
            if (!captionsAllowed)
               menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled) {
            MenuItem miShare = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (miShare != null) {
                miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (miShare != null) {
                    miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    miShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Gallery203929_activity_title);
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
        return reachabilityChecker.hasTheme(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper: {
                // Unlike the context menu, this does not check wallpaperEnabled again; the item is
                // removed from the menu when wallpaper is disabled, so it cannot be picked then.
                ensureStoragePermission(); //eventually calls setAsWallpaper
                return true;
            }
            case R.id.share: {
                Intent shareIntent = createShareIntent(this.viewPager.getCurrentItem());
                startActivity(shareIntent);
                return true;
            }
            case R.id.captions: { //need to trigger the showing or hiding of captions (should be toggled)
                // update the captions state in this activity
                captionsVisible = !captionsVisible;
                int selectedPosition = viewPager.getCurrentItem();
                // The page on screen animates its change; the other live fragments are updated
                // below without animation, and fragments built later get the flag from getItem or
                // the page-change callbacks.
                applyCaptionStateAt(selectedPosition, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    //fix up the fragment
                    Fragment fragment = null;
                    // A reference can be empty for a destroyed or collected fragment, and such
                    // positions are skipped.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragmentToUpdate = (PhotoViewerFragment) fragment;
                    if (i != selectedPosition && fragmentToUpdate != null) //selected position was already updated above
                        fragmentToUpdate.setCaptionsVisible(captionsVisible, false);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under CAPTION_STATE_KEY so that onCreate and onRestoreInstanceState can read it
        // back.
        if (savedInstanceState != null)
            savedInstanceState.putBoolean(CAPTION_STATE_KEY, captionsVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Uses the same default as onCreate and reads the same bundle, so both give the same
            // value.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }
        // this is called to restore the state of the UI in addition to the call for onCreate(...) (if there was a savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState);
    }
    private  static final String CAPTION_STATE_KEY = "CaptionState";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void setContentView() {
        // onCreate finds the pager by its id in this layout.
        setContentView(R.layout.photo_main);
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;       }}
