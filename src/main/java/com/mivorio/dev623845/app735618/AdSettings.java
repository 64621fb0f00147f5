/*
 * Holds the enum of ad positions, whose only value is CONTENT.
 */
package com.mivorio.dev623845.app735618;

public final class AdSettings {

    public enum AdPosition {
        CONTENT
    }
}
