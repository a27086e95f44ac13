// Stand-in for the ad network, which is not part of this project: it serves no ad.
package com.garvevik.acceptance;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerLoader {
    /** Would fill adLayout with a banner; the stand-in leaves it empty. */
    public static void load(Activity activity, LinearLayout adLayout) {
    }
}
