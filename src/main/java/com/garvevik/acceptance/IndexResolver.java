/*
 * Reads one int extra from the activity's current intent, with no range check.
 */
package com.garvevik.acceptance;

import android.app.Activity;

public final class IndexResolver {
    /** The photo index that started the activity, 0 when its intent gives none. */
    public static int resolve(Activity activity) {
        return activity.getIntent().getIntExtra("index_position", 0);
    }
}
