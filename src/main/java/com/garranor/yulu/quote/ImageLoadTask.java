/*
 * Each task serves one asset path. ImageCache.get starts it, passing the cache as the only
 * parameter. doInBackground opens and decodes the asset on a pool thread and stores the drawable
 * in that cache. onPostExecute runs back on the main thread and checks the view's tag.
 */
package com.garranor.yulu.quote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset photo off the main thread, caches it, and shows it on the view while the
 * view's tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... cache) {
        Bitmap bitmap;
        try {
            InputStream in = view.getContext().getAssets().open(assetPath);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset returns null, so nothing is cached and the view is
            // left as it is.
            return null;
        }
        // decodeStream gives null for data it can't decode; this is handled like a read failure.
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        // The drawable is cached before the tag check, so a view that was rebound in the meantime
        // still leaves the photo cached for the next lookup.
        cache[0].put(assetPath, drawable);
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // A view that now waits for another asset carries that path as its tag, and showing this
        // drawable there would show the wrong photo.
        if (drawable != null && assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
