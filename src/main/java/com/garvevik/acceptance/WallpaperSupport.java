/*
 * Two checks that always return false, plus one call that opens the system's wallpaper picker.
 */
package com.garvevik.acceptance;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperSupport {
    /** Whether a device below API 9 offers the "set as" chooser; this build knows none. */
    public static boolean isSupported() {
        return false;
    }

    /** Whether showFallback is used when no app takes the chooser; the app sets the wallpaper itself. */
    public static boolean isFallbackAvailable() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void showFallback(Activity activity) {
        // startActivity throws ActivityNotFoundException if no app handles ACTION_SET_WALLPAPER.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
