package com.mivorio.dev623845.app735618;

import android.app.Activity;
import android.content.Intent;

public final class IntentLauncher {

    /**
     * Starts the intent through the interstitial helper, which runs it around its ad.
     */
    public static void start(final Activity activity, final Intent intent) {
        InterstitialHelper helper = new InterstitialHelper();
        helper.initialize(activity);
        helper.showWithCallback(new Runnable() {
            @Override
            public void run() {
                // The activity is captured here, so the start runs on it even if the helper calls
                // back later.
                activity.startActivity(intent);
            }
        });
    }
}
