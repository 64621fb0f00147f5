/*
 * Stand-in for the ad network's banner: no ad is ever shown, and the ad row stays empty.
 */
package com.mivorio.dev623845.app735618;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {

    public static void loadBanner(Activity activity, LinearLayout layout, AdSettings.AdPosition position) {
    }

    public static void refresh() {
    }
}
