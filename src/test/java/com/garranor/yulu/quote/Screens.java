/*
 * Test helpers for opening and driving the app's screens. Any screen opens by simple class name,
 * with an optional index_position extra, and the main looper is idled, polling for background
 * image loads. Helpers find pager photos by tag, grid tiles by position and context-menu items by
 * group. Asset-path and centre-pixel helpers compare what a view shows with the file behind it.
 */
package com.garranor.yulu.quote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** The app's screens as the tests open and drive them. */
final class Screens {
    /**
     * Galleries with an index screen. VIEWER_IDS adds 203932 and 204436, which appear in ALL only
     * as _Content screens.
     */
    static final String[] INDEX_IDS = {"203929", "203931", "203934", "203936"};
    static final String[] VIEWER_IDS = {"203929", "203931", "203932", "203934", "203936", "204436"};
    /**
     * Every screen the base tests loop over: four indexes, then six viewers.
     */
    static final String[] ALL = {"Gallery203929", "Gallery203931", "Gallery203934", "Gallery203936",
            "Gallery203929_Content", "Gallery203931_Content", "Gallery203932_Content",
            "Gallery203934_Content", "Gallery203936_Content", "Gallery204436_Content"};

    private Screens() {
    }

    @SuppressWarnings("unchecked")
    static ActivityController<AndromoActivity> build(String name, int position) {
        try {
            Class<AndromoActivity> screen = (Class<AndromoActivity>) Class.forName("com.garranor.yulu.quote." + name);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            // A negative position adds no extra, so the screen sees no index_position at all.
            if (position >= 0) {
                intent.putExtra("index_position", position);
            }
            // setup drives the activity through create, start, resume and visible. The idle after
            // it runs posted work, such as the base class's delayed ad load.
            ActivityController<AndromoActivity> controller = Robolectric.buildActivity(screen, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            // A mistyped name fails the calling test without forcing callers to declare a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static AndromoActivity open(String name, int position) {
        return build(name, position).get();
    }

    static boolean isViewer(Activity screen) {
        return screen.getClass().getSimpleName().endsWith("_Content");
    }

    static String galleryId(Activity screen) {
        // Takes the six characters after Gallery, e.g. Gallery203932_Content gives 203932; ids
        // must stay six characters long.
        return screen.getClass().getSimpleName().substring(7, 13);
    }

    static String photoPath(String id, int n) {
        // n is 0-based and file numbers are 1-based, e.g. photoPath("203929", 0) ends in
        // photo1.jpg.
        return "Gallery" + id + "/gallery_982058_860418_" + id + "/photo" + (n + 1) + ".jpg";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, giving background loads up to 5 s. */
    static void idleUntil(BooleanSupplier condition) {
        // 250 rounds of a 20 ms sleep. The condition is checked right after each idle, so
        // main-thread callbacks such as onPostExecute have already run.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** The photo of page n of a viewer, once it shows its image. */
    static ImageView photo(Activity viewer, int n) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        String path = photoPath(galleryId(viewer), n);
        ImageView[] found = new ImageView[1];
        idleUntil(() -> {
            // Pages tag their photo with its asset path, so the page is found by path whatever
            // pages the pager keeps around it.
            found[0] = pager.findViewWithTag(path);
            return found[0] != null && found[0].getDrawable() != null;
        });
        return found[0];
    }

    /** The thumbnail tile of photo n of an index screen. */
    static View tile(Activity index, int n) {
        RecyclerView grid = index.findViewById(R.id.recycler);
        // Null for a position that isn't laid out, so only tiles on screen can be found.
        return grid.getLayoutManager().findViewByPosition(n);
    }

    /** The context menu a long press on the view shows. */
    static ContextMenuBuilder contextMenu(View view) {
        // Builds the menu through the same createContextMenu call a long press makes, without a
        // touch event.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem itemOfGroup(ContextMenuBuilder menu, int groupId) {
        for (int i = 0; i < menu.size(); i++) {
            // Returns the first item of the group, or null when none matches.
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Picks a photo's long-press item of the given group (1 wallpaper, 3 share) on any screen. */
    static void longPressItem(Activity screen, int n, int groupId) {
        View target;
        if (isViewer(screen)) {
            ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(n, false);
            target = photo(screen, n);
        } else {
            target = tile(screen, n);
        }
        MenuItem item = itemOfGroup(contextMenu(target), groupId);
        assertNotNull(item);
        // Hands the item straight to the screen's handler, then idles so work it posts finishes.
        screen.onContextItemSelected(item);
        idle();
    }

    static int colourOf(BitmapDrawable drawable) {
        Bitmap bitmap = drawable.getBitmap();
        // Samples the centre pixel only; paired with colourOfAsset it tells which asset a view
        // shows when the test images differ there.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int colourOfAsset(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    static byte[] assetBytes(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // Reads the whole asset; InputStream.readAllBytes needs Java 9 or later.
            return in.readAllBytes();
        }
    }
}
