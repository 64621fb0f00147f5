package com.mivorio.dev623845.app735618;

/**
 * When an interstitial's pending action runs: before the show, after it, when the ad is closed
 * (or fails), or only when it fails.
 */
public final class AdState {
    /**
     * Callers compare these as plain ints, so each value must stay distinct.
     */
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_CLOSE = 2;
    public static final int ON_FAILURE = 3;
}
