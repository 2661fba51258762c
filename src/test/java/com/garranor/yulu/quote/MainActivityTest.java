/*
 * Starts MainActivity with the package's launch intent, as the launcher icon would, and checks the
 * six row titles in order. Tapping each row must start the expected screen class. That screen is
 * then opened too, so its own startup runs.
 */
package com.garranor.yulu.quote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as its launcher icon would, and prints the screen it shows. */
    @Test
    public void startsTheLauncherListingTheSixGalleries() {
        MainActivity main = startLauncher();
        ListView list = main.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // Prints the toolbar title and rows for a readable record; the assertion below decides the
        // result.
        System.out.println("[" + main.getSupportActionBar().getTitle() + "]\n  " + String.join("\n  ", rows));

        assertEquals(Arrays.asList("Gallery 1", "Gallery 2", "Gallery 3", "Gallery 4", "Gallery 5", "Gallery 6"), rows);
    }

    @Test
    public void tappingATitleOpensThatGallery() {
        MainActivity main = startLauncher();
        ListView list = main.findViewById(R.id.list);
        Class<?>[] expected = {Gallery203929.class, Gallery203931.class, Gallery203932_Content.class,
                Gallery203934.class, Gallery203936.class, Gallery204436_Content.class};
        for (int i = 0; i < expected.length; i++) {
            // performItemClick needs a row view; a fresh one from the adapter is passed, with the
            // position doubling as the id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            // Each started intent is consumed, so the next loop pass reads only its own tap.
            assertEquals(expected[i].getName(), next.getComponent().getClassName());
            // Opening the target checks that it starts with no index_position extra.
            Screens.open(expected[i].getSimpleName(), -1);
        }
    }

    private static MainActivity startLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package's manifest rather than being built by hand.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }
}
