/*
 * Runs the gallery screen under Robolectric on a 360 by 640 dp screen. Each test starts the
 * activity, lets the main looper drain, and finds the grid. The grid tests check the column count,
 * the cell and bitmap sizes, and that a tap opens the viewer at that index. The long-press tests
 * check share and set-as-wallpaper. The permission, rationale, chooser and copy-failure paths go
 * to shared ScreenChecks helpers, which receive a Runnable that triggers set-as-wallpaper, so the
 * viewer's tests can reuse them.
 */
package com.mivorio.dev623845.app735618;

import static com.mivorio.dev623845.app735618.ScreenChecks.assertFailedCopyToasted;
import static com.mivorio.dev623845.app735618.ScreenChecks.assertRationaleRequestsOnOk;
import static com.mivorio.dev623845.app735618.ScreenChecks.assertRequestedThenSetOnGrant;
import static com.mivorio.dev623845.app735618.ScreenChecks.assertSetDirectlyWithOneToast;
import static com.mivorio.dev623845.app735618.ScreenChecks.assertSharedPhoto;
import static com.mivorio.dev623845.app735618.ScreenChecks.assertStoredRowOfferedAndClosed;
import static com.mivorio.dev623845.app735618.ScreenChecks.assertWallpaperChooser;
import static com.mivorio.dev623845.app735618.ScreenChecks.chooseFromContextMenu;
import static com.mivorio.dev623845.app735618.ScreenChecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The column and width checks below depend on this screen size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Gallery125430Test {

    private Gallery125430 activity;
    private RecyclerView grid;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Gallery125430.class).setup().visible().get();
        // Runs work posted during start-up before the grid is looked up.
        ShadowLooper.idleMainLooper();
        grid = activity.findViewById(R.id.recycler);
    }

    @Test
    public void opensWithAGridOfTheThumbnailsInColumnsFromTheScreenWidth() throws Exception {
        assertEquals("Photo Gallery", activity.getTitle().toString());
        // 360 px wide: a third of the width is 120 px, so three columns of 120 px.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // One cell per photo; all three fit on the first row.
        assertEquals(3, grid.getChildCount());
        // Thumbnails arrive asynchronously, so the test polls until every visible cell has a
        // drawable before reading sizes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (thumbnail(i).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        for (int i = 0; i < 3; i++) {
            assertEquals(120, thumbnail(i).getLayoutParams().width);
            // The bitmap width is checked apart from the cell width, so a thumbnail decoded at the
            // wrong size fails even when its cell is right.
            assertEquals(96, ((BitmapDrawable) thumbnail(i).getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void tapOnAThumbnailOpensTheViewerAtThatPhoto() {
        // Clicks the second cell, whose zero-based position is 1.
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery125430_Content.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void shareFromTheLongPressMenuSendsThatPhoto() throws Exception {
        chooseFromContextMenu(grid.getChildAt(2), R.string.photo_context_menu_share);
        // The third cell, position 2, holds photo_03.jpg.
        assertSharedPhoto(activity, "photo_03.jpg");
    }

    @Test
    public void setAsWallpaperWithPermissionCopiesThePhotoAndOffersItToAttach() throws Exception {
        // With the storage permission already granted, no request is made and the copy runs at
        // once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFromContextMenu(grid.getChildAt(0), R.string.photo_context_menu_wallpaper);
        // The first copy is named wallpaper.jpg and holds the first cell's photo.
        assertWallpaperChooser(activity, "wallpaper.jpg", "photo_01.jpg");
        // A second set from another cell must not reuse the name, so its copy is wallpaper1.jpg.
        chooseFromContextMenu(grid.getChildAt(1), R.string.photo_context_menu_wallpaper);
        assertWallpaperChooser(activity, "wallpaper1.jpg", "photo_02.jpg");
    }

    @Test
    public void withoutPermissionItIsRequestedAndGrantingSetsTheTappedPhoto() throws Exception {
        // No permission is granted here, so choosing the item must request it first.
        chooseFromContextMenu(grid.getChildAt(2), R.string.photo_context_menu_wallpaper);
        assertRequestedThenSetOnGrant(activity, "photo_03.jpg");
    }

    @Test
    public void theRationaleDialogRequestsThePermissionOnOkOnly() {
        // Forcing the rationale flag makes the screen show its explanation before any request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        chooseFromContextMenu(grid.getChildAt(0), R.string.photo_context_menu_wallpaper);
        assertRationaleRequestsOnOk(activity);
    }

    @Test
    public void whenNoAppTakesTheChooserThePhotoIsSetDirectlyAndToastedOnce() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shared check receives the action that triggers set-as-wallpaper, so it can run the
        // item more than once under its own setup.
        assertSetDirectlyWithOneToast(activity, setSecondAsWallpaper);
    }

    @Test
    public void aStoredRowOfTheCopyIsOfferedAndItsCursorClosed() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertStoredRowOfferedAndClosed(activity, setSecondAsWallpaper);
    }

    @Test
    public void aCopyThatFailsOffersNothingAndIsToasted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFailedCopyToasted(activity, setSecondAsWallpaper);
    }

    /** Sets the second thumbnail's photo as wallpaper from its long-press menu. */
    private final Runnable setSecondAsWallpaper = new Runnable() {
        @Override
        public void run() {
            // grid is read when the action runs, not when the field is built; field initialisers
            // run before setUp, when grid is still null.
            chooseFromContextMenu(grid.getChildAt(1), R.string.photo_context_menu_wallpaper);
        }
    };

    private ImageView thumbnail(int i) {
        // Each grid child is a cell whose image view has the id thumbnail.
        return (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
    }
}
