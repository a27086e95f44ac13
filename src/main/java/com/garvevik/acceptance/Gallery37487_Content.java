/*
 * Detail screen for one gallery photo. onCreate builds the asset path from the photo-name array
 * and the intent's index. It then shows the photo at once from BitmapCache, or later through a
 * ThumbnailRequest. The ImageView's tag holds the path while a load is pending and is cleared once
 * the drawable is set, and ThumbnailRequest checks that tag.
 */
package com.garvevik.acceptance;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one photo of the gallery, the one at the intent's "index_position". */
public class Gallery37487_Content extends AndromoActivity {

    /**
     * Static and shared by every instance; NavigationHelper has no fields, so sharing it carries
     * no state.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery37487_activity_title);

        // The same asset folder and list as Gallery37487.getPhotoPath.
        String[] names = getResources().getStringArray(R.array.Gallery37487_photo_files);
        // With no extra the index is 0 and names[0] is shown. An index outside the array throws
        // ArrayIndexOutOfBoundsException here.
        String path = "Gallery37487/gallery_0/" + names[IndexResolver.resolve(this)];
        ImageView photo = findViewById(R.id.photo);
        // The tag is set before get, so a load delivered later on the main thread finds the path
        // it has to match.
        photo.setTag(path);
        BitmapDrawable drawable = BitmapCache.getInstance(this).get(path, new ThumbnailRequest(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a cache hit no request runs, so the tag is cleared here to mark the view as no
            // longer waiting.
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery37487_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The first entry is where Up leads; if it is this class itself, Up is hidden.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.canNavigateToParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
