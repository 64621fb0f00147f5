/*
 * Shows a swipeable, full-screen viewer over a fixed list of images packaged as assets and listed
 * in a string-array resource. Each page is a fragment that gets the image path, title, caption and
 * current caption visibility. The menus let the user toggle captions, share the current image
 * through a content URI, or set it as wallpaper. Setting a wallpaper first needs the storage write
 * permission, then copies the asset to a uniquely named public file, finds or creates its
 * MediaStore entry and offers an "attach data" chooser, with direct WallpaperManager calls as
 * fallbacks. Caption visibility survives recreation under the "CaptionState" key, and a receiver
 * registered in onCreate and unregistered in onDestroy reports a finished direct wallpaper set.
 */
package com.mivorio.dev623845.app735618;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery125430_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this screen shares one ad checker; isAdEnabled asks it with the
     * key "none".
     */
    private static MivorioActivity.AdChecker adHelper = new MivorioActivity.AdChecker();

    PhotoViewPager pager;
    Gallery125430_Content.PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    /**
     * Set to 2 just before any permission request, matching the case 2 branch in
     * onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean scrollToIntentIndex = true;
    /**
     * Decided once from the build flags; gates the wallpaper menu items, the context-menu entry
     * and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();
    /**
     * True only while a direct WallpaperManager set is in progress, so the wallpaper-changed
     * receiver reports success only for sets started here; a failed set clears it again.
     */
    private boolean wallpaperPending = false;
    /**
     * Starting value only; onCreate and onRestoreInstanceState replace it with the saved value
     * when there is one.
     */
    private boolean captionsVisible = captionsEnabled;

    private ContentHelper contentHelper = null;

    private Uri preparePhotoFile(int index, boolean forWallpaper) {
        Uri photoFileUri = null;
        String assetPath;
        String publicFilename;
        String extension;
        assetPath = getPhotoPath(index);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            File photoFile;
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".jpg" for "car.jpg", because
                // uniqueFileUri appends it directly after the base name.
                extension = fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        publicFilename = "wallpaper";
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        publicFilename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName != null && !"".equals(fileName)) {
                    publicFilename = fileName;
                } else {
                    publicFilename = "image";
                    extension = ".jpg";
                }
                File directory = null;
                // API 8 and later ask the platform for the public Pictures folder; older releases
                // build the same location by hand under external storage.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    directory = new File(android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_PICTURES), File.separator + "Supercar Wallpapers");
                } else {
                    directory = new File(android.os.Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Supercar Wallpapers");
                }
                // Creates the folder and any missing parents on first use so the copy below has a
                // place to write.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String path = directory.getAbsolutePath();
                String publicUri = null;
                if (path != null) {
                    publicUri = uniqueFileUri(path, publicFilename, extension);
                }
                if (publicUri != null) {
                    photoFileUri = Uri.parse(publicUri);
                    if (photoFileUri != null) {
                        // The copy needs a File, so the URI from uniqueFileUri is turned back into
                        // its filesystem path.
                        photoFile = new File(photoFileUri.getPath());
                    } else {
                        photoFile = null;
                    }
                } else {
                    photoFile = null;
                }
                if (photoFile != null) {
                    AssetManager assetManager = getResources().getAssets();
                    try {
                        AssetFileDescriptor fileDescriptor = assetManager.openFd(assetPath);
                        copyAssetToFile(fileDescriptor, photoFile);
                        // The scan broadcast lets MediaStore index the new file; setAsWallpaper
                        // later looks the file up in MediaStore by this path.
                        Intent mediaScanIntent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoFileUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // Null tells the caller the copy failed, which setAsWallpaper turns into a
                        // failure toast.
                        photoFileUri = null;
                    }
                }
            }
        }
        return photoFileUri;
    }

    private static String uniqueFileUri(String path, String filename, String suffix) {
        String fileNameConstruct = filename + suffix;
        File file = new File(path, fileNameConstruct);
        int i = 0;
        while (file.exists()) {
            i++;
            fileNameConstruct = filename + i + suffix;
            file = new File(path, fileNameConstruct);
        }
        return "file://" + path + File.separator + fileNameConstruct;
    }

    /**
     * Pushes a caption state to the page fragment at position. Out-of-range positions are ignored,
     * so callers may pass position + 1 on the last page. instantiateItem returns the fragment
     * already attached for that position, or builds one through getItem. force is passed on to the
     * fragment unchanged.
     */
    private void updateFragment(int position, boolean captionsVisible, boolean force) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, force);
            }
        }
    }

    /**
     * Streams the asset into photoFile in 8 KB chunks until read returns -1. Any IOException is
     * logged and rethrown so preparePhotoFile can report failure, and the finally block closes
     * whichever streams were opened.
     */
    private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File photoFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(fileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(photoFile));
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent of type image/jpeg for the image at index.
     * Returns null when sharing is disabled or the index has no asset path, so callers check the
     * result before starting it.
     */
    private Intent createShareIntent(int index) {
        Intent returnIntent = null;
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String assetPath = getPhotoPath(index);
            if (assetPath != "") {
                // The stream URI is the provider authority followed by the asset-relative path
                // from getPhotoPath, so no file copy is made for sharing.
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.mivorio.dev623845.app735618.provider.FileAssetProvider/" + assetPath));
                returnIntent = shareIntent;
            }
            if (returnIntent != null) {
                returnIntent = Intent.createChooser(returnIntent, getString(R.string.share_using));
            }
        }
        return returnIntent;
    }

    @Override
    protected final boolean isContentActivity() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    /**
     * Builds the asset-relative path of the image at index, e.g. entry "a.jpg" becomes
     * "Gallery125430/gallery_735618_623845_125430/a.jpg". Returns "" when index is outside the
     * array or the entry is empty, and callers test for that to skip work.
     */
    private String getPhotoPath(int index) {
        String uri = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery125430_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            uri = "Gallery125430" + "/" + "gallery_735618_623845_125430" + "/" + photoFiles[index];
        }
        return uri;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery125430_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Swaps the two unpinned detail themes for their pinned counterparts and leaves any other
     * theme from the base class unchanged.
     */
    @Override
    public final int getThemeResId() {
        int rid = super.getThemeResId();
        if (rid == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            rid = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (rid == R.style.DetailOverrides_UnpinnedNoImage) {
            rid = R.style.DetailOverrides_PinnedNoImage;
        }
        return rid;
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Reloads the content-position banner into this layout after the base class has refreshed
        // its own ads.
        AdBanner.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdSettings.AdPosition.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 starts the wallpaper flow and 3 shares
     * the current page. Group 2 is consumed without any action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    requestStoragePermissionAndSet();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareIntent(currentItem);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * setupActivity runs before any view lookup, since the pager and ad layout are found by id
     * afterwards. The receiver registered here is paired with the unregister call in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        // After recreation the saved flag wins (true if the key is missing); on a fresh start the
        // captionsEnabled setting applies.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        contentHelper = ContentHelper.from(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperSetReceiver, filter);
        // The adapter must exist before setAdapter, and the page fragments it builds read
        // captionsVisible, so that value is settled first.
        pagerAdapter = new Gallery125430_Content.PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp is converted to pixels for the current screen, e.g. 32 px at a density of 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (scrollToIntentIndex) {
            int index = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                index = bundle.getInt("index_position", -1);
            }
            if (index != -1) {
                // Passing false jumps straight to the requested page without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }
        AdBanner.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPosition.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperSetReceiver);
    }

    /**
     * The captions item flips captionsVisible. The current page is updated with force set to true,
     * and every other live page fragment is updated without force.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();
                updateFragment(currentItem, captionsVisible, true);
                // Pages whose weak reference was never stored or has been cleared are skipped.
                // Pages created later pick up captionsVisible through getItem.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment pageFragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        pageFragment = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                requestStoragePermissionAndSet();
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * During a swipe both the page on the left and the next page are partly on screen, so both get
     * the current caption state.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.currentView = null;
        updateFragment(position, captionsVisible, false);
    }

    /**
     * If write permission is already granted, sets the current page as wallpaper at once.
     * Otherwise it asks for the permission, showing an explanation dialog first when the system
     * says one is due. The answer arrives in onRequestPermissionsResult under code 2.
     */
    private void requestStoragePermissionAndSet() {
        storagePermissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // One listener serves both buttons; only OK goes on to the system
                        // permission request, and Cancel just closes the dialog.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery125430_Content.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                storagePermissionRequestCode);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        storagePermissionRequestCode);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Only one permission is requested, so only the first result is checked. An empty result
     * array, as from an interrupted request, leaves the wallpaper unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the saved caption state before super restores the views, so restored fragments see the
     * right value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the current caption toggle under the same key that onCreate and onRestoreInstanceState
     * read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On API 9 or later, or when the fallback helper supports a chooser, the image is copied to
     * public storage, given a MediaStore content URI and offered to a "set as" chooser. If no app
     * handles the chooser, the fallback helper is shown, or the asset stream is handed straight to
     * WallpaperManager. Earlier releases always take that direct route.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            String assetPath;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.supportsChooser()) {
                assetPath = getPhotoPath(index);
                if (assetPath != "") {
                    Uri photoFileUri = preparePhotoFile(index, wallpaperEnabled);
                    // preparePhotoFile returns null when the copy fails.
                    if (photoFileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File photoFile = new File(photoFileUri.getPath());
                    String filePath = photoFile.getAbsolutePath();
                    String[] projection = new String[] {
                            MediaStore.Images.ImageColumns._ID
                    };
                    // Looks for an existing MediaStore row whose DATA column equals the copied
                    // file's absolute path, projecting only the row id.
                    Cursor photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[] {filePath}, null);
                    Uri photoUri = null;
                    if (photoCursor != null && photoCursor.moveToFirst()) {
                        int id = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (photoFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    }
                    if (photoCursor != null) {
                        photoCursor.close();
                    }
                    if (photoUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the app picked in the chooser read and write the MediaStore URI
                        // without holding storage permissions of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            if (WallpaperFallback.isAvailable()) {
                                WallpaperFallback.show(this);
                            } else {
                                try {
                                    // Fall back to setting the wallpaper without asking
                                    if (assetPath != "") {
                                        try {
                                            // Set before setStream so the wallpaper-changed
                                            // broadcast that follows shows the success toast.
                                            wallpaperPending = true;

                                            InputStream assetStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(assetStream);
                                            } finally {
                                                assetStream.close();
                                            }
                                        } catch (IOException ex2) {
                                            // Clears the flag so a later wallpaper change made
                                            // elsewhere is not reported as this one.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    // The wallpaper is left unchanged
                                }
                            }
                        }
                    }
                }
            } else {
                // Set the wallpaper without asking, prior to API Level 9
                assetPath = getPhotoPath(index);
                if (assetPath != "") {
                    try {
                        // Same direct route as the fallback above: mark the set as pending, then
                        // stream the asset into WallpaperManager.
                        wallpaperPending = true;

                        InputStream assetStream = getResources().getAssets().open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(assetStream);
                        } finally {
                            assetStream.close();
                        }
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per entry in the photo file array and keeps a map from
     * position to a weak reference of each attached fragment. The activity can reach live pages
     * through the map without keeping them in memory. instantiateItem replaces a position's
     * reference and destroyItem clears it, leaving the key in the map.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> value = fragmentRefs.get(position);
            if (value != null) {
                value.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count is read from resources on every call, so it always matches the file array
            // that getItem indexes.
            String[] files = getResources().getStringArray(R.array.Gallery125430_photo_files);
            return files.length;
        }

        /**
         * Builds the asset path the same way as getPhotoPath and takes the title and caption at
         * the same index. The title and caption arrays therefore need at least as many entries as
         * the file array. Returns null only when resources or arrays are unavailable.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery125430_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery125430_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery125430_photo_captions);
                if (files != null && titles != null && captions != null) {
                    String path = "Gallery125430" + "/" + "gallery_735618_623845_125430" + "/" + files[position];
                    String title = titles[position];
                    String caption = captions[position];
                    return PhotoViewerFragment.newInstance(path, title, caption, captionsVisible, contentHelper);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) item;
                WeakReference<Fragment> value = fragmentRefs.get(position);
                if (value != null) {
                    value.clear();
                }
                // The previous reference for this position is cleared first, so the map only
                // points at the fragment now attached.
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return item;
        }
    }

    /**
     * Runs on every wallpaper-changed broadcast but shows the success toast only while a direct
     * set started here is pending, then clears the flag so one set gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
