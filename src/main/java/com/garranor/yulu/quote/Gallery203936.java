/*
 * Shows the bundled asset images as a grid of thumbnails, opens a detail screen when one is
 * tapped, and offers "set as wallpaper" and "share" from a long-press context menu. The wallpaper
 * route runs from onContextItemSelected through the storage permission check, and on to
 * onRequestPermissionsResult if a request is needed, into setAsWallpaper. That method copies the
 * asset to public storage with prepareImageUri and hands it to a chooser, or writes it straight to
 * WallpaperManager. The fields pendingPosition and permissionRequestCode carry the choice across
 * the permission request. The wallpaperSetPending flag is shared with the wallpaper-changed
 * receiver, which onCreate registers and onDestroy unregisters.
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

public class Gallery203936 extends AndromoActivity implements ItemClickListener
{

    /**
     * Read once when the class loads. When false, setAsWallpaper returns at once and the view
     * holders add no wallpaper menu entry.
     */
    private static boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
    /**
     * Static so the nested view holder can read it without an activity reference. It gates the
     * share menu entry and the share handler.
     */
    private static boolean shareEnabled = true;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    Gallery203936.PhotoGridAdapter photoAdapter;

    /**
     * Set to 2 before any permission request, so onRequestPermissionsResult can match its case 2
     * to the wallpaper flow.
     */
    int permissionRequestCode;

    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
     * this value.
     */
    int categoryId = -1;
    private int lastPosition = -1;

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ThemeHelper parentChecker = new AndromoActivity.ThemeHelper();

    /**
     * Set true just before this activity changes the wallpaper and reset when that fails. The
     * receiver shows its success toast only while it is true, so wallpaper changes made elsewhere
     * stay silent.
     */
    private boolean wallpaperSetPending = false;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();

    /**
     * Both values are computed in onCreate from the display size and stay 0 until then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 1 selects a grid of columnCount columns with spacing; 0, and any other value, selects a
     * plain vertical list.
     */
    private int layoutMode = 1;

    private Uri prepareImageUri(int position, boolean isWallpaper)
    {
        String assetFilePath = getImagePath(position);

        File saveFile = null;
        if ( assetFilePath!= "")
        {
            Uri assetUri = Uri.parse(assetFilePath);
            if ( assetUri != null )
            {
                String imageFileName = assetUri.getLastPathSegment();
                String imageFileExt = imageFileName.substring(imageFileName.lastIndexOf("."));
                // These defaults are overwritten in both branches below. The wallpaper case reuses
                // the asset's extension with the base name "wallpaper", and the other case keeps
                // the asset's file name as the base.
                String defFileName = "image";
                String defFileExt  = ".jpg";

                if (isWallpaper)
                {
                    if (imageFileName != null && !"".equals(imageFileName))
                    {
                        defFileName = "wallpaper";
                        defFileExt  = imageFileName.substring(imageFileName.lastIndexOf("."));
                    }
                    else
                    {
                        defFileName = "wallpaper";
                        defFileExt  = ".jpg";
                    }
                }
                else
                {
                    if (imageFileName != null && !"".equals(imageFileName))
                    {
                        defFileName = imageFileName;
                        defFileExt  = imageFileName.substring(imageFileName.lastIndexOf("."));
                    }
                    else
                    {
                        defFileName = "image";
                        defFileExt  = ".jpg";
                    }
                }

                File targetDir = null;
                // getExternalStoragePublicDirectory exists only from API 8, so older builds put
                // together the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    targetDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "语录控" );
                }
                else
                {
                    targetDir = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "语录控" );
                }

                // mkdirs also creates any missing parent folders. Its result is not checked; a
                // failure shows up later as an IOException from the copy.
                if (!targetDir.exists())
                {
                    targetDir.mkdirs();
                }

                String imageFileUrl = targetDir.getAbsolutePath();
                if (imageFileUrl != null)
                {
                    imageFileUrl = uniqueFileUrl(imageFileUrl, defFileName, defFileExt);
                }

                Uri targetUri = null;

                if (imageFileUrl != null)
                {
                    targetUri = Uri.parse(imageFileUrl);
                    if (targetUri != null)
                    {
                        saveFile = new File(targetUri.getPath());
                    }
                }


                // copy to the the target path
                if (saveFile != null)
                {
                    try
                    {
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetFilePath);
                        copyAssetToFile(descriptor, saveFile);

                        // Without this broadcast the copy would not show up in gallery apps until
                        // the next media scan.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                }


                return targetUri;
            }
        }

        return null;
    }

    private static String uniqueFileUrl(String baseFilePath, String defName, String defExt)
    {
        File outFile  = null;
        String fileName = defName + defExt;

        outFile = new File(baseFilePath, fileName);
        int index = 0;

        while (outFile.exists())
        {
            index++;
            fileName = defName + index + defExt;
            outFile = new File(baseFilePath, fileName);
        }

        if (outFile != null)
        {
            fileName = "file://" + baseFilePath + File.separator + fileName;
        }
        else
        {
            fileName = null;
        }

        return fileName;
    }

    /**
     * Streams the asset into saveFile through an 8 KB buffer. Any IOException is printed and then
     * rethrown so the caller can report the failure, and both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetDescr, File saveFile) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;

        try
        {
            byte[] buff = new byte[8192];
            is = new BufferedInputStream(assetDescr.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(saveFile));

            int size;
            // read returns -1 only at the end of the asset. Each pass writes exactly the size
            // bytes just read, so a short last chunk is not padded.
            while ((size = is.read(buff)) != -1)
            {
                os.write(buff, 0, size);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to its asset path, "Gallery203936/gallery_982058_860418_203936/<name>",
     * taking the name from the photo_files array, or "" when that entry is empty. The same
     * position indexes the adapter's separate index array, so the two arrays must have matching
     * order and length, or this throws ArrayIndexOutOfBoundsException.
     */
    private String getImagePath(int position)
    {
        Resources res = getResources();
        String[] imageFileNames = res.getStringArray(R.array.Gallery203936_photo_files);

        String assetFilePath;
        if (!"".equals(imageFileNames[position]))
        {
            assetFilePath = "Gallery203936" + "/" + "gallery_982058_860418_203936" + "/" + imageFileNames[position];
        }
        else
        {
            assetFilePath = "";
        }

        return assetFilePath;
    }

    /**
     * Sets the image at position as wallpaper. Before Gingerbread, without chooser support, it
     * writes the asset bytes straight to WallpaperManager. Otherwise it copies the file to public
     * storage, finds or creates its MediaStore row and offers an ACTION_ATTACH_DATA chooser. If no
     * activity can handle that, it uses WallpaperHelper's fallback or the direct write.
     */
    private void setAsWallpaper(int position)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported())
        {
            String assetFilePath = getImagePath(position);
            if (assetFilePath != "")
            {
                try
                {
                    // Set before setStream so that the wallpaper-changed broadcast this triggers
                    // finds the flag and shows the success toast.
                    wallpaperSetPending = true;
                    InputStream imageInputStream = getResources().getAssets().open(assetFilePath);
                    try
                    {
                        WallpaperManager.getInstance(this).setStream(imageInputStream);
                    }
                    finally
                    {
                        imageInputStream.close();
                    }

                    getActivityTitleForAnalytics();
                }
                catch (IOException e)
                {
                    // Cleared on failure so that a later wallpaper change made elsewhere does not
                    // show a false success toast.
                    wallpaperSetPending = false;
                    Toast.makeText(Gallery203936.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        if (!wallpaperEnabled)
        {
            return;
        }

        String assetFilePath = getImagePath(position);
        if (assetFilePath != "")
        {
            // wallpaperEnabled is always true at this point because of the early return above, so
            // the copy is named as a wallpaper.
            Uri wallpaperUri = prepareImageUri(position, wallpaperEnabled);
            if (wallpaperUri == null)
            {
                Toast.makeText(Gallery203936.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }

            // check if same file is already in Gallery DB
            File wallpaperFile = new File(wallpaperUri.getPath());
            String wallpaperPath = wallpaperFile.getAbsolutePath();
            Uri mediaUri = null;

            // Looks up the copy by its absolute path in the MediaStore DATA column. An existing
            // row is reused rather than adding a second one for the same file.
            Cursor cr = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=? ",
                    new String[]{wallpaperPath},
                    null);

            // The three outcomes are reuse the row's content Uri, insert a new row holding only
            // the path when the file exists, or give up with null, in which case no chooser is
            // shown.
            if (cr != null && cr.moveToFirst()) {
                int imageId = cr.getInt(cr.getColumnIndex(MediaStore.MediaColumns._ID));
                mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else if (wallpaperFile.exists()) {
                // new file, should update Media DB
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, wallpaperPath);
                mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                mediaUri = null;
            }
            if (cr != null) {
                cr.close();
            }

            if (mediaUri != null)
            {
                // ACTION_ATTACH_DATA with an image type lets apps that accept "set as" targets,
                // such as wallpaper pickers, offer themselves. The grant flags pass access to the
                // content Uri to whichever app is chosen.
                Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                setWallpaperIntent.setDataAndType(mediaUri, "image/*");
                setWallpaperIntent.putExtra("mimeType", "image/*");
                setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                // NEW_TASK makes the chosen app start in its own task rather than on top of this
                // activity's stack.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try
                {
                    startActivity(chooserIntent);
                }
                catch (ActivityNotFoundException ex)
                {
                    // When WallpaperHelper provides a fallback, it replaces the direct write
                    // entirely.
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.showFallback(this);
                        return;
                    }
                    try
                    {
                        if (assetFilePath != "") {
                            try {
                                // Same direct WallpaperManager write as the early branch, with the
                                // same pending-flag handling so the receiver's toast works.
                                wallpaperSetPending = true;
                                InputStream imageInputStream = getResources().getAssets().open(assetFilePath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(imageInputStream);
                                } finally {
                                    imageInputStream.close();
                                }

                                getActivityTitleForAnalytics();
                            } catch (IOException e) {
                                wallpaperSetPending = false;
                                Toast.makeText(Gallery203936.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (NullPointerException iex)
                    {
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity found by reflection as Gallery203936_Content and passes the tapped
     * position under "index_position". If that class cannot be loaded, the tap does nothing.
     * CLEAR_TOP reuses an existing instance of that activity in the task instead of stacking
     * another one.
     */
    @Override
    public final void onItemClick(int selectedPosition)
    {
        Class<?> detailClass = null;
        try
        {
            detailClass = Class.forName("com.garranor.yulu.quote" + "." + "Gallery203936" + "_" + "Content");

            Intent detailIntent = new Intent(this, detailClass);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", selectedPosition);

            ActivityLauncher.launch(this, detailIntent);
        }
        catch (ClassNotFoundException e)
        {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery203936_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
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

    /**
     * Parent navigation counts as reachable only when parentChecker finds the "material" theme on
     * this activity.
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Written before a permission request and read after it is granted, so the image chosen in the
     * menu survives the asynchronous permission round trip.
     */
    private int pendingPosition;

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();
        // The item id carries the adapter position. getAdapterPosition() yields NO_POSITION when
        // the holder was detached while the menu was built, so such items fall through to the
        // superclass.
        if (position != RecyclerView.NO_POSITION)
        {
            // Group ids match those added in ThumbnailViewHolder.onCreateContextMenu: 1 for
            // wallpaper and 3 for share.
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        permissionRequestCode = 2;
                        pendingPosition = position;

                        // On API levels below 23, checkSelfPermission reports the permission as
                        // granted when it is in the manifest, so the else branch sets the
                        // wallpaper at once.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)
                        {
                            // True after an earlier refusal. An explanation dialog is shown first,
                            // and only its OK button starts the request; Cancel does nothing.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                String msg = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery203936.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                            default:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(Gallery203936.this);
                                builder.setMessage(msg)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener);
                                builder.create().show();
                            }
                            else
                            {
                                // The answer arrives in onRequestPermissionsResult, which uses
                                // permissionRequestCode and pendingPosition to finish the job.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }
                        else
                        {
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        if (shareEnabled)
                        {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");

                            // Sharing sends no file copy. The content Uri points at the asset path
                            // through the app's FileAssetProvider, which serves the stream to the
                            // receiving app.
                            String assetFilePath = getImagePath(position);
                            if (assetFilePath != "")
                            {
                                sendIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse( "content://com.garranor.yulu.quote.provider.FileAssetProvider/" + assetFilePath ));
                                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }

                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Registers the wallpaper receiver before anything else, then sizes the grid cells from the
     * display and attaches the layout manager, spacing and adapter to the recycler, if the layout
     * has one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        if (categoryId == -1)
        {
            categoryId = ThemeResolver.resolveTheme(this);
        }

        setToolbarTitle(R.string.Gallery203936_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            // calculate some cell sizes
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display screen = wm.getDefaultDisplay();

            // Starts from a third of the shorter screen side, then works out how many of those fit
            // across the width.
            thumbnailSize = Math.min(screen.getWidth() / 3, screen.getHeight() / 3);
            columnCount = (screen.getWidth() / thumbnailSize);
            // Rounds the column count up whenever the width is not an exact multiple. For example,
            // on 1920x1080 the start size is min(640, 360) = 360; 1920/360 gives 5 columns, 5.33
            // rounds up to 6, and the final size is 1920/6 = 320 pixels.
            if (columnCount < ((double) screen.getWidth()) / thumbnailSize) columnCount++;
            // Recomputed so that the columns fill the whole width exactly with square cells.
            thumbnailSize = screen.getWidth() / columnCount;


            recyclerView.setHasFixedSize(true);

            switch (layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // set the photoAdapter
            photoAdapter = new Gallery203936.PhotoGridAdapter(Gallery203936.this, thumbnailSize, this);
            // Spacing is added only to the grid layout; the linear layout gets none.
            if (layoutMode == 1)
            {
                recyclerView.addItemDecoration(new GridSpacingDecoration(Gallery203936.this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdLoader.load();

    }

    /**
     * Pairs with the registration in onCreate, which keeps the receiver from leaking after the
     * activity is gone.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Continues the wallpaper flow for request code 2 only when the first result is a grant. An
     * empty result array, which can happen when the request is interrupted, is treated as a
     * refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pendingPosition);
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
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
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds the photo_index_files array to square thumbnail cells. Thumbnails come from the shared
     * ImageCache by asset path, and the count is the length of that array.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter
    {
        private ImageCache thumbnailCache = null;

        int photoArrayId = R.array.Gallery203936_photo_index_files;

        String[] fileNames;
        Resources resources;

        private final LayoutInflater inflater;

        private int thumbnailWidth;
        private ItemClickListener itemClickListener;

        /**
         * thumbnailWidth is the cell size computed in onCreate. The listener is handed to every
         * view holder so that taps reach the activity.
         */
        public PhotoGridAdapter(Context context, int thumbnailWidth, ItemClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            thumbnailCache = ImageCache.getInstance(context);

            resources = context.getResources();
            fileNames = resources.getStringArray(photoArrayId);
            this.thumbnailWidth = thumbnailWidth;
            itemClickListener = listener;
        }


        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        /**
         * The view is tagged with its asset path before the cache lookup. The tag is cleared only
         * when the cache returns a drawable right away; otherwise the view keeps the path as its
         * tag while imageLoadTask is handed to the cache.
         */
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
        {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null)
            {
                String assetFilePath = "Gallery203936" + "/" + "gallery_982058_860418_203936" + "/" + fileNames[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(viewHolder.thumbnail, assetFilePath);

                viewHolder.thumbnail.setTag(assetFilePath);
                BitmapDrawable thumbDrawable = thumbnailCache.get(assetFilePath, imageLoadTask);
                if (thumbDrawable != null)
                {
                    viewHolder.thumbnail.setImageDrawable(thumbDrawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // grid item view
            return new ThumbnailViewHolder(v, thumbnailWidth, itemClickListener);
        }

        /**
         * One grid cell. It forwards taps to the listener and builds the context menu whose item
         * ids carry the adapter position.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            public ThumbnailViewHolder(View itemView, int width, ItemClickListener listener)
            {
                super(itemView);

                clickListener = listener;
                itemView.setOnClickListener(this);
                // The long-press menu is registered only when at least one of its two entries
                // would be shown.
                if (Gallery203936.wallpaperEnabled || Gallery203936.shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Forces a square thumbnail of the computed width so that the grid rows line
                    // up.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }
            }

            @Override
            public final void onClick(View view)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition can return NO_POSITION (-1) when the holder is being
                    // removed, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
            {
                // Storing the position as the item id lets onContextItemSelected read it back from
                // MenuItem.getItemId().
                int entryIndex = getAdapterPosition();

                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery203936.wallpaperEnabled) {
                    contextMenu.add(1, entryIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery203936.shareEnabled) {
                    contextMenu.add(3, entryIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner, non-static class, so it reads and clears the enclosing activity's wallpaperSetPending
     * flag directly.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Shows the toast at most once per attempt, because the flag is cleared right after
            // it.
            if (wallpaperSetPending)
            {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

}
