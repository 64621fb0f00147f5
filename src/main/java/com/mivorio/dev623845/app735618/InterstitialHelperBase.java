/*
 * Base for interstitial ad helpers: subclasses load and show the ad and report an AdState, while
 * this class holds one pending Runnable per show request. That action runs when the reported state
 * says it should (before showing, after showing, on close or on failure) or when showing fails,
 * and is then dropped so it runs at most once; banner ads are refreshed each time. Static fields
 * hold audio-related state shared across the app, together with a playback-state receiver
 * registered on a local broadcast manager.
 */
package com.mivorio.dev623845.app735618;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class InterstitialHelperBase {

    boolean autoLoad = true;
    private Runnable pendingAction;

    protected abstract boolean canShow();

    protected abstract boolean initialize(Activity activity);

    protected abstract int getAdState();

    protected abstract boolean isAdLoaded();

    protected abstract void loadAd();

    protected void onAdClosed() {
    }

    /**
     * Called when the ad is closed; the deferred action runs here only for helpers whose state is
     * ON_CLOSE.
     */
    protected final void onAdDismissed() {
        if (getAdState() == AdState.ON_CLOSE) {
            runPendingAction();
        }
        AdBanner.refresh();
    }

    /**
     * For ON_FAILURE and ON_CLOSE states the action waits on the ad, so a failed ad must release
     * it here or it would never run.
     */
    protected final void onAdFailed() {
        if (getAdState() == AdState.ON_FAILURE || getAdState() == AdState.ON_CLOSE) {
            runPendingAction();
        }
        AdBanner.refresh();
    }

    /**
     * Stores the action and runs it now if the state is BEFORE_SHOW, otherwise after showInternal
     * when showing fails or the state is AFTER_SHOW. For example, with ON_CLOSE and a successful
     * show, nothing runs until onAdDismissed. With BEFORE_SHOW and a failed show, the action runs
     * once, since the first run clears it.
     */
    public final boolean showWithCallback(Runnable pendingAction) {
        this.pendingAction = pendingAction;
        if (getAdState() == AdState.BEFORE_SHOW) {
            runPendingAction();
            AdBanner.refresh();
        }
        boolean result = showInternal();

        if (!result || getAdState() == AdState.AFTER_SHOW) {
            runPendingAction();
            AdBanner.refresh();

        }
        return result;
    }

    protected abstract boolean showInternal();

    static boolean audioPending;

    static AudioItem pendingAudio;
    static Context appContext;

    static android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Clearing after the run means later dismiss or failure callbacks for the same show do
     * nothing.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    static AudioServiceReceiver audioReceiver;

    /**
     * Removes audioReceiver from the shared local broadcast manager. audioReceiver is set to null
     * even if an IllegalArgumentException is caught.
     */
    static void unregisterAudioReceiver() {
        if (audioReceiver != null) {
            try {
                // Removes the receiver from the local broadcast manager
                broadcastManager.unregisterReceiver(audioReceiver);
            } catch (IllegalArgumentException ex) {
                Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + ex.getMessage());
                ex.printStackTrace();
            }
            audioReceiver = null;
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("".equals(intent.getAction())) {
                String state = intent.getStringExtra("");
                AudioConstants.PlaybackState playbackState = AudioConstants.PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Playing:
                    case Preparing:
                    case Stopped:
                        break;
                    case Paused:
                        // On a pause, the first broadcast after audioPending is set stores the
                        // extra as pendingAudio and clears the flag, so later pauses do not
                        // overwrite it.
                        if (audioPending) {
                            pendingAudio = intent.getParcelableExtra("");
                            audioPending = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
