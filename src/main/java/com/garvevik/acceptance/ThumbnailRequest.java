/*
 * Pairs an ImageView with the asset path it was bound to, so that a late BitmapCache delivery can
 * tell whether the view still wants it.
 */
package com.garvevik.acceptance;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** An ImageView waiting for the drawable of one asset path, named by the view's tag. */
public class ThumbnailRequest {
    private final ImageView view;
    private final String path;

    public ThumbnailRequest(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    /** Sets the drawable only while the view still waits for this path, then clears the tag. */
    public void onLoaded(BitmapDrawable drawable) {
        // If the view has since been rebound to another path, or its tag was cleared by a cache
        // hit, the drawable is dropped. equals on path also copes with a null tag.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
