/*
 * Tests the set-as-wallpaper flow on each screen in Screens.ALL. The app copies the chosen photo
 * into a folder under the public Pictures directory and looks it up in the media store, adding a
 * row when none exists. It then starts a set-as chooser on that row. The media store is a
 * ContentProvider registered in setUp that keeps inserted file paths in a list, so tests can seed
 * rows and check inserts. Other tests cover the storage permission request and its rationale
 * dialog, devices with no set-as app, and devices that can't take a wallpaper.
 */
package com.garranor.yulu.quote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    private File folder;

    /**
     * Registered under MediaStore.AUTHORITY before each test, so the app's media store inserts and
     * queries reach it.
     */
    private MediaStoreOfATargetSdk28App mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "语录控");
        mediaStore = Robolectric.setupContentProvider(MediaStoreOfATargetSdk28App.class, MediaStore.AUTHORITY);
    }

    /**
     * The media store as a device keeps it for an app that targets SDK 28: rows named by their file
     * path (_data), which Robolectric's own FakeMediaProvider refuses to take.
     */
    public static final class MediaStoreOfATargetSdk28App extends ContentProvider {
        /**
         * A path's row id is its index plus one.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new id is the list size, so the first insert gets row 1, matching the index plus
            // one used by query.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // Expects the file path as the first selection argument and returns its row id, or an
            // empty cursor when the path is unknown.
            if (paths.contains(args[0])) {
                rows.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The set-as chooser the screen started, if any. */
    private static Intent startedChooser(AndromoActivity screen) {
        // Drains the screen's started activities until a chooser appears. Non-chooser intents are
        // used up on the way, and null means none is left.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    private Uri row(int n) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, n);
    }

    /** Asks for photo n as wallpaper: an index screen's long press, a viewer's options menu. */
    private static void chooseWallpaper(AndromoActivity screen, int n) {
        // Viewers take photo n by moving the pager and using the options menu; other screens
        // long-press item n and pick entry group 1.
        if (Screens.isViewer(screen)) {
            ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(n, false);
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        } else {
            Screens.longPressItem(screen, n, 1);
        }
    }

    @Test
    public void everyScreenCopiesThePhotoAndOffersSetAsOnItsMediaStoreEntry() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        int copies = 0;
        for (String name : Screens.ALL) {
            AndromoActivity screen = Screens.open(name, -1);
            chooseWallpaper(screen, 1);

            // Copies stay on disk through the loop, so each later screen gets a new name: the
            // third screen, with copies at 2, writes wallpaper2.jpg, finds its path at paths index
            // 2 and is offered row 3.
            File copy = new File(folder, "wallpaper" + (copies == 0 ? "" : copies) + ".jpg");
            copies++;
            assertArrayEquals(name, Screens.assetBytes(Screens.photoPath(Screens.galleryId(screen), 1)),
                    Files.readAllBytes(copy.toPath()));
            assertEquals(name, copy.getAbsolutePath(), mediaStore.paths.get(copies - 1));

            Intent setAs = startedChooser(screen).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(name, Intent.ACTION_ATTACH_DATA, setAs.getAction());
            assertEquals(name, row(copies), setAs.getData());
        }
    }

    @Test
    public void aCopyTheMediaStoreAlreadyKnowsKeepsItsRow() {
        shadowOf(app).grantPermissions(WRITE);
        // Seeds row 1 with the path the first copy will take, so each screen must find that row
        // and not insert another.
        mediaStore.paths.add(new File(folder, "wallpaper.jpg").getAbsolutePath());
        for (String name : Screens.ALL) {
            AndromoActivity screen = Screens.open(name, -1);
            chooseWallpaper(screen, 1);
            Intent setAs = startedChooser(screen).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(name, row(1), setAs.getData());
            assertEquals(name, 1, mediaStore.paths.size());
            // Deleting the copy lets the next screen write wallpaper.jpg again, the path seeded as
            // row 1.
            new File(folder, "wallpaper.jpg").delete();
        }
    }

    @Test
    public void withoutPermissionItIsAskedForAndOnlyAGrantGoesOnWithTheChosenPhoto() throws Exception {
        for (String name : Screens.ALL) {
            AndromoActivity screen = Screens.open(name, -1);
            // Item 2 with group 1 asks for the wallpaper; the permission request made for it uses
            // request code 2.
            Screens.longPressItem(screen, 2, 1);
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertEquals(name, 2, request.requestCode);
            assertArrayEquals(name, new String[]{WRITE}, request.requestedPermissions);
            assertNull(name, startedChooser(screen));

            // A denial must neither start a chooser nor leave any file in the folder.
            screen.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(name, startedChooser(screen));
            assertFalse(name, folder.exists() && folder.list().length > 0);

            shadowOf(app).grantPermissions(WRITE);
            // The grant is made on the application before the result arrives. The copy checked
            // next must be photo 2, so the photo chosen before the request is still known after
            // it.
            screen.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertNotNull(name, startedChooser(screen));
            String copied = mediaStore.paths.get(mediaStore.paths.size() - 1);
            assertArrayEquals(name, Screens.assetBytes(Screens.photoPath(Screens.galleryId(screen), 2)),
                    Files.readAllBytes(new File(copied).toPath()));
            new File(copied).delete();
            // Deleting the copy and revoking the permission makes the next screen start from the
            // same state.
            shadowOf(app).denyPermissions(WRITE);
        }
    }

    @Test
    public void theRationaleComesFirstWhereAndroidAsksForOne() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        for (String name : Screens.ALL) {
            AndromoActivity screen = Screens.open(name, -1);
            chooseWallpaper(screen, 0);
            // While Android asks for a rationale, no permission request is made until the dialog
            // is accepted.
            assertNull(name, shadowOf(screen).getLastRequestedPermission());
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(name, rationale.isShowing());

            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work posted by the button click so the request is made before it is
            // checked.
            Screens.idle();
            assertEquals(name, 2, shadowOf(screen).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void withNoSetAsAppThePhotoGoesStraightToTheWallpaperAndTheToastFollowsTheChange() {
        shadowOf(app).grantPermissions(WRITE);
        // Robolectric now resolves started intents against registered activities, and none is
        // registered for a set-as chooser.
        shadowOf(app).checkActivities(true);
        for (String name : Screens.ALL) {
            AndromoActivity screen = Screens.open(name, -1);
            chooseWallpaper(screen, 0);
            assertNull(name, shadowOf(screen).getNextStartedActivity());
            assertNotNull(name, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
            // Setting the bitmap alone shows no toast; the toast follows only when the
            // wallpaper-changed broadcast below arrives.
            assertNull(name, ShadowToast.getLatestToast());

            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.idle();
            assertEquals(name, app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            // Both resets clear the toast and the system wallpaper so the next screen's checks
            // start empty.
            ShadowToast.reset();
            ShadowWallpaperManager.reset();
        }
    }

    @Test
    public void withNoSetAsAppButAWallpaperPickerThePickerOpens() {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "wallpaper.picker";
        picker.activityInfo.name = "wallpaper.picker.Pick";
        // A resolvable ACTION_SET_WALLPAPER activity makes the app open the picker instead of
        // setting the bitmap itself.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (String name : Screens.ALL) {
            AndromoActivity screen = Screens.open(name, -1);
            chooseWallpaper(screen, 0);
            assertEquals(name, Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
            assertNull(name, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

    @Test
    public void aDeviceThatCantTakeAWallpaperIsOfferedNone() {
        for (boolean supported : new boolean[]{false, true}) {
            shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(supported);
            // Each pass turns off exactly one of the two flags, so the wallpaper entries must
            // vanish when either one is false.
            shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(!supported);
            for (String id : Screens.VIEWER_IDS) {
                AndromoActivity viewer = Screens.open("Gallery" + id + "_Content", 0);
                assertNull(id, ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));
                assertNull(id, Screens.itemOfGroup(Screens.contextMenu(Screens.photo(viewer, 0)), 1));
                // The share group stays on the long-press menu when the wallpaper group is hidden.
                assertFalse(id, Screens.itemOfGroup(Screens.contextMenu(Screens.photo(viewer, 0)), 3) == null);
            }
        }
    }

}
