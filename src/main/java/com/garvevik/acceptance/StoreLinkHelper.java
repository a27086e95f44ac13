/*
 * Gives one fixed answer: isRestricted always returns false here.
 */
package com.garvevik.acceptance;

public final class StoreLinkHelper {
    /** Whether the store this build is for forbids setting wallpapers; none does here. */
    public static boolean isRestricted() {
        return false;
    }
}
