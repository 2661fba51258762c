/*
 * Checks that shared photos go out as content URIs of the app's asset provider, and that the
 * provider serves them. The first test shares from each screen in Screens.ALL by long press and,
 * on viewers, also from the toolbar menu, and checks each started chooser in assertSharesPhoto.
 * The other two tests call the provider through the application's ContentResolver, once for an
 * existing photo and once for a path with no asset.
 */
package com.garranor.yulu.quote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String PROVIDER = "content://com.garranor.yulu.quote.provider.FileAssetProvider/";

    @Test
    public void everyScreenSharesTheChosenPhotoThroughTheAssetProvider() {
        for (String name : Screens.ALL) {
            AndromoActivity screen = Screens.open(name, -1);
            String photo = Screens.photoPath(Screens.galleryId(screen), 1);
            // Long-presses item 1 and picks entry group 3, which starts the share chooser checked
            // below.
            Screens.longPressItem(screen, 1, 3);
            assertSharesPhoto(name, shadowOf(screen).getNextStartedActivity(), photo);

            if (Screens.isViewer(screen)) {
                ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2, false);
                shadowOf(screen).clickMenuItem(R.id.share);
                assertSharesPhoto(name, shadowOf(screen).getNextStartedActivity(),
                        Screens.photoPath(Screens.galleryId(screen), 2));
            }
        }
    }

    @Test
    public void theProviderGivesThePhotosNameSizeAndBytes() throws Exception {
        String photo = Screens.photoPath("203934", 1);
        byte[] expected = Screens.assetBytes(photo);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(PROVIDER + photo);
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Photo indexes are zero-based: index 1 of gallery 203934 is photo2.jpg, as the viewer
            // test's "Photo 2" title at index 1 also shows.
            assertEquals("photo2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
             InputStream in = fd.createInputStream()) {
            byte[] served = new byte[(int) fd.getLength()];
            // One read must fill a buffer sized from the descriptor's length, so a short read or a
            // wrong length fails before the bytes are compared.
            assertEquals(served.length, in.read(served));
            assertArrayEquals(expected, served);
        }
    }

    @Test
    public void aUriThatNamesNoAssetIsNotFound() {
        Uri uri = Uri.parse(PROVIDER + "Gallery203934/none.jpg");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openAssetFileDescriptor(uri, "r");
            // Reached only if opening did not throw.
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }

    private static void assertSharesPhoto(String screen, Intent chooser, String photo) {
        // The screen name is each assertion's message, so a failure names the screen in the loop.
        assertEquals(screen, Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen, Intent.ACTION_SEND, send.getAction());
        assertEquals(screen, "image/jpeg", send.getType());
        assertEquals(screen, Uri.parse(PROVIDER + photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
