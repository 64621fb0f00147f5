/*
 * Holds the enum naming the four playback states an audio player can be in.
 */
package com.mivorio.dev623845.app735618;

public final class AudioConstants {

    public enum PlaybackState {
        Playing, Preparing, Stopped, Paused
    }
}
