/*
 * Shows the gallery's images as a grid of thumbnails, opens a detail screen on a tap, and offers
 * wallpaper and share actions from a long-press context menu. Image names come from string array
 * resources, and getImagePath turns them into paths under one asset folder; saveImage,
 * setWallpaperDirectly and getShareIntent all rely on it. A wallpaper request runs from
 * onContextItemSelected through a storage permission check, sometimes by way of
 * onRequestPermissionsResult, into setAsWallpaper. That copies the asset to public Pictures
 * storage, finds or creates its MediaStore row and hands it to a system chooser. A direct
 * wallpaper set raises wallpaperPending, and the receiver registered in onCreate, and unregistered
 * in onDestroy, toasts on the next wallpaper-changed broadcast.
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
import android.content.res.AssetManager;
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
import java.io.OutputStream;

/**
 * The activity is its own ItemClickListener and is handed to the adapter, so thumbnail taps come
 * back to onItemClick with the adapter position.
 */
public class Gallery203931 extends AndromoActivity implements ItemClickListener {
    /**
     * -1 means no theme has been resolved yet; onCreate fills it once from
     * ThemeResolver.resolveTheme.
     */
    int galleryId = -1;
    /**
     * Evaluated once when the class loads and shared by all instances. Wallpaper actions are
     * offered only when DeviceFeatures.isWallpaperDisabled() returns false.
     */
    private static boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
    /**
     * Together with wallpaperEnabled this decides whether thumbnails get a context menu and which
     * entries it shows. Nothing shown here changes it from true.
     */
    private static boolean shareEnabled = true;
    private int lastIndex = -1;

    /**
     * Raised just before setWallpaperDirectly hands a stream to WallpaperManager. It is cleared on
     * an IOException or once WallpaperReceiver has shown its success toast, so wallpaper changes
     * made by other apps produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * One instance for the activity's life, because unregisterReceiver in onDestroy needs the same
     * object that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Copies the asset at photoIndex into the public Pictures subfolder and returns its file Uri,
     * or null when no asset path exists or the copy fails. With setWallpaper the copy is named "wallpaper" and keeps
     * the asset's extension; otherwise the asset's own file name is kept.
     */
    private Uri saveImage(final int photoIndex, final boolean setWallpaper) {
        // An empty array entry yields "" here, and the method then returns null without touching
        // storage.
        String picAssetPath = getImagePath(photoIndex);
        Uri imageUri = null;

        if (picAssetPath != "") {
            imageUri = Uri.parse(picAssetPath);
            Uri resultUri = null;

            if (imageUri != null) {
                String filePrefix = imageUri.getLastPathSegment();
                // The suffix keeps the dot, so "sunset.png" gives ".png". It is worked out before
                // the branch below, so the same suffix is used whichever name is chosen.
                String fileSuffix = filePrefix.substring(filePrefix.lastIndexOf("."));

                if (setWallpaper) {
                    // Wallpaper copies all share the prefix "wallpaper", and uniqueFileUrl keeps
                    // them from overwriting each other: wallpaper.png, then wallpaper1.png, then
                    // wallpaper2.png.
                    fileSuffix = (filePrefix != null && !"".equals(filePrefix))
                            ? filePrefix.substring(filePrefix.lastIndexOf(".")) : ".jpg";
                    filePrefix = "wallpaper";
                } else if (filePrefix == null || "".equals(filePrefix)) {
                    filePrefix = "image";
                    fileSuffix = ".jpg";
                }

                // get the pictures directory
                File path = null;
                // FROYO (API 8) and later ask the system for the public Pictures directory. Older
                // builds build the same Pictures path by hand under the external storage root,
                // with the same app subfolder.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    path = new File(android.os.Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , File.separator + "\u8bed\u5f55\u63a7");
                } else {
                    path = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator
                            + "\u8bed\u5f55\u63a7");
                }

                // create needed folders if they do not exist
                if (!path.exists()) {
                    // The result of mkdirs is not checked. If the folder still does not exist,
                    // opening the output file fails with an IOException, which the catch below
                    // turns into a null result.
                    path.mkdirs();
                }

                // get destination for storing file
                String destination = path.getAbsolutePath();

                // if a valid destination is available, calculate the full path
                if (destination != null) {
                    destination = uniqueFileUrl(destination, filePrefix, fileSuffix);
                }

                // create a file object for the destination
                File newFile = null;

                if (destination != null) {
                    resultUri = Uri.parse(destination);

                    if (resultUri != null) {
                        newFile = new File(resultUri.getPath());
                    }
                }

                // copy the picture to destination
                if (newFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package. For any other asset it throws an IOException, which ends up in
                        // the catch below as a null result.
                        copyAssetToFile(getResources().getAssets().openFd(picAssetPath), newFile);
                        // The media scanner broadcast lets the new file be indexed by MediaStore,
                        // which is where setAsWallpaper looks it up by path.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultUri = null;
                    }
                }

