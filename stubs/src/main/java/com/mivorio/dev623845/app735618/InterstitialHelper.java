/*
 * Stand-in for the ad network's interstitial: no ad is ever loaded, so every show fails and
 * showWithCallback runs the pending action at once.
 */
package com.mivorio.dev623845.app735618;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {

    @Override
    protected boolean canShow() {
        return isAdLoaded();
    }

    @Override
    protected boolean initialize(Activity activity) {
        return true;
    }

    @Override
    protected int getAdState() {
        return AdState.ON_CLOSE;
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean showInternal() {
        return canShow();
    }
}
