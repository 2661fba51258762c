/*
 * Drives the four index screens and the image cache. Each index must show three thumbnails whose
 * centre pixel matches its _thumb asset, and open the matching viewer at the tapped position. It
 * must also drop its grid adapter on destroy. The second test loads a photo for a view whose tag
 * names another photo, then checks that a cache hit starts no load.
 */
package com.garranor.yulu.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {

    @Test
    public void eachIndexShowsItsThumbnailsAndOpensTheViewerAtTheTappedPhoto() throws Exception {
        for (String id : Screens.INDEX_IDS) {
            ActivityController<AndromoActivity> controller = Screens.build("Gallery" + id, -1);
            AndromoActivity index = controller.get();
            RecyclerView grid = index.findViewById(R.id.recycler);
            // Each test gallery holds three photos.
            assertEquals(id, 3, grid.getAdapter().getItemCount());
            ImageView[] thumbnails = new ImageView[3];
            // Thumbnails load off the main thread, so the looper is idled until all three tiles
            // show a drawable.
            Screens.idleUntil(() -> {
                for (int n = 0; n < 3; n++) {
                    thumbnails[n] = Screens.tile(index, n).findViewById(R.id.thumbnail);
                    if (thumbnails[n].getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            });
            for (int n = 0; n < 3; n++) {
                // The thumbnail sits beside its photo with a _thumb suffix, e.g. n = 2 turns
                // photo3.jpg into photo3_thumb.jpg.
                String thumb = Screens.photoPath(id, n).replace(".jpg", "_thumb.jpg");
                // Matching the shown drawable's centre pixel with the decoded asset's shows that
                // each tile got its own file.
                assertEquals(id + " " + n, Screens.colourOfAsset(thumb),
                        Screens.colourOf((BitmapDrawable) thumbnails[n].getDrawable()));
            }

            Screens.tile(index, 2).performClick();
            Intent next = shadowOf(index).getNextStartedActivity();
            // Tile 2 must open that gallery's _Content viewer, carrying index_position 2 and
            // CLEAR_TOP.
            assertEquals("com.garranor.yulu.quote.Gallery" + id + "_Content", next.getComponent().getClassName());
            assertEquals(2, next.getIntExtra("index_position", -1));
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            controller.pause().stop().destroy();
            // Destroying the index must detach the adapter from the grid.
            assertNull(id, grid.getAdapter());
        }
    }

    @Test
    public void aCachedPhotoComesBackWithoutLoadingAndAViewNowWaitingForAnotherIsLeftAlone() {
        ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
        String path = Screens.photoPath("203932", 2);
        ImageView stale = new ImageView(RuntimeEnvironment.getApplication());
        // The tag names photo2.jpg while the task loads photo3.jpg, so onPostExecute must leave
        // this view empty.
        stale.setTag(Screens.photoPath("203932", 1));
        ImageLoadTask load = new ImageLoadTask(stale, path);
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cache);
        Screens.idleUntil(() -> load.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(stale.getDrawable());

        // Relies on the run above having cached photo3.jpg in the shared singleton. get must
        // return it and leave this task never started, still PENDING.
        ImageLoadTask unused = new ImageLoadTask(new ImageView(RuntimeEnvironment.getApplication()), path);
        BitmapDrawable cached = cache.get(path, unused);
        assertNotNull(cached);
        assertSame(AsyncTask.Status.PENDING, unused.getStatus());
    }
}
