/*
 * Keeps decoded asset drawables in one instance built on the application context. getDrawable
 * returns a cached drawable at once. On a miss it returns null and decodes the asset on the shared
 * AsyncTask pool. It then posts to the main thread, which stores the drawable and calls the
 * callback. Two misses for one path before the first load ends each start their own decode.
 */
package com.mivorio.dev623845.app735618;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one cache of asset images, keyed by asset path. A miss is decoded in the background
 * and handed to its callback on the main thread.
 */
public final class ImageCache {

    private static ImageCache instance;
    private final Context context;
    private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(Context context) {
        this.context = context;
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context, not the caller's, stops the singleton from holding
            // on to an activity.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    public BitmapDrawable getDrawable(final String assetPath, final ImageViewThumbnailLoadCallback callback) {
        BitmapDrawable cached = drawables.get(assetPath);
        if (cached != null) {
            return cached;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = context.getAssets().open(assetPath);
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                    in.close();
                    // Both the map write and the callback run on the main thread, so the callback
                    // may update its view directly.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            drawables.put(assetPath, drawable);
                            callback.onLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    // On a read failure nothing is cached and the callback is never called.
                    e.printStackTrace();
                }
            }
        });
        // A miss always returns null here; the drawable reaches the caller later, through its
        // callback.
        return null;
    }
}
