/*
 * Runs as a JUnit test but serves as a launcher. It reuses GalleryTest.launchGallery, so it sees
 * the same activity and waits for the thumbnails the same way. Only thumbnails that have a
 * drawable are counted, so a load that timed out shows up as a smaller count, not a failure. The
 * screenshot is drawn from the window's decor view, which native graphics mode renders.
 */
package com.garvevik.acceptance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, as README says: `mvn -q test -Dtest=StartApp`. It launches the
 * manifest's launcher activity, lets the thumbnails load, saves a screenshot under target/ and
 * prints the title, the number of thumbnails shown and the screenshot's path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = GalleryTest.launchGallery();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Counts cells whose thumbnail has a drawable, not all cells, so the printed number
        // reflects what actually loaded.
        int shown = 0;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                shown++;
            }
        }
        View window = activity.getWindow().getDecorView();
        // The decor view has its size from setup's layout pass; a zero width or height would make
        // createBitmap throw.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, which under Maven is the project root, so
        // the file lands in target/.
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only prints; with no assertion, the test passes whenever launching and drawing do not
        // throw.
        System.out.println(activity.getActionBar().getTitle() + ": " + shown + " thumbnails shown, screenshot " + file);
    }
}