                imageUri = resultUri;
            }
        }

        return imageUri;
    }

    private static String uniqueFileUrl(final String destination,
            final String filePrefix, final String fileSuffix) {
        String fileName = filePrefix + fileSuffix;
        File file = new File(destination, fileName);
        int counter = 0;

        while (file.exists()) {
            fileName = filePrefix + (++counter) + fileSuffix;
            file = new File(destination, fileName);
        }

        return "file://" + destination + File.separator + fileName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks and closes both streams in the finally block.
     * Any IOException is printed and rethrown, so saveImage can report failure.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor,
            final File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            // read returns -1 at end of stream. Only bytesRead bytes are written, because the last
            // chunk is usually shorter than the buffer.
            for (int bytesRead = 0; (bytesRead = in.read(buffer)) != -1;) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * photoIndex indexes the full-size photo_files array and must lie within it, or the lookup
     * throws ArrayIndexOutOfBoundsException. Thumbnails come from photo_index_files, but the same
     * adapter position selects both, so the two arrays must list the images in the same order.
     */
    private String getImagePath(int photoIndex) {
        String[] photos = getResources().getStringArray(
                R.array.Gallery203931_photo_files);
        return !"".equals(photos[photoIndex]) ? "Gallery203931/gallery_982058_860418_203931/" + photos[photoIndex] : "";
    }

    /**
     * Before GINGERBREAD, with no chooser support, the asset goes straight to WallpaperManager.
     * Otherwise it is copied to storage, given a MediaStore content Uri and offered through an
     * ACTION_ATTACH_DATA chooser, so the user picks the app that applies it.
     */
    private void setAsWallpaper(final int photoIndex) {
        if (wallpaperEnabled) {
            if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) &&
                    !WallpaperHelper.isChooserSupported()) {
                setWallpaperDirectly(photoIndex);
            } else {
                if (wallpaperEnabled) {
                    String picAssetPath = getImagePath(photoIndex);
                    if (picAssetPath != "") {
                        // wallpaperEnabled is true inside this branch, so the copy is saved under
                        // the "wallpaper" name.
                        Uri result = saveImage(photoIndex, wallpaperEnabled);
                        if (result == null) {
                            Toast.makeText(Gallery203931.this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        File file = new File(result.getPath());
                        String mediaPath = file.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // absolute path. A match with id 42 becomes the Uri
                        // EXTERNAL_CONTENT_URI/42.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{mediaPath}, null);

                        Uri uri = null;
                        if (c != null && c.moveToFirst()) {
                            int imageId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(imageId));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, mediaPath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whichever branch ran, and only after its id has
                        // been read.
                        if (c != null) {
                            c.close();
                        }

                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let the app picked in the chooser open the
                            // content Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent openInChooser = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(openInChooser);
                            } catch (ActivityNotFoundException noDefaultAppFound) {
                                // If no activity can take the chooser, WallpaperHelper's fallback
                                // is shown when it has one. Otherwise the asset is set directly,
                                // and a NullPointerException from that attempt is swallowed so the
                                // screen keeps running.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        setWallpaperDirectly(photoIndex);
                                    } catch (NullPointerException npe) {
                                        // nothing more can be done
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the asset straight into WallpaperManager.setStream, with no file copy and no storage
     * permission involved. The stream is closed in the finally block whether or not setStream
     * succeeds.
     */
    private void setWallpaperDirectly(final int photoIndex) {
        final AssetManager am = getResources().getAssets();
        String picAssetPath = getImagePath(photoIndex);
        if (picAssetPath != "") {
            try {
                // Raised before the asset is opened, so every failure path in the catch can lower
                // it. After a success it stays set until WallpaperReceiver sees the change.
                wallpaperPending = true;
                InputStream wallpaperStream = am.open(picAssetPath);
                try {
                    WallpaperManager.getInstance(this).setStream(wallpaperStream);
                } finally {
                    wallpaperStream.close();
                }
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                // Lowered on failure, so a later wallpaper change by another app does not show the
                // success toast.
                wallpaperPending = false;
                Toast.makeText(Gallery203931.this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch(requestCode) {
            // Request code 2 is the one onContextItemSelected sets in permissionRequestCode. The
            // chosen image comes from selectedImageId, stored before the request. A denial does
            // nothing.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedImageId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Supplies one ThumbnailHolder per entry of the thumbnail array, each sized to the square
     * thumbnailSize that onCreate computes. Drawables come from the shared ImageCache, and an
     * ImageLoadTask is built for every lookup.
     */
    public static final class PhotoIndexAdapter
            extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        /**
         * Thumbnail file names, kept apart from the full-size photo_files array but indexed by the
         * same positions.
         */
        int photoIndexArrayId = R.array.Gallery203931_photo_index_files;
        private ItemClickListener clickListener;
        private int thumbnailSize;

        public PhotoIndexAdapter(Context context, int thumbnailSize,
                ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ThumbnailHolder viewHolder = (ThumbnailHolder) holder;

            if (viewHolder != null) {
                if (viewHolder.thumbnail != null) {
                    // The view is tagged with the requested path before the cache lookup. On a
                    // hit, the drawable is set at once and the tag cleared. On a miss, this method
                    // leaves the view as it is, with the tag still set to the path.
                    String path = "Gallery203931/gallery_982058_860418_203931/" + photoFiles[position];
                    ImageLoadTask loader = new ImageLoadTask(viewHolder.thumbnail, path);
                    viewHolder.thumbnail.setTag(path);

                    BitmapDrawable imageDrawable = imageCache.get(path, loader);

                    if (imageDrawable != null) {
                        viewHolder.thumbnail.setImageDrawable(imageDrawable);
                        viewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder gets the same square size and the activity as click listener; viewType
            // is ignored.
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Sends taps to the ItemClickListener and builds the long-press menu. The adapter position
         * is carried as the menu item id.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView, final int thumbSize,
                    ItemClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // With shareEnabled true this condition holds, so every thumbnail gets the context
                // menu listener.
                if (Gallery203931.wallpaperEnabled || Gallery203931.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Fixes the thumbnail to a thumbSize by thumbSize square, so the grid cells
                    // stay square.
                    LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(thumbnailLayoutParams);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, and onContextItemSelected reads it
                // back with getItemId. It is RecyclerView.NO_POSITION when the holder is no longer
                // bound.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery203931.wallpaperEnabled) {
                    menu.add(CTX_MENU_GROUP_WALLPAPER, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (Gallery203931.shareEnabled) {
                    menu.add(CTX_MENU_GROUP_SHARE, position, 0,
                            R.string.photo_context_menu_share);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is passed on unchanged, even when it is
                    // RecyclerView.NO_POSITION.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }
        }
    }

    /**
     * The receiver is registered first, so a wallpaper change started from this screen is always
     * heard while the activity exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (galleryId == -1) {
            galleryId = ThemeResolver.resolveTheme(this);
        }

        setToolbarTitle(R.string.Gallery203931_activity_title);
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // The first guess is a third of the shorter screen side. On a 1000x700 display that is
            // min(333, 233) = 233.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;

            // Rounds the column count up when the width is not an exact multiple. For 1000/233 =
            // 4.29, spanCount goes from 4 to 5.
            if (spanCount < display.getWidth() / (double) itemSize) {
                spanCount++;
            }

            // Divides the width evenly among the columns, rounding down, so the cells fill the
            // row: 1000/5 = 200. On 1080x1920 the steps give 360, then 3 columns, then 360 again.
            itemSize = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            // layoutType starts as LAYOUT_GRID and nothing shown here changes it. LAYOUT_LIST, or
            // any unknown value, gives a single-column LinearLayoutManager.
            switch (layoutType) {
                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                case LAYOUT_LIST:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoIndexAdapter(this, itemSize, this);
            if (layoutType == LAYOUT_GRID) {
                // Spacing of 4 between cells is added only in grid mode, after the adapter has
                // been built with the computed itemSize.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only when the theme helper reports the "material"
        // theme for this activity.
        return activityHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor(){
        return false;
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    // receiver that confirms a wallpaper change started by this screen
    private final class WallpaperReceiver extends BroadcastReceiver {
        /**
         * Runs for every wallpaper change while the activity is registered, including changes made
         * by other apps. The pending flag limits the toast to changes this screen started.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int imagePosition) {
        try {
            // The detail activity is looked up by name at run time. If that class cannot be found,
            // the tap does nothing.
            Class<?> detailClass = Class.forName("com.garranor.yulu.quote.Gallery203931_Content");

            Intent intent = new Intent(Gallery203931.this, detailClass);
            // CLEAR_TOP returns to an existing detail screen rather than stacking another.
            // index_position tells it which image to show.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", imagePosition);
            ActivityLauncher.launch(Gallery203931.this, intent);
        } catch (ClassNotFoundException cnf) {
            // detail screen is not available
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id holds the adapter position that ThumbnailHolder set when it built the menu;
        // the group id picks the action.
        int position = item.getItemId();

        // Menu item ids carry the adapter position. RecyclerView.NO_POSITION means the item had no
        // position when the menu was built.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case CTX_MENU_GROUP_WALLPAPER:
                    if (wallpaperEnabled) {
                        // Must stay equal to the case in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        selectedImageId = position;

                        // Writing the copy into public Pictures storage needs
                        // WRITE_EXTERNAL_STORAGE, so that permission is checked before
                        // setAsWallpaper runs.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // When the system asks for a rationale, a dialog explains it first. OK
                            // sends the permission request, Cancel drops the action, and either
                            // way the item counts as handled.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery203931.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(rationale)
                                        .setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                                return true;
                            }
                            // The request is asynchronous: the wallpaper is set later in
                            // onRequestPermissionsResult, using selectedImageId.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                            return true;
                        }
                        // The permission is already held, so the wallpaper flow starts at once.
                        setAsWallpaper(selectedImageId);
                    }
                    break;
                // Group 2 is consumed with no action; onCreateContextMenu adds no items in that
                // group.
                case 2:
                    break;
                case CTX_MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        // A null intent, from an empty array entry, falls through to break and
                        // still returns true, so nothing happens.
                        Intent shareIntent = getShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Shares the original asset through the app's asset provider authority rather than a copy, so
     * no storage permission is needed. The MIME type is always image/jpeg, whatever the file
     * extension. The result is null when the entry is empty.
     */
    private Intent getShareIntent(final int position) {
        Intent intent = null;
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String pictureFile = getImagePath(position);
            if (pictureFile != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                        "content://com.garranor.yulu.quote.provider.FileAssetProvider/"
                        + pictureFile));
                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery203931_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the possible parent activities, read from a resource array on each call.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoIndexAdapter photoAdapter;

    /**
     * itemSize and spanCount are both computed in onCreate from the display size before the
     * adapter is built.
     */
    private int itemSize = 0;
    private int spanCount = 0;

    private int layoutType = LAYOUT_GRID;
    private static final int LAYOUT_GRID = 1;
    private static final int LAYOUT_LIST = 0;

    /**
     * Set to 2 before any permission request. onRequestPermissionsResult matches on that value.
     */
    int permissionRequestCode;
    /**
     * Keeps the adapter position of the chosen thumbnail while the permission dialog is showing,
     * so the grant callback knows which image to use.
     */
    private int selectedImageId;
    /**
     * Menu group ids used by ThumbnailHolder when adding items and by onContextItemSelected when
     * dispatching them. Changing one side alone breaks the menu.
     */
    private static final int CTX_MENU_GROUP_WALLPAPER = 1;
    private static final int CTX_MENU_GROUP_SHARE = 3;
    private static AndromoActivity.ThemeHelper activityHelper = new AndromoActivity.ThemeHelper();
}
