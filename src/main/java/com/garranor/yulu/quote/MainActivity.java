/*
 * Builds the launcher list from two parallel arrays, matched by index. The titles fill the rows,
 * and row i starts GALLERY_SCREENS[i]. As a base screen it turns the toolbar on, skips the detail
 * theme and reports no reachable parent, so the base shows no Up arrow here.
 */
package com.garranor.yulu.quote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the six galleries and opens the one tapped.
 */
public class MainActivity extends AndromoActivity {
    /**
     * Must stay in step with GALLERY_SCREENS, same order and same length. The row count comes from
     * this array, while a click indexes the other.
     */
    private static final int[] GALLERY_TITLES = {
            R.string.Gallery203929_activity_title, R.string.Gallery203931_activity_title,
            R.string.Gallery203932_activity_title, R.string.Gallery203934_activity_title,
            R.string.Gallery203936_activity_title, R.string.Gallery204436_activity_title};
    private static final Class<?>[] GALLERY_SCREENS = {
            Gallery203929.class, Gallery203931.class, Gallery203932_Content.class,
            Gallery203934.class, Gallery203936.class, Gallery204436_Content.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has installed the toolbar as the action bar. Before that,
        // getSupportActionBar is null and setToolbarTitle would drop the title.
        setToolbarTitle(R.string.app_name);

        // String resources are resolved here, so ArrayAdapter gets plain text for each row.
        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the screen array directly. For example, tapping the
                // third row (position 2) opens Gallery203932_Content.
                startActivity(new Intent(MainActivity.this, GALLERY_SCREENS[position]));
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // With false here the base never enables Up, so the empty parent list below is not used
        // for navigation.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Gallery List";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }
}
