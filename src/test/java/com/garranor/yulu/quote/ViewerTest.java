/*
 * Tests the photo viewer screens named "Gallery" + id + "_Content" for each id in
 * Screens.VIEWER_IDS, and the PhotoViewerFragment pages they hold. They cover the starting page
 * and swiping, caption visibility across a recreation and when set before a page has a view, and
 * which wallpaper, share and caption entries the toolbar menu and long-press menu offer.
 */
package com.garranor.yulu.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Test
    public void eachViewerOpensAtTheGivenPhotoAndSwipesToTheNext() throws Exception {
        for (String id : Screens.VIEWER_IDS) {
            // The second argument picks the starting page; -1 starts at page 0, as the check on
            // fromStart shows.
            AndromoActivity viewer = Screens.open("Gallery" + id + "_Content", 1);
            ViewPager pager = viewer.findViewById(R.id.pager);
            assertEquals(id, 1, pager.getCurrentItem());
            ImageView photo = Screens.photo(viewer, 1);
            // Compares a colour taken from the asset with one from the shown drawable, so the page
            // must have decoded the right photo, not just any image.
            assertEquals(id, Screens.colourOfAsset(Screens.photoPath(id, 1)),
                    Screens.colourOf((BitmapDrawable) photo.getDrawable()));
            // The ImageView's parent is the page layout that holds the title and the caption
            // panel.
            View page = (View) photo.getParent();
            assertEquals("Photo 2", ((TextView) page.findViewById(R.id.title)).getText().toString());
            // captions are not allowed in these viewers, so the panel stays hidden
            assertEquals(id, View.GONE, page.findViewById(R.id.caption_panel).getVisibility());

            // Smooth-scrolls to page 2; the pager must then have built that page with its photo.
            pager.setCurrentItem(2, true);
            assertNotNull(Screens.photo(viewer, 2));

            ViewPager fromStart = Screens.open("Gallery" + id + "_Content", -1).findViewById(R.id.pager);
            assertEquals(id, 0, fromStart.getCurrentItem());
        }
    }

    @Test
    public void theCaptionStateOutlivesARecreation() {
        for (String id : Screens.VIEWER_IDS) {
            ActivityController<AndromoActivity> controller = Screens.build("Gallery" + id + "_Content", 0);
            // Recreation destroys and rebuilds the activity; idling runs the posted work so the
            // restored page exists before its caption panel is read.
            controller.recreate();
            Screens.idle();
            View page = (View) Screens.photo(controller.get(), 0).getParent();
            assertEquals(id, View.GONE, page.findViewById(R.id.caption_panel).getVisibility());
        }
    }

    @Test
    public void viewersOfferWallpaperAndShareOnALongPressAndInTheirMenu() {
        for (String id : Screens.VIEWER_IDS) {
            AndromoActivity viewer = Screens.open("Gallery" + id + "_Content", 0);
            Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
            assertNotNull(id, menu.findItem(R.id.set_as_wallpaper));
            assertNotNull(id, menu.findItem(R.id.share));
            assertNull(id, menu.findItem(R.id.captions));

            ContextMenuBuilder longPress = Screens.contextMenu(Screens.photo(viewer, 0));
            // Group 1 carries set-as-wallpaper and group 3 share; WallpaperTest hides only group 1
            // when a wallpaper can't be set.
            assertNotNull(id, Screens.itemOfGroup(longPress, 1));
            assertNotNull(id, Screens.itemOfGroup(longPress, 3));
        }
    }

    @Test
    public void aCaptionStateSetBeforeThePageExistsAppliesWhenItIsMade() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoViewerFragment page = PhotoViewerFragment.newInstance(Screens.photoPath("203932", 0), "Title",
                "Caption", false, ImageCache.getInstance(RuntimeEnvironment.getApplication()));
        // Called before the fragment is added, so no view exists yet and the state must be kept
        // until the view is made.
        page.setCaptionsVisible(true, false);
        // commitNow adds the fragment synchronously, so its view can be read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View panel = page.getView().findViewById(R.id.caption_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Caption", ((TextView) page.getView().findViewById(R.id.caption)).getText().toString());

        page.setCaptionsVisible(false, true);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
