/*
 * Checks what every screen gets from AndromoActivity, opening each name in Screens.ALL without a
 * position. It covers the toolbar title and ad container, and what the Up arrow starts. It also
 * checks which screens carry the pinned detail override, and that exactly one wallpaper-change
 * receiver lives while a screen is up and none after it is destroyed.
 */
package com.garranor.yulu.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

    @Test
    public void everyScreenShowsItsTitleAndAdSlotAndGoesUpToTheLauncher() {
        for (String name : Screens.ALL) {
            AndromoActivity screen = Screens.open(name, -1);
            ActionBar bar = screen.getSupportActionBar();
            // The title resource is found by name with the viewer suffix dropped. Gallery203929
            // and Gallery203929_Content both expect Gallery203929_activity_title.
            String title = screen.getString(screen.getResources().getIdentifier(
                    name.replace("_Content", "") + "_activity_title", "string", screen.getPackageName()));
            assertEquals(name, title, bar.getTitle());
            assertNotNull(name, screen.findViewById(R.id.contentAdLayout));
            assertTrue(name, (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

            // Clicking home runs the base onOptionsItemSelected. It builds an intent from the
            // first parent class name, adds CLEAR_TOP, starts it and finishes the screen.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(screen).getNextStartedActivity();
            // Every screen's first parent must be the launcher.
            assertEquals(name, MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue(name, (up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(name, screen.isFinishing());
        }
    }

    @Test
    public void viewersCarryThePinnedOverridesAndIndexScreensKeepTheAppTheme() {
        for (String name : Screens.ALL) {
            AndromoActivity screen = Screens.open(name, -1);
            List<String> styles = Arrays.asList(screen.getTheme().getTheme());
            // The theme lists its applied styles by package-qualified name, so the pinned override
            // is matched by its full name.
            boolean pinned = styles.contains(screen.getPackageName() + ":style/DetailOverrides.PinnedNoImage");
            // Viewers, whose names end in _Content, must carry the pinned override; index screens
            // must not.
            assertEquals(name, Screens.isViewer(screen), pinned);
            // No screen may end up with the base class's default Unpinned override.
            assertFalse(name, styles.toString().contains("Unpinned"));
        }
        // Each index screen keeps the theme it resolved in a field with its own name, and all must
        // equal the app theme.
        assertEquals(R.style.AppTheme, ((Gallery203929) Screens.open("Gallery203929", -1)).categoryId);
        assertEquals(R.style.AppTheme, ((Gallery203931) Screens.open("Gallery203931", -1)).galleryId);
        assertEquals(R.style.AppTheme, ((Gallery203934) Screens.open("Gallery203934", -1)).themeId);
        assertEquals(R.style.AppTheme, ((Gallery203936) Screens.open("Gallery203936", -1)).categoryId);
    }

    @Test
    public void everyScreenDropsItsWallpaperReceiverWhenDestroyed() {
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        for (String name : Screens.ALL) {
            ActivityController<AndromoActivity> controller = Screens.build(name, -1);
            // One receiver while the screen is up and none after destroy. Each pass destroys its
            // own screen before the next builds, so counts don't carry across screens.
            assertEquals(name, 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).size());
            controller.pause().stop().destroy();
            assertEquals(name, 0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).size());
        }
    }
}
