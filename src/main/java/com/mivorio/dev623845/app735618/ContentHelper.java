package com.mivorio.dev623845.app735618;

import android.app.Activity;
import android.view.View;

/**
 * What a photo page is handed from its screen: the screen's context menu for the page's photo.
 */
public final class ContentHelper {

    private final Activity activity;

    private ContentHelper(Activity activity) {
        this.activity = activity;
    }

    public static ContentHelper from(Activity activity) {
        return new ContentHelper(activity);
    }

    /**
     * Long-pressing the view then calls the activity's onCreateContextMenu, so the menu belongs to
     * that screen.
     */
    public void registerForContextMenu(View view) {
        activity.registerForContextMenu(view);
    }
}
