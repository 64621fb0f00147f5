/*
 * Shows a scrolling grid (or list) of square thumbnails for the photos named in a string-array
 * resource, and acts on taps and long-presses. onCreate sizes the columns from the display, builds
 * ThumbnailAdapter, and registers a receiver for wallpaper changes, which onDestroy unregisters.
 * Each holder reports its adapter position back through PhotoClickListener: a tap opens a content
 * screen at that index, and a context menu stores the position as the item id and the action as
 * the group id. The wallpaper action goes through a storage-permission check into setAsWallpaper,
 * which shares the wallpaperPending flag with the receiver so a success toast appears.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Index interface filled with thumbnails.
 */
public class Gallery125430 extends MivorioActivity implements PhotoClickListener {

    /**
     * Together with wallpaperEnabled, this decides whether holders register a context menu at all
     * and which items it gets.
     */
    private final static boolean shareEnabled = true; //Whether or not to display share menu option
    /**
     * Evaluated once when the class is initialised, so the same value holds for every instance and
     * holder.
     */
    private final static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled(); //Whether or not wallpaper functionality is enabled
    /**
     * Static, so every instance of this activity shares one checker; isAdEnabled is its only user
     * here.
     */
    private final static MivorioActivity.AdChecker settingsChecker = new MivorioActivity.AdChecker();
    ThumbnailAdapter thumbnailAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 just before a permission request, and matched against case 2 in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * -1 means not yet known; onCreate fills it from AppIdProvider only in that case.
     */
    int galleryId = -1;
    /**
     * Keeps the long-pressed position across the asynchronous permission request so
     * onRequestPermissionsResult can finish the wallpaper action.
     */
    private int pendingPosition;
    private int initialIndex = -1;
    /**
     * Only the setStream paths set this to true, so the receiver shows a toast only for those,
     * never for the chooser path; failures reset it to false.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; a second registration without the
     * matching unregister would leak it.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are derived from the display size in onCreate; columnWidth ends up as the side of every
     * square thumbnail.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * Only 0 and 1 are handled explicitly; any other value falls back to a linear list without
     * grid spacing.
     */
    private int layoutMode = 1; //0 = List, 1 = Grid
    //Listens for changes in wallpaper.
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast fires for any wallpaper change, so the flag filters out changes this
            // activity did not start, and clearing it keeps one toast per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    //Callback class for rendering thumbnails into RecyclerView
    public static final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
        final private LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        /**
         * Thumbnails come from this index array, while getAssetPath reads
         * Gallery125430_photo_files with the same position, so the two arrays are indexed in step.
         */
        int photoArrayId = R.array.Gallery125430_photo_index_files;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        /**
         * The file list is read once here, so getItemCount stays fixed for the adapter's lifetime;
         * thumbnailSize and the listener are handed to every holder it creates.
         */
        public ThumbnailAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        //A holder of a thumbnail image
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            //Hold reference to ImageView thumbnail in View and add click listener.
            public ThumbnailHolder(View view, int thumbSize, PhotoClickListener clickListener) {
                // The listener may be null, in which case taps are ignored by onClick.
                super(view);
                listener = clickListener;
                view.setOnClickListener(this);
                // With both flags off no menu listener is attached, so a long-press shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbSize by thumbSize view; a layout without R.id.thumbnail
                    // leaves the holder without an image.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                    // detached, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // This position becomes the menu item id, which onContextItemSelected reads back
                // as the photo index; NO_POSITION there is sent to the superclass.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                //The group parameter of MenuItems are important as they're passed to onContextItemSelected(), int itemId is used to store index position.
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(ThumbnailHolder holder, int position) {
            // The tag is set to the path before the cache lookup and cleared only when a drawable
            // comes back at once; otherwise the image is left to the load callback, which was
            // given this view and path.
            if (holder != null && holder.thumbnail != null) {
                // Same folder prefix that getAssetPath uses, so both build paths the same way.
                String photoFilePath = "Gallery125430/gallery_735618_623845_125430/" + photoFiles[position];
                ImageViewThumbnailLoadCallback thumbnailLoadCallback = new ImageViewThumbnailLoadCallback(holder.thumbnail, photoFilePath);
                holder.thumbnail.setTag(photoFilePath);
                BitmapDrawable cachedBitmapDrawable = imageCache.getDrawable(photoFilePath, thumbnailLoadCallback);
                if (cachedBitmapDrawable != null) {
                    holder.thumbnail.setImageDrawable(cachedBitmapDrawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent's context and without attaching, as RecyclerView requires;
            // the adapter's own inflater field is not used here.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }
    }

    //Copies asset to pictures folder and returns Uri of new file
    private Uri copyAssetToPictures(int index, boolean forWallpaper) {
        // The target folder is a fixed subfolder of the shared pictures directory, and the copied
        // file is announced to the media scanner so other apps can see it.
        String assetPath = getAssetPath(index);
        File newPhotoFile = null;
        Uri photoFileUri = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String photoFilenameWithExtension = assetUri.getLastPathSegment();
                String photoFileName = "image";
                String photoFileExtension = photoFilenameWithExtension.substring(photoFilenameWithExtension.lastIndexOf('.'));
                // For a wallpaper the base name is always "wallpaper" and only the asset's
                // extension is kept; for example "cars/a.png" becomes wallpaper.png, or
                // wallpaper1.png if that already exists.
                if (forWallpaper) {
                    photoFileName = "wallpaper";
                    if (photoFilenameWithExtension != null && !"".equals(photoFilenameWithExtension)) {
                        photoFileExtension = photoFilenameWithExtension.substring(photoFilenameWithExtension.lastIndexOf('.'));
                    } else {
                        photoFileExtension = ".jpg";
                    }
                } else {
                    if (photoFilenameWithExtension != null && !"".equals(photoFilenameWithExtension)) {
                        photoFileName = photoFilenameWithExtension;
                    } else {
                        photoFileExtension = ".jpg";
                    }
                }
                File path = null;
                // From API 8 the public pictures directory comes from the platform; older versions
                // build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Supercar Wallpapers");
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Supercar Wallpapers");
                }
                if (!path.exists()) {
                    path.mkdirs();
                }
                String wallpaperDirectory = path.getAbsolutePath();
                //Generate unique filename
                String newPhotoFilePath = null;
                if (wallpaperDirectory != null) {
                    newPhotoFilePath = uniqueFileUri(wallpaperDirectory, photoFileName, photoFileExtension);
                }
                if (newPhotoFilePath != null) {
                    photoFileUri = Uri.parse(newPhotoFilePath);
                    if (photoFileUri != null) {
                        newPhotoFile = new File(photoFileUri.getPath());
                    }
                }
                if (newPhotoFile != null) {
                    try {
                        // AssetManager.openFd throws for assets stored compressed in the package;
                        // that IOException, like any copy failure, is caught below and makes the
                        // result null.
                        copyAssetFile(this.getResources().getAssets().openFd(assetPath), newPhotoFile);
                        // Asks the media scanner to index the new file so gallery-type apps and
                        // MediaStore queries can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        photoFileUri = null;
                    }
                }
            }
        }
        // The result is null when the asset path is empty, no target file could be named or the
        // copy throws.
        return photoFileUri;
    }

    /**
     * Tries the plain name first, then appends 1, 2, and so on before the extension until no file
     * exists, e.g. wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg. Nothing is created here, so the
     * name is only free at the moment of the check.
     */
    private static String uniqueFileUri(String basePath, String fileName, String extension) {
        String newFilename = fileName + extension;
        String uriScheme = "file://";
        File file = new File(basePath, newFilename);
        int uniqueSuffix = 0;
        while (file.exists()) {
            uniqueSuffix++;
            newFilename = fileName + uniqueSuffix + extension;
            file = new File(basePath, newFilename);
        }
        return uriScheme + basePath + File.separator + newFilename;
    }

    private static void copyAssetFile(AssetFileDescriptor af, File dst) throws IOException {
        // Streams the asset in 8 KB chunks until read returns -1; errors are printed and rethrown
        // so copyAssetToPictures can report failure, and both streams are closed in finally.
        byte[] buffer = new byte[8192];
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(af.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }
    //Returns Uri path for asset in Gallery
    private String getAssetPath(int index) {
        // An empty entry in the array yields "", which every caller tests before using the path;
        // an index past the array's end throws ArrayIndexOutOfBoundsException.
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery125430_photo_files);
        if (!"".equals(photoFiles[index])) {
            photoPath = "Gallery125430/gallery_735618_623845_125430/" + photoFiles[index];
        }
        return photoPath;
    }

    //Sets wallpaper of local photo via setStream() for older devices, or via a chooser for newer devices.
    private void setAsWallpaper(int index) {
        // All work is skipped when wallpaper support is switched off by the build flag.
        if (wallpaperEnabled) {
            // Below API 9, and only when no chooser is supported, the asset is streamed straight
            // into WallpaperManager; everything else takes the copy-and-chooser path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.supportsChooser()) {
                String photoPath = getAssetPath(index);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows is recognised and toasted by the receiver.
                        wallpaperPending = true;
                        InputStream fileInput = getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(fileInput);
                        } finally {
                            fileInput.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                String photoPath = getAssetPath(index);
                if (photoPath != "") {
                    // wallpaperEnabled is true inside this branch, so the copy is always named
                    // with the "wallpaper" base name.
                    Uri photoUri = copyAssetToPictures(index, wallpaperEnabled);
                    if (photoUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The copied file's absolute path is the key for the MediaStore lookup below,
                    // matched against the DATA column.
                    File wallpaperFile = new File(photoUri.getPath());
                    String wallpaperFilePath = wallpaperFile.getAbsolutePath();
                    //Determine whether or not image is already in MediaStore and use existing Uri
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{wallpaperFilePath}, null);
                    Uri wallpaperUri = null;
                    // A matching row reuses its id as a content URI; otherwise a new row is
                    // inserted, but only if the copy really exists, and a failed insert leaves the
                    // URI null so nothing is launched.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wallpaperFile.exists()) {
                    //Add photo to MediaStore to allow access via restricted providers like Gallery app
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, wallpaperFilePath);
                        wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (wallpaperUri != null) {
                        //Create intent to set image as wallpaper and get permission granted for app to read MediaStore entry
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(wallpaperUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // The chooser's target gets temporary access to the MediaStore entry
                        // through these grant flags, without needing its own storage permission.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen wallpaper app run in its own task instead of on
                        // top of this activity's stack.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            this.startActivity(chooser);
                        } catch (android.content.ActivityNotFoundException e) {
                            // When no activity handles the chooser, a fallback screen is shown if
                            // one is available; otherwise the asset is streamed into
                            // WallpaperManager as on old devices.
                            if (WallpaperFallback.isAvailable()) {
                                WallpaperFallback.show(this);
                            } else {
                                //No activity can handle the chooser; fall back on setStream()
                                try {
                                    if (photoPath != "") {
                                        wallpaperPending = true;
                                        InputStream fileInput = getResources().getAssets().open(photoPath);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(fileInput);
                                        } finally {
                                            fileInput.close();
                                        }
                                    }
                                } catch (IOException ex) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException npe) {
                                    //Ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(final int position) {
        // The content activity is found by class name at run time; if that class cannot be loaded,
        // the click silently does nothing.
        Class<?> cls;
        try {
            String className = "com.mivorio.dev623845.app735618." + "Gallery125430_Content";
            cls = Class.forName(className);
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP reuses an existing content screen in the task instead of stacking another,
            // and index_position tells it which photo to show.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            IntentLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    protected final boolean isMainActivity() {
        // These overrides give the base activity this screen's type, title, class list and layout;
        // it is never treated as the main activity.
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery125430_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ad display is decided by the shared static checker with the "none" key.
        return settingsChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void refreshAds() {
        // The base refresh runs first, and then the banner in the content slot is reloaded, the
        // same call onCreate makes.
        super.refreshAds();
        AdBanner.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPosition.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        // The item id holds the adapter position set in onCreateContextMenu, and the group id
        // picks the action: 1 wallpaper, 2 nothing, 3 share.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            //Pass to default context handler
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case 1: {
                if (wallpaperEnabled) {
                    //Writing to external storage needs a runtime permission
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    // With the permission already granted, the wallpaper is set at once; otherwise
                    // the request is made, with an explanation dialog first when the system
                    // suggests one.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String promptMessage = this.getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(Gallery125430.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                        }

                                        // Cancel just closes the dialog, so no request is made and
                                        // the pending position is never used.
                                        case DialogInterface.BUTTON_NEGATIVE: {
                                            break;
                                        }
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(promptMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                            builder.create().show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    } else {
                        setAsWallpaper(position);
                    }
                }
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                if (shareEnabled) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    // The MIME type is always image/jpeg, whatever the asset's extension is.
                    intent.setType("image/jpeg");
                    String photoPath = getAssetPath(position);
                    if (photoPath != "") {
                        // Points the share target at a content provider URI with the asset path
                        // appended, so no copy to storage is needed; an empty path cancels the
                        // share.
                        intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623845.app735618.provider.FileAssetProvider/" + photoPath));
                        intent = Intent.createChooser(intent, getString(R.string.share_using));
                    } else {
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            default: {
                handled = super.onContextItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before anything else, and it stays registered until
        // onDestroy.
        super.onCreate(savedInstanceState);
        //Register Broadcast receiver
        IntentFilter wallIF = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, wallIF);
        //Get gallery ID if not pre-defined
        if (galleryId == -1) {
            galleryId = AppIdProvider.getId(this);
        }
        setupActivity();
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            //Set width adapted to screen size
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            if (spanCount < (display.getWidth() / (double) columnWidth)) {
                spanCount++;
            }
            columnWidth = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0: { //List/Linear
                    layoutManager = new LinearLayoutManager(this);
                    break;
                } case 1: { //Grid
                    layoutManager =  new GridLayoutManager(this, spanCount);
                    break;
                } default: {
                    layoutManager = new LinearLayoutManager(this);
                }
            }
            recyclerView.setLayoutManager(layoutManager);
            // The recomputed column width becomes the square thumbnail size, and the activity
            // itself receives item taps.
            thumbnailAdapter = new ThumbnailAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // The 4-unit spacing decoration is added only for the grid, matching layoutMode 1.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4f));
            }
            recyclerView.setAdapter(thumbnailAdapter);
        }
        AdBanner.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPosition.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the receiver must not outlive the activity.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    //Responds to requests to access dangerous permissions
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only code 2, the wallpaper request, is handled here; on a grant the wallpaper is set
            // for the position saved before the request, and a denial or an empty (cancelled)
            // result silently ends the action.
            case 2: {
                // If request is cancelled, the result arrays are empty. Otherwise, the array contents correspond to permissions[]
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Permission granted
                    //Call file copy from calling point
                    setAsWallpaper(pendingPosition);

                }
                break;
            } default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
