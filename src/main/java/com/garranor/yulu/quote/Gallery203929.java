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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

/**
 * Photo index activity showing the gallery thumbnails.
 */
public class Gallery203929 extends AndromoActivity implements ItemClickListener {

    /**
     * Possible UI layout types that photo index application supports.
     */
    private final static int LAYOUT_TYPE_LIST = 0;
    private final static int LAYOUT_TYPE_GRID = 1;

    private static boolean share_enabled = true;
    /**
     * Read once when the class loads, and shared by the adapter's view holders.
     */
    private static boolean wallpaper_enabled = !DeviceFeatures.isWallpaperDisabled();
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means the category has not been resolved yet.
     */
    int categoryId = -1;
    private int unusedId = -1;
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private int pendingItemId;

    /**
     * Android Activity lifecycle callback for activity creation.
     *
     * @param savedInstanceState Saved application state or null if no saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime and unregistered in onDestroy. Both calls
        // must move together, or the receiver leaks or is unregistered twice.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        if (categoryId == -1) {
            categoryId = ThemeResolver.resolveTheme(this);
        }

        setToolbarTitle(R.string.Gallery203929_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = window.getDefaultDisplay();

            // The tile starts as a third of the shorter screen side. The column count is rounded
            // up so whole tiles cover the width, and the tile is then shrunk to fit. For example,
            // a 1000×2000 display gives min(333, 666) = 333, then 1000 / 333 = 3, and 3 < 3.003
            // bumps it to 4, so tiles are 1000 / 4 = 250 pixels.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;
            // This comparison uses floating-point division to detect the remainder that the
            // integer division on the line above dropped. A 1080-wide display with 360-pixel tiles
            // has no remainder and stays at 3 columns.
            if (spanCount < (double) display.getWidth() / itemSize) {
                spanCount += 1;
            }
            itemSize = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case LAYOUT_TYPE_GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                case LAYOUT_TYPE_LIST:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutType == LAYOUT_TYPE_GRID) {
                // Spacing is added only in grid mode; list rows get none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    /**
     * Android Activity lifecycle callback for delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    /**
     * Android Activity lifecycle callback for activity pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Android Activity lifecycle callback for activity resume.
     *
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Android Activity lifecycle callback for activity start.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Android Activity lifecycle callback for activity stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Android Activity callback for creating options menu for the activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Android Activity callback for option menu item selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handler for asset photo context menu events. Only assets with photos have context menus
     * (check the context menu creation from {@link PhotoAdapter.PhotoViewHolder} class).
     *
     * @see View#showContextMenu()
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item ID holds the adapter position of the photo the menu was shown for.
        final int itemId = item.getItemId();
        // Items without a photo position are passed to the superclass
        if (itemId != RecyclerView.NO_POSITION) {
            // Group IDs: 1 = wallpaper, 3 = share
            switch (item.getGroupId()) {
                // Wallpaper; needs storage write permission before the photo can be copied.
                case 1:
                    // Check that the wallpaper feature is enabled
                    if (wallpaper_enabled) {
                        // Remember the item so that onRequestPermissionsResult() can set it as wallpaper.
                        permissionRequestCode = 2;
                        // onRequestPermissionsResult only receives the request code, so the chosen
                        // photo must be stored before asking. Only one pending photo is kept, and
                        // a second request overwrites it.
                        pendingItemId = itemId;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            final String rationale = getString(R.string.file_save_permission_request);
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // The negative button does nothing, so declining the rationale
                                // drops the wallpaper request.
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery203929.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                // One listener handles both buttons and tells them apart by the
                                // "which" argument.
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(rationale)
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener)
                                        .create()
                                        .show();

                            } else {
                                // permissionRequestCode must stay equal to the case in
                                // onRequestPermissionsResult, or the granted result never sets
                                // the wallpaper.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                            // Leaves the switch without setting the wallpaper. The menu event
                            // still returns true, and the wallpaper is set later from
                            // onRequestPermissionsResult if the permission is granted.
                            break;
                        }
                        // Permission exists, so just set the wallpaper.
                        setAsWallpaper(itemId);
                    }
                    break;
                // Consumed without action, so the event still counts as handled.
                case 2:
                    break;
                case 3:
                    // Check that the share feature is enabled
                    if (share_enabled) {
                        Intent shareIntent = buildIntent(itemId);
                        // With no intent nothing starts, but the event still returns true.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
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

    /**
     * Shows a confirmation when a wallpaper set by this activity has been applied.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            // Only the direct WallpaperManager paths in setAsWallpaper raise this flag. Changes
            // made through the chooser, or by other apps, show no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Runtime permission callback from Android API 23 onwards. Only the wallpaper feature
     * requests a permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // WRITE_EXTERNAL_STORAGE permission request result. If request was granted,
                // go and set the image as wallpaper.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery203929_activity_title);
    }

    /**
     * Opens the content activity at the selected position.
     *
     * @param itemPosition Index position of the selected item.
     */
    @Override
    public final void onItemClick(final int itemPosition) {
        try {
            // Loaded by name; when the class cannot be found the click is ignored.
            Class<?> activityClass = Class.forName("com.garranor.yulu.quote.Gallery203929_Content");
            Intent pagerIntent = new Intent(this, activityClass);
            // If the content activity is already in the back stack, the activities above it are
            // cleared instead of stacking a new copy.
            pagerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The clicked position is passed under the "index_position" key.
            pagerIntent.putExtra("index_position", itemPosition);
            ActivityLauncher.launch(this, pagerIntent);

        } catch (ClassNotFoundException cnfe) {
            // Content activity not available; ignore the click
        }
    }
    
