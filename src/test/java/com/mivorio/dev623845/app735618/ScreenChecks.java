package com.mivorio.dev623845.app735618;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * What the screen tests share: waiting for loads, the context menu of a view, and the checks of
 * what share and set-as-wallpaper start.
 */
final class ScreenChecks {

    /**
     * The asset folder of the photos; the path after the provider authority in shared URIs is this
     * same path, so asset() and the expected URI both build from it.
     */
    static final String PHOTO_DIR = "Gallery125430/gallery_735618_623845_125430/";

    /**
     * Polls at most 1000 times, 10 ms apart, so about ten seconds plus looper work. The condition
     * is called on every pass.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            // Runs tasks posted to the main thread, which may be what makes the condition true.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met on the last pass still passes.
        assertTrue("timed out", condition.call());
    }

    /** Long-presses the view and picks the item with that title from the context menu it opens. */
    static void chooseFromContextMenu(View view, int titleId) {
        // Returns true only if the long press was handled. The menu dialog shows on the looper, so
        // it is idled before being fetched.
        assertTrue(view.performLongClick());
        ShadowLooper.idleMainLooper();
        // The context menu must be a framework AlertDialog; the cast fails on any other latest
        // dialog.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String title = view.getContext().getString(titleId);
        for (int i = 0; i < items.getCount(); i++) {
            // Titles must equal the string resource exactly; the first match wins.
            if (title.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no context menu item " + title);
    }

    /**
     * Reads to the end and closes the stream, so each call needs a fresh stream.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(Activity activity, String photo) throws Exception {
        return read(activity.getAssets().open(PHOTO_DIR + photo));
    }

    /** The screen started a chooser to send the photo, and its stream gives the photo's bytes. */
    static void assertSharedPhoto(Activity activity, String photo) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider serves assets by their asset path after its authority.
        assertEquals("content://com.mivorio.dev623845.app735618.provider.FileAssetProvider/" + PHOTO_DIR + photo, stream.toString());
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
        // Reading through the resolver checks that the provider answers for the URI, not only that
        // the intent names it.
        assertArrayEquals(asset(activity, photo), read(activity.getContentResolver().openInputStream(stream)));
    }

    /** The photo was copied under that name and a chooser to attach its media store row started. */
    static void assertWallpaperChooser(Activity activity, String fileName, String photo) throws Exception {
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Supercar Wallpapers/" + fileName);
        assertArrayEquals(asset(activity, photo), read(new FileInputStream(copy)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Only the prefix is checked, so any row id passes.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    /** The photo's copy already has a media store row: that row is offered to attach and its cursor closed. */
    static void assertStoredRowOfferedAndClosed(Activity activity, Runnable setAsWallpaper) {
        StoredPhotoRow row = new StoredPhotoRow();
        // Every query of the images URI gets this row, so the screen finds an existing row instead
        // of adding one.
        shadowOf(activity.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        setAsWallpaper.run();
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // 7 is what StoredPhotoRow gives for any column.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", attach.getData().toString());
        assertTrue(row.closed);
    }

    /** A file where the copies' folder should be makes the copy fail: nothing is offered, a toast says so. */
    static void assertFailedCopyToasted(Activity activity, Runnable setAsWallpaper) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Fails if anything already exists there. A plain file with the folder's name makes
        // creating the folder fail.
        assertTrue(new File(pictures, "Supercar Wallpapers").createNewFile());
        setAsWallpaper.run();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    /** The permission was requested with code 2, and granting it sets the wallpaper to the photo. */
    static void assertRequestedThenSetOnGrant(Activity activity, String photo) throws Exception {
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission request shows as a started activity; taking it here leaves the chooser as
        // the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Granted before the result, so the permission also reads as granted if the screen checks
        // it again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertWallpaperChooser(activity, "wallpaper.jpg", photo);
    }

    /** The rationale dialog offers OK and Cancel; Cancel requests nothing, OK requests code 2. */
    static void assertRationaleRequestsOnOk(Activity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.file_save_permission_request), message.getText().toString());
        // Cancel before OK: after OK a request is recorded, and the null check would fail.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * With no app for the chooser the photo goes straight to the wallpaper manager; of the
     * WALLPAPER_CHANGED broadcasts only the one that follows shows the success toast.
     */
    static void assertSetDirectlyWithOneToast(Activity activity, Runnable setAsWallpaper) {
        // Starting an activity no app resolves now throws, so the chooser cannot start.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A broadcast before any set shows no toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());
        setAsWallpaper.run();
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two broadcasts but one toast: only the first after the set counts.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** The media store row of id 7 that a query finds; it records whether it was closed. */
    static final class StoredPhotoRow extends BaseCursor {
        boolean closed;

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String columnName) {
            return 0;
        }

        @Override
        public int getInt(int columnIndex) {
            return 7;
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
