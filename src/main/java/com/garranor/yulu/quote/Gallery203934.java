/*
 * Shows a grid of bundled image assets listed in a string array resource, opens a detail screen
 * when one is tapped, and offers a long-press menu to set a picture as wallpaper or to share it.
 * PhotoAdapter makes one square thumbnail per entry and loads its bitmap through ImageCache. Each
 * PhotoViewHolder sends taps to onItemClick and builds the context menu, storing the adapter
 * position as the menu item id. A wallpaper request first passes a storage permission check, with
 * the position kept in pendingPosition across the permission callback. applyWallpaper then either
 * streams the asset straight into WallpaperManager, or copies it to public Pictures storage,
 * registers it with MediaStore and offers an ATTACH_DATA chooser. wallpaperPending is raised
 * before each direct set and cleared by the receiver registered in onCreate, which shows a success
 * toast on the system's wallpaper-changed broadcast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery203934 extends AndromoActivity implements ItemClickListener {

    /**
     * Static so the nested static PhotoViewHolder can read it; it decides whether the share entry
     * and the context menu itself are offered.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class loads; when wallpaper is reported disabled, the wallpaper
     * menu entry and every path in applyWallpaper are skipped.
     */
    private static boolean wallpaperEnabled = ! DeviceFeatures.isWallpaperDisabled();

    /**
     * Shared by all instances; only isParentReachable uses it, to test for the "material" theme.
     */
    private static AndromoActivity.ThemeHelper parentHelper = new AndromoActivity.ThemeHelper();

    /**
     * Set to 2 before permission is requested, which is the only code onRequestPermissionsResult
     * handles itself.
     */
    int permissionRequestCode;

    /**
     * Carries the chosen grid position from the menu selection to the permission result, because
     * that callback receives no position of its own.
     */
    private int pendingPosition;

    private int selectedIndex = -1;
    /**
     * Raised only just before a direct WallpaperManager set and lowered on failure or by the
     * receiver, so the success toast follows only a set started here.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once.
     */
    int themeId = -1;

    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects the grid, and 0 or any other value selects a single column list; item spacing is
     * added only in grid mode.
     */
    private int layoutMode = 1;

    private Uri prepareWallpaperUri(int position, boolean makeWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                String name = uri.getLastPathSegment();
                // The extension keeps its dot: for "photo.png", lastIndexOf finds the final dot
                // and the result is ".png".
                String extension = name.substring(name.lastIndexOf("."));
                String baseFilename;
                if (makeWallpaper) {
                    if (name == null || "".equals(name)) {
                        baseFilename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        baseFilename = "wallpaper";
                        extension = name.substring(name.lastIndexOf("."));
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        baseFilename = "image";
                        extension = ".jpg";
                    } else {
                        baseFilename = name;
                    }
                }
                File outputDirectory;
                // From API 8 the system's public Pictures directory is used; older builds build
                // the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator +"\u8bed\u5f55\u63a7" );
                } else {
                    outputDirectory = new File(Environment.getExternalStorageDirectory() +File.separator +"Pictures" +File.separator +"\u8bed\u5f55\u63a7" );
                }
                // mkdirs also creates any missing parent folders, so the name search below runs in
                // an existing folder.
                if (! outputDirectory.exists()) {
                    outputDirectory.mkdirs();
                }
                String directoryName = outputDirectory.getAbsolutePath();
                String outputFilename = null;
                if (directoryName != null) {
                    outputFilename = uniqueFileName(directoryName, baseFilename, extension);
                }
                Uri outputUri = outputFilename != null ? Uri.parse(outputFilename) : null;
                File outputFile = (outputUri != null ? new File(outputUri.getPath()) : null);
                if (outputFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; otherwise it throws an IOException and the method returns null.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), outputFile);
                        // The media scan lets gallery apps and MediaStore see the copy, but it
                        // runs asynchronously, which is why applyWallpaper can insert a MediaStore
                        // row itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return outputUri;
            }
        }
        return null;
    }

    private static String uniqueFileName(String directory, String filenameBase, String filenameExtension) {
        String uniqueName = filenameBase +filenameExtension;
        int counter = 0;
        File uniqueFile = new File(directory, uniqueName);
        while (uniqueFile.exists()) {
            uniqueName = filenameBase + (++counter) + filenameExtension;
            uniqueFile = new File(directory, uniqueName);
        }
        return "file://" + directory +File.separator +uniqueName;
    }

    /**
     * Copies the asset's bytes into outputFile in 8 KB chunks. Any IOException is printed and
     * rethrown so that prepareWallpaperUri can report failure. Both streams are closed in finally,
     * input first.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int length;
            // read returns -1 at the end of the stream, and only the first length bytes are
            // written because the last chunk is usually partial.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Supplies one thumbnail cell per entry of the thumbnail index array. Positions here are the
     * same numbers that getPhotoPath uses to index the full-size photo array.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        String[] fileNames;
        int filesArrayId = R.array.Gallery203934_photo_index_files;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            // The file list is read once, so getItemCount stays fixed for the adapter's lifetime.
            this.fileNames = this.resources.getStringArray(filesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder
            // instances.
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // Thumbnails are read from the same asset folder that getPhotoPath uses for the
                // full-size photos.
                String filename = "Gallery203934/gallery_982058_860418_203934/" + fileNames[i];
                final ImageLoadTask imageLoadTask = new ImageLoadTask(holder.thumbnail, filename);
                // On a cache hit the drawable is set at once and the tag is cleared. Otherwise the
                // tag keeps the file name, and the load is left to the ImageLoadTask passed to the
                // cache.
                holder.thumbnail.setTag(filename);
                final BitmapDrawable bitmapDrawable = imageCache.get(filename, imageLoadTask);
                if (bitmapDrawable != null) {
                    holder.thumbnail.setImageDrawable(bitmapDrawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating against the parent gives the cell the right layout params, while false
            // leaves attaching to RecyclerView.
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Holds one grid cell, sends taps to the ItemClickListener, and builds the long-press menu
         * whose item ids carry the cell's adapter position.
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View view, int thumbnailSize, ItemClickListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);

                // The context menu listener is attached only when at least one action is enabled,
                // so an empty menu never appears.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail into a square whose side is the cell width computed in
                    // onCreate.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // During layout changes this can be RecyclerView.NO_POSITION (-1), which is
                    // passed through unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group id 1 means wallpaper and group id 3 means share, and the item id is the
                // position; onContextItemSelected decodes both.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Builds the asset path of the full-size photo at position from the photo files array, or
     * returns the empty string when that entry is blank.
     */
    private String getPhotoPath(int position) {
        String photoFiles[] = getResources().getStringArray(R.array.Gallery203934_photo_files);
        if (!"".equals(photoFiles[position])) {
            return "Gallery203934" +"/" +"gallery_982058_860418_203934" +"/" + photoFiles[position];
        }
        return "";
    }

    /**
     * Picks one of two routes. Before API 9, when no chooser is supported, the asset is streamed
     * directly into WallpaperManager. Otherwise the asset is copied to shared storage and offered
     * through an ATTACH_DATA chooser. If no app handles the chooser, WallpaperHelper's fallback is
     * used when it has one, else the direct stream.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
                // set the wallpaper directly from the asset stream
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Raised before setStream so that the wallpaper-changed broadcast caused
                        // by the set finds it true.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e1) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // The flag passed here is always true, because this branch runs only while
                    // wallpaperEnabled, so the copy is named "wallpaper" plus the asset's
                    // extension.
                    Uri uri = prepareWallpaperUri(position, wallpaperEnabled);
                    if (uri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();

                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    Uri toUse = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int imageColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int id = cursor.getInt(imageColumnIndex);
                        toUse = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        toUse = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed whether or not a row was found; a null cursor just leaves toUse null
                    // unless the insert branch ran.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (toUse != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(toUse, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants the chosen app access to the MediaStore Uri for the duration of
                        // its activity.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                    // content providers may not be available
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An inner, non-static class so it can read and clear the activity's wallpaperPending. It
     * receives every wallpaper change while registered, but the chooser route never raises the
     * flag, so a toast follows only a direct set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Loads the detail activity class by name and passes the tapped position as "index_position".
     * With CLEAR_TOP, an instance already in the task is brought forward and the activities above
     * it are closed. If the class cannot be found the tap does nothing.
     */
    @Override
    public final void onItemClick(int itemPosition) {
        try {
            Class c = Class.forName("com.garranor.yulu.quote" +"." +"Gallery203934_Content");
            Intent intent = new Intent(this, c);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", itemPosition );
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery203934_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    /**
     * The parent screen is reachable only when the shared helper reports the "material" theme.
     */
    @Override
    protected boolean isParentReachable() {
        return parentHelper.hasTheme(this, "material");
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
     * Decodes a context menu choice: the item id is the grid position and the group id is the
     * action. Groups 1 to 3 are consumed by returning true, and every other case goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int listPosition = item.getItemId();
        // NO_POSITION means the view holder had no adapter position when the menu was built.
        if (listPosition != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: // set wallpaper
                    if (wallpaperEnabled) {
                        // This value must match the case that onRequestPermissionsResult checks,
                        // or the wallpaper would not be applied after the user grants permission.
                        permissionRequestCode = 2;

                        pendingPosition = listPosition;
                        // With permission already granted the wallpaper is applied now. Otherwise
                        // a rationale dialog or a direct request follows, and pendingPosition is
                        // used once the result arrives.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            applyWallpaper(pendingPosition);
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String requestMessage = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button requests permission; cancel
                                        // closes the dialog and nothing happens.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery203934.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(requestMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                                builder.create().show();
                            } else {
                                ActivityCompat.requestPermissions(Gallery203934.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        }
                    }
                    return true;

                // Group 2 is consumed with no action, and the holder adds no items to it.
                case 2:
                    return true;

                case 3: // share
                    if (shareEnabled) {

                        Intent sharingIntent = null;
                        if (shareEnabled) {
                            Intent psIntent = new Intent(Intent.ACTION_SEND);
                            psIntent.setType("image/jpeg");
                            String photoFile = getPhotoPath(listPosition);
                            if (photoFile != "") {
                                // Shares through the app's FileAssetProvider by appending the
                                // asset path to its content Uri. The MIME type is image/jpeg
                                // whatever the file's extension.
                                psIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garranor.yulu.quote.provider.FileAssetProvider/" + photoFile));
                                sharingIntent = Intent.createChooser(psIntent, getString(R.string.share_using));
                            }
                        }

                        // This is null when the photo entry is blank, and then nothing starts.
                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity, from onCreate to onDestroy, so a change
        // caused by a direct set is always seen.
        registerReceiver(wallpaperReceiver, filter);

        // Resolved only once, while themeId still holds -1.
        if (themeId == -1) {
            themeId = ThemeResolver.resolveTheme(this);
        }

        setToolbarTitle(R.string.Gallery203934_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // use a grid layout manager
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;
            if (spanCount < ((double) display.getWidth()) / itemSize) {
                spanCount ++;
            }
            itemSize = display.getWidth() / spanCount;

            // layoutMode is fixed at 1 here, so the grid manager with spanCount columns is the one
            // used.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutMode == 1) {
                // A gap of 4 is passed to GridSpacingDecoration between grid cells.
                final float spacing = 4f;
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
            }
            recyclerView.setAdapter(adapter);
        }

        findViewById(R.id.contentAdLayout);
        AdLoader.load();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Repeats the ad loading step performed at the end of onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; the wallpaper receiver is not registered
        // anywhere else.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here, and it runs only when the first result is a grant. An
     * empty result array, which comes from an interrupted request, leaves the wallpaper unset.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Layout for this screen; onCreate looks up R.id.recycler in it and skips all grid setup when
     * that view is absent.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

}
