/*
 * Runs the photo viewer under Robolectric, opened with index_position 1. Each test builds the
 * activity through a controller, which is kept so one test can recreate it. The tests check that
 * each page shows its photo at the right aspect ratio, title and caption, and that the photo is
 * decoded as ARGB_8888. They also check that the caption toggle reaches every live page and
 * survives a recreation. Share and set-as-wallpaper are tested from both the long-press and
 * options menus. The permission and copy cases go through the same ScreenChecks helpers as the
 * gallery test. The helpers read the package-visible pager and pagerAdapter fields.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Gallery125430_ContentTest {

    private ActivityController<Gallery125430_Content> controller;
    private Gallery125430_Content activity;

    @Before
    public void setUp() {
        // Opening at index 1 leaves a live page on each side, 0 and 2, which assertCaptions relies
        // on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery125430_Content.class).putExtra("index_position", 1);
        controller = Robolectric.buildActivity(Gallery125430_Content.class, intent).setup().visible();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensAtTheTappedPhotoWithItsTitleAndCaptionAndPagesOn() throws Exception {
        // The pager must start at the page named by the extra.
        assertEquals(1, activity.pager.getCurrentItem());
        assertPageShows(1, "photo_02.jpg", "Green square", "A green square on white.");
        // false skips the smooth scroll, so the change completes once the looper drains.
        activity.pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertPageShows(2, "photo_03.jpg", "Blue triangle", "A blue triangle on white.");
    }

    @Test
    public void thePhotoIsDecodedAsArgb8888() throws Exception {
        // Glide decodes as RGB_565 by default, so passing means the screen asks for ARGB_8888.
        Bitmap bitmap = loadedPhoto(page(1));
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
    }

    @Test
    public void captionsHideAndShowOnTheLivePagesAndComeBackAfterARecreation() {
        chooseFromOptionsMenu(R.id.captions);
        assertCaptions(View.GONE);
        chooseFromOptionsMenu(R.id.captions);
        assertCaptions(View.VISIBLE);
        // Three toggles leave the captions hidden, and that last state must outlast the
        // recreation.
        chooseFromOptionsMenu(R.id.captions);
        // recreate destroys the activity and builds a new one from its saved state; the rebuilt
        // pages must come back with captions hidden.
        controller.recreate();
        // The controller now holds a new activity, so the field is refreshed before use.
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertCaptions(View.GONE);
    }

    @Test
    public void theLongPressMenuSharesOrSetsTheCurrentPhoto() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Page 1 is the current page, so its photo is the one the long-press menu acts on.
        View photo = page(1).findViewById(R.id.photo);
        chooseFromContextMenu(photo, R.string.photo_context_menu_share);
        assertSharedPhoto(activity, "photo_02.jpg");
        chooseFromContextMenu(photo, R.string.photo_context_menu_wallpaper);
        // On a fresh screen, the first copy is wallpaper.jpg.
        assertWallpaperChooser(activity, "wallpaper.jpg", "photo_02.jpg");
    }

    @Test
    public void theOptionsMenuSharesAndSetsTheCurrentPhoto() throws Exception {
        // Sharing needs no permission, so it is tried before the grant.
        chooseFromOptionsMenu(R.id.share);
        assertSharedPhoto(activity, "photo_02.jpg");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFromOptionsMenu(R.id.set_as_wallpaper);
        assertWallpaperChooser(activity, "wallpaper.jpg", "photo_02.jpg");
        // Setting the same photo again still writes a new name, wallpaper1.jpg.
        chooseFromOptionsMenu(R.id.set_as_wallpaper);
        assertWallpaperChooser(activity, "wallpaper1.jpg", "photo_02.jpg");
    }

    @Test
    public void withoutPermissionItIsRequestedAndGrantingSetsTheCurrentPhoto() throws Exception {
        // No permission is granted, so the options-menu path must request it.
        chooseFromOptionsMenu(R.id.set_as_wallpaper);
        assertRequestedThenSetOnGrant(activity, "photo_02.jpg");
    }

    @Test
    public void theRationaleDialogRequestsThePermissionOnOkOnly() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        chooseFromOptionsMenu(R.id.set_as_wallpaper);
        assertRationaleRequestsOnOk(activity);
    }

    @Test
    public void whenNoAppTakesTheChooserThePhotoIsSetDirectlyAndToastedOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertSetDirectlyWithOneToast(activity, setCurrentAsWallpaper);
    }

    @Test
    public void aStoredRowOfTheCopyIsOfferedAndItsCursorClosed() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertStoredRowOfferedAndClosed(activity, setCurrentAsWallpaper);
    }

    @Test
    public void aCopyThatFailsOffersNothingAndIsToasted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFailedCopyToasted(activity, setCurrentAsWallpaper);
    }

    /** Sets the current photo as wallpaper from the options menu. */
    private final Runnable setCurrentAsWallpaper = new Runnable() {
        @Override
        public void run() {
            chooseFromOptionsMenu(R.id.set_as_wallpaper);
        }
    };

    private void chooseFromOptionsMenu(int itemId) {
        // Takes the item from the menu Robolectric recorded for the activity; assertTrue checks
        // that the activity reports it handled.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
        assertTrue(activity.onOptionsItemSelected(item));
    }

    /** The title and caption of each live page, the current one and those beside it. */
    private void assertCaptions(int visibility) {
        // Pages 0 to 2 are all live, since the viewer opened at 1.
        for (int i = 0; i < 3; i++) {
            assertEquals(visibility, page(i).findViewById(R.id.photo_title).getVisibility());
            assertEquals(visibility, page(i).findViewById(R.id.photo_caption).getVisibility());
        }
    }

    private void assertPageShows(int position, String photo, String title, String caption) throws Exception {
        View page = page(position);
        assertEquals(title, ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(caption, ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        // The three photos differ in shape: 320 x 480, 480 x 320 and 400 x 400.
        Bitmap shown = loadedPhoto(page);
        Bitmap original = BitmapFactory.decodeStream(activity.getAssets().open(ScreenChecks.PHOTO_DIR + photo));
        // Compares aspect ratios, not sizes, since the shown bitmap may be scaled; for example,
        // 320 x 480 is 0.667 either way, and 0.02 allows for rounding after scaling.
        assertEquals(original.getWidth() / (double) original.getHeight(), shown.getWidth() / (double) shown.getHeight(), 0.02);
    }

    private View page(int position) {
        // For a position the pager already holds, instantiateItem returns that existing fragment
        // rather than building another.
        return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, position)).getView();
    }

    private Bitmap loadedPhoto(View page) throws Exception {
        final ImageView photo = page.findViewById(R.id.photo);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the view holds a Glide drawable, which marks the load as finished.
                return photo.getDrawable() instanceof GlideDrawable;
            }
        });
        // A square photo comes wrapped in a drawable that keeps it square.
        return ((GlideBitmapDrawable) photo.getDrawable().getCurrent()).getBitmap();
    }
}
