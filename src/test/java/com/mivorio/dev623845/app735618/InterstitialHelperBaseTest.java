/*
 * Tests when InterstitialHelperBase runs its pending action, and how its static audio receiver
 * stores a paused item. A subclass stub reports a fixed ad state and show result, and records
 * "show" and "action" in a shared log. The audio test sets the base's static manager, receiver and
 * flags by hand, then sends broadcasts synchronously. It checks that only the first Paused
 * broadcast sent while audio is pending keeps its item, and that unregistering stops later
 * broadcasts.
 */
package com.mivorio.dev623845.app735618;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /**
     * Shared by every Helper; assertLog clears it, so each check sees only the events since the
     * last check.
     */
    private final List<String> log = new ArrayList<String>();

    /** An interstitial whose state and show result the test sets; it logs the show. */
    private final class Helper extends InterstitialHelperBase {
        private final int state;
        private final boolean shows;

        Helper(int state, boolean shows) {
            this.state = state;
            this.shows = shows;
            // The action is queued from the constructor, so the tests expect the show, and for
            // BEFORE_SHOW the action too, to be logged before new returns.
            showWithCallback(new Runnable() {
                @Override
                public void run() {
                    log.add("action");
                }
            });
        }

        @Override
        protected boolean canShow() {
            return true;
        }

        @Override
        protected boolean initialize(Activity activity) {
            return true;
        }

        @Override
        protected int getAdState() {
            return state;
        }

        @Override
        protected boolean isAdLoaded() {
            return true;
        }

        @Override
        protected void loadAd() {
        }

        @Override
        protected boolean showInternal() {
            log.add("show");
            // false makes the show fail, the case aFailedShowRunsTheActionAtOnceInEveryState
            // depends on.
            return shows;
        }
    }

    /**
     * The audio service's broadcast. The code's action and extra names are hidden (all empty), so
     * one set of extras cannot hold both the state and the item; this intent answers each getter.
     */
    private static final class AudioBroadcast extends Intent {
        private final String state;
        private final AudioItem item;

        AudioBroadcast(String state, AudioItem item) {
            // The empty action matches the empty-action filter the audio test registers.
            super("");
            this.state = state;
            this.item = item;
        }

        @Override
        public String getStringExtra(String name) {
            // Any name gets the state string, whatever key the receiver asks for.
            return state;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Parcelable> T getParcelableExtra(String name) {
            // Likewise, any name gets the item.
            return (T) item;
        }
    }

    @Test
    public void eachStateRunsTheActionAtItsMomentAndOnlyOnce() {
        Helper beforeShow = new Helper(AdState.BEFORE_SHOW, true);
        // BEFORE_SHOW logs the action ahead of the show; the later dismiss and failure must add
        // nothing.
        beforeShow.onAdDismissed();
        beforeShow.onAdFailed();
        assertLog("action", "show");

        // AFTER_SHOW logs the show, then the action, once the ad is dismissed.
        new Helper(AdState.AFTER_SHOW, true).onAdDismissed();
        assertLog("show", "action");

        Helper onClose = new Helper(AdState.ON_CLOSE, true);
        assertLog("show");
        // ON_CLOSE waits for dismissal, and a second dismissal must not run the action again.
        onClose.onAdDismissed();
        onClose.onAdDismissed();
        assertLog("action");
        // A failure also counts as a close for ON_CLOSE.
        new Helper(AdState.ON_CLOSE, true).onAdFailed();
        assertLog("show", "action");

        Helper onFailure = new Helper(AdState.ON_FAILURE, true);
        // ON_FAILURE ignores dismissal and runs the action once, on the first failure.
        onFailure.onAdDismissed();
        assertLog("show");
        onFailure.onAdFailed();
        onFailure.onAdFailed();
        assertLog("action");
    }

    @Test
    public void aFailedShowRunsTheActionAtOnceInEveryState() {
        // BEFORE_SHOW ran the action before the failed show, so no second run follows.
        new Helper(AdState.BEFORE_SHOW, false);
        assertLog("action", "show");
        for (int state : new int[]{AdState.AFTER_SHOW, AdState.ON_CLOSE, AdState.ON_FAILURE}) {
            // For the other states the log must hold the show and then exactly one action, even
            // with onAdFailed called afterwards.
            new Helper(state, false).onAdFailed();
            assertLog("show", "action");
        }
    }

    @Test
    public void theFirstPausedBroadcastAfterAudioPendingKeepsItsItemUntilUnregistered() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The manager and receiver are set by hand so the test owns the registration it later
        // removes.
        InterstitialHelperBase.broadcastManager = manager;
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        manager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
        // These fields are static and outlast a test, so they are reset first.
        InterstitialHelperBase.pendingAudio = null;
        AudioItem first = new AudioItem();
        AudioItem later = new AudioItem();

        InterstitialHelperBase.audioPending = false;
        // With audioPending false, a Paused broadcast stores nothing.
        manager.sendBroadcastSync(new AudioBroadcast("Paused", first));
        assertNull(InterstitialHelperBase.pendingAudio);
        InterstitialHelperBase.audioPending = true;
        // Only Paused counts; a Playing broadcast leaves nothing stored.
        manager.sendBroadcastSync(new AudioBroadcast("Playing", first));
        assertNull(InterstitialHelperBase.pendingAudio);
        manager.sendBroadcastSync(new AudioBroadcast("Paused", first));
        // A second Paused broadcast must not replace the first item.
        manager.sendBroadcastSync(new AudioBroadcast("Paused", later));
        assertSame(first, InterstitialHelperBase.pendingAudio);

        // Unregistering clears the field; the Paused broadcast sent afterwards no longer reaches
        // the receiver, so pendingAudio keeps the first item.
        InterstitialHelperBase.unregisterAudioReceiver();
        assertNull(InterstitialHelperBase.audioReceiver);
        InterstitialHelperBase.audioPending = true;
        manager.sendBroadcastSync(new AudioBroadcast("Paused", later));
        assertSame(first, InterstitialHelperBase.pendingAudio);
    }

    private void assertLog(String... expected) {
        // List equality checks order as well as content, so "show" then "action" differs from the
        // reverse.
        assertEquals(Arrays.asList(expected), log);
        log.clear();
    }
}
