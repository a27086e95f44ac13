// Stand-in for the analytics service, which is not part of this project: each event goes to the log.
package com.garvevik.acceptance;

import android.util.Log;

public final class Analytics {
    private static final String TAG = "Analytics";

    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public static void trackAction(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }
}
