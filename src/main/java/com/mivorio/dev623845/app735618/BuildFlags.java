package com.mivorio.dev623845.app735618;

public final class BuildFlags {

    /**
     * This build has set-as-wallpaper on.
     */
    public static boolean isWallpaperDisabled() {
        // Fixed at false for this build; no runtime check decides it.
        return false;
    }
}