    /**
     * Returns the asset path of the photo at the given position.
     *
     * @return Asset path of the index photo, or an empty string.
     */
    private String getPhotoPath(int positionId) {
        // positionId must be within the array's bounds, or the lookup throws. These positions come
        // from the adapter, which reads a different array (Gallery203929_photo_index_files). Both
        // arrays must keep the same length and order.
        final String[] photo_array_path = getResources().getStringArray(R.array.Gallery203929_photo_files);
        final String asset_photo_filename = photo_array_path[positionId];

        if (!"".equals(asset_photo_filename)) {
            // This asset folder prefix is repeated in PhotoAdapter.onBindViewHolder, and the two
            // must stay the same.
            return "Gallery203929/gallery_982058_860418_203929/" + asset_photo_filename;
        }
        return "";
    }

    /**
     * Copies the asset photo to the pictures folder, asks the media scanner to scan it
     * and returns its URI. Used with wallpaper requests.
     *
     * @param positionId asset photo ID
     * @param scan       If true, the copy is named "wallpaper"
     * @return File URI of the saved asset photo download, or null when the copy failed
     */
    private Uri copyAssetToPictures(int positionId, boolean scan) {
        final String android_photo_path = getPhotoPath(positionId);

        Uri output_file_uri = null;
        File outputFile = null;
        if (android_photo_path != "") {
            Uri pathUri = Uri.parse(android_photo_path);
            if (pathUri != null) {
                String photo_extension;
                String photo_entry = pathUri.getLastPathSegment();
                // Crop out the extension part of the resource
                photo_extension = photo_entry.substring(photo_entry.lastIndexOf("."));
                // With scan set, the copy is always named "wallpaper" and keeps the asset's
                // extension, so "x.png" becomes "wallpaper.png". buildUniqueFileUrl then avoids
                // overwriting earlier copies.
                if (scan) {
                    if (photo_entry != null && !"".equals(photo_entry)) {
                        photo_extension = photo_entry.substring(photo_entry.lastIndexOf("."));
                        photo_entry = "wallpaper";
                    } else {
                        photo_entry = "wallpaper";
                        photo_extension = ".jpg";
                    }
                } else {
                    if (photo_entry == null || "".equals(photo_entry)) {
                        photo_entry = "image";
                        photo_extension = ".jpg";
                    }
                }

                File photoFolder;
                // Before API 8 there is no public Pictures directory call, so the same subfolder
                // is built by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "语录控");
                } else {
                    photoFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "语录控");
                }
                if (!photoFolder.exists())
                    photoFolder.mkdirs();

                String fileName = photoFolder.getAbsolutePath();
                // Generate unique filename if the same file already exists.
                if (fileName != null) {
                    fileName = buildUniqueFileUrl(fileName, photo_entry, photo_extension);
                }
                if (fileName != null) {
                    output_file_uri = Uri.parse(fileName);
                    if (output_file_uri != null) {
                        outputFile = new File(output_file_uri.getPath());
                    }
                }
                if (outputFile != null) {
                    try {
                        // openFd throws for assets stored compressed. A failure returns null.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(android_photo_path);
                        copyAssetStream(fd, outputFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // media store can find it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, output_file_uri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        output_file_uri = null;
                    }
                }
            }
        }
        return output_file_uri;
    }

    /**
     * Builds a file URL in the given folder that does not exist yet.
     * If the target filename exists, a number is appended to the name until it is unique.
     *
     * @param fileloc         folder to place the file in
     * @param filename        name of the asset file
     * @param fileextension   asset file extension
     * @return full URL to file
     */
    private static String buildUniqueFileUrl(String fileloc, String filename, String fileextension) {
        int extrachars = 0;
        String extra_postfix = "";
        String posturl = filename + extra_postfix + fileextension;
        File itest = new File(fileloc, posturl);
        // This probes names until one is free. With wallpaper.jpg and wallpaper1.jpg present, it
        // returns ".../wallpaper2.jpg". The first candidate has no number.
        while (itest.exists()) {
            extrachars++;
            extra_postfix = Integer.toString(extrachars);
            posturl = filename + extra_postfix + fileextension;
            itest = new File(fileloc, posturl);
        }

        return "file://" + fileloc + File.separator + posturl;
    }

    /**
     * Copies asset file to filesystem.
     *
     * @param fileDescriptor File pointing to asset to be copied.
     * @param outputFile Output file.
     * @throws IOException exception
     */
    private static void copyAssetStream(AssetFileDescriptor fileDescriptor, File outputFile) throws IOException {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            byte[] buf = new byte[8192];
            is = new BufferedInputStream(fileDescriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outputFile));
            int read;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so the caller skips the media-scan broadcast.
            throw e;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds a chooser intent for sharing the photo.
     *
     * @param positionId The index of the photo in the index
     * @return Share intent, or null if there is no photo to share
     */
    private Intent buildIntent(int positionId) {
        Intent sendIntent = null;
        // When sharing is off this returns null, the same as a photo with no path.
        if (share_enabled) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            final String android_photo_path = getPhotoPath(positionId);
            if (android_photo_path != "") {
                // The photo is shared through the app's FileAssetProvider authority with the asset
                // path appended, so no copy is written to storage.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garranor.yulu.quote.provider.FileAssetProvider/" + android_photo_path));
                return Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
            return null;
        }
        return sendIntent;
    }
    
    /**
     * Context menu 'Set As' handler - copy index photo to filesystem and send the image to ATTACH_DATA handlers
     *
     * @param itemId Index ID used to pick the asset photo name
     */
    @SuppressWarnings("deprecation")
    private void setAsWallpaper(final int itemId) {
        // Check that wallpaper feature is enabled.
        if (wallpaper_enabled) {
            // Below API 9 the wallpaper is set directly unless the helper prefers 'Set As'
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
                // This path streams the asset straight into the WallpaperManager without copying
                // it or asking the user.
                final String photo_file = getPhotoPath(itemId);
                if (photo_file != "") {
                    try {
                        // The flag is raised before setStream so the change broadcast triggers the
                        // toast. It is cleared on failure so a later unrelated change shows none.
                        wallpaperPending = true;
                        final InputStream inputStream = getResources().getAssets().open(photo_file);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e1) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaper_enabled) {
                Uri scanUri = null;
                File imageFile;

                String photo_file = getPhotoPath(itemId);

                if (photo_file != "") {
                    // wallpaper_enabled is true here, so the copy is named "wallpaper".
                    scanUri = copyAssetToPictures(itemId, wallpaper_enabled);
                    if (scanUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    imageFile = new File(scanUri.getPath());

                    // Look up the saved image in the media store, or add it there if the file exists
                    String filePath = imageFile.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks up an existing media store row for this exact file path to reuse its
                    // content URI. Otherwise a row is inserted, but only if the copy exists.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    Uri imageLocation = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        imageLocation = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            imageLocation = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    
                    // Image location found; offer the ATTACH_DATA handlers
                    if (imageLocation != null) {
                        Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                        i.setDataAndType(imageLocation, "image/*");
                        i.putExtra("mimeType", "image/*");
                        // Lets the receiving app read and write the media store entry for this
                        // image.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                        // Required because the chooser may start outside this activity's task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException anfe) {
                            // When nothing handles ATTACH_DATA, the helper's fallback is preferred
                            // over setting the stream directly.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                // Fall back to legacy method
                                try {
                                    if (photo_file != "") {
                                        // Same flag handling as the direct path above, so the
                                        // receiver shows the success toast.
                                        wallpaperPending = true;
                                        final InputStream inputStream = getResources().getAssets().open(photo_file);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    }

                                } catch (IOException e1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    private int itemSize = 0;
    private int spanCount = 0;
    private int layoutType = LAYOUT_TYPE_GRID;
    int permissionRequestCode;

    /**
     * Adapter that shows images in the RecyclerView.
     *
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        Resources resources;
        private int thumbnailSize;
        private ItemClickListener itemClickListener;
        String[] photoFileNames;
        /**
         * Must hold the same number of entries, in the same order, as Gallery203929_photo_files,
         * because positions index both arrays.
         */
        int photoFilesResId = R.array.Gallery203929_photo_index_files;
        private ImageCache imageCache = null;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFileNames = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) itemHolder;

            if (holder != null) {
                if (holder.thumbnail != null) {
                    String assetPath = "Gallery203929/gallery_982058_860418_203929/" + photoFileNames[position];

                    // The tag records which asset path this recycled view is waiting for.
                    final ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, assetPath);
                    holder.thumbnail.setTag(assetPath);
                    BitmapDrawable cachedImage = imageCache.get(assetPath, loadTask);
                    // A cache hit is shown at once and the tag is cleared. A null result leaves
                    // the view tagged with this path.
                    if (cachedImage != null) {
                        holder.thumbnail.setImageDrawable(cachedImage);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewHolder, int viewType) {
            View view = LayoutInflater.from(viewHolder.getContext())
                    .inflate(R.layout.index_grid_entry, viewHolder, false);

            return new PhotoViewHolder(view, thumbnailSize, itemClickListener);
        }

        @Override
        public final int getItemCount() {
            return photoFileNames.length;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View view, int thumbnailSize, ItemClickListener clickListener) {
                super(view);

                this.clickListener = clickListener;
                view.setOnClickListener(this);

                // Without either feature no context menu is attached, so long presses do nothing.
                if (wallpaper_enabled || share_enabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Thumbnails are square, using the tile size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    final int itemPosition = this.getAdapterPosition();
                    clickListener.onItemClick(itemPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is used as the menu item ID. RecyclerView reports NO_POSITION (-1)
                // while a layout is pending, which is why onContextItemSelected passes -1 to the
                // superclass.
                int adapterPosition = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaper_enabled) {
                    // Group IDs 1 (wallpaper) and 3 (share) must match the cases in
                    // onContextItemSelected.
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (share_enabled) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
