package com.mivorio.dev623845.app735618;

import android.app.Activity;
import android.content.Intent;

/**
 * The wallpaper fallback of this build. It ships none: the chooser path is not used below API 9,
 * and when no app takes the chooser the screens' own setStream fallback runs.
 */
public final class WallpaperFallback {

    public static boolean supportsChooser() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void show(Activity activity) {
        // Throws ActivityNotFoundException when no app handles ACTION_SET_WALLPAPER; this method
        // does not catch it.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
