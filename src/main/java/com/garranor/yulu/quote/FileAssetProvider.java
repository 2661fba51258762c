/*
 * Serves files bundled in the app's assets through content URIs, mapping a URI path to an asset
 * path by dropping its leading slash. onCreate caches the AssetManager that both open methods and
 * query rely on, so it must run before them. The open methods return the asset's descriptor or
 * throw FileNotFoundException with a localized message, and query returns a one-row cursor
 * describing the file. Inserts return null, deletes and updates report zero rows, and every file
 * is typed as image/jpeg.
 */
package com.garranor.yulu.quote;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Formats the unable_to_open_file string resource with the URI as its argument.
     */
    private static String unableToOpenMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Taken from the provider's context in onCreate and null until then.
     */
    private AssetManager assets;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a URI whose path is /img/a.jpg, the asset opened is img/a.jpg.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }

        try {
            // openFd throws IOException for a missing asset and also for one stored compressed in
            // the package, and both cases become FileNotFoundException.
            return assets.openFd(path);
        } catch (IOException ex) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) { return null; }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // Same lookup as openAssetFile; the MIME filter and the options are not consulted.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }

        try {
            return assets.openFd(path);
        } catch (IOException ex) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The projection, selection and sort order are ignored, so the columns are fixed by this
        // method alone.
        String path = uri.getPath().substring(1);
        // the size column is only reported when the asset's length is known
        long length = 0;
        if (path != null) {
            try {
                // The descriptor is opened only to read its length.
                AssetFileDescriptor fd = assets.openFd(path);
                if (fd != null) {
                    length = fd.getLength();
                    try {
                        fd.close();
                    } catch (IOException ex) {
                        // keep the length already read
                    }
                }
            } catch (IOException ex) {
                // leave length at 0
            }
        }

        // A zero length, from a failed open or an empty asset, leaves three columns instead of
        // four.
        String[] cols = length == 0 ?
                new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA } :
                new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        MatrixCursor cursor = new MatrixCursor(cols);
        // The display name and DATA both hold the last path segment, so /img/a.jpg yields a.jpg
        // for each.
        cursor.addRow(length == 0 ?
                new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() } :
                new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
