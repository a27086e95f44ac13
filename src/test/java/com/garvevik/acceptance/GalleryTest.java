/*
 * Robolectric tests of the gallery, from launch to the detail screen and back. Native graphics
 * mode decodes the assets into real bitmaps. launchGallery starts whatever activity the manifest
 * names as launcher. awaitDrawable polls, because BitmapCache decodes on its own thread and
 * delivers through the main looper, which Robolectric runs only when told to idle. The static
 * helpers are reused by PhotoMenuTest and StartApp.
 */
package com.garvevik.acceptance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** Starts the manifest's launcher activity and waits until every thumbnail is drawn. */
    static Gallery37487 launchGallery() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible. The cast throws
        // ClassCastException if the manifest's launcher is another class.
        Gallery37487 gallery = (Gallery37487) Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // Only the cells that are laid out are awaited, and the first test checks that all three
        // photos have one.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            awaitDrawable((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail));
        }
        return gallery;
    }

    static void awaitDrawable(ImageView view) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about 2 s: sleeping lets the loader thread decode, and idling
        // runs the posted delivery. When the rounds run out it returns quietly, and the caller's
        // assertions report the failure.
        for (int tries = 0; tries < 200 && view.getDrawable() == null; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The context menu that a long press on the thumbnail at position builds. */
    static ContextMenuBuilder longPress(Gallery37487 gallery, int position) {
        // View.createContextMenu asks the view's context-menu listener to fill the menu, the same
        // call a long press leads to, with no touch event needed.
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).createContextMenu(menu);
        return menu;
    }

    static byte[] assetBytes(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // Raw asset bytes, compared with exported and shared files to show they are unchanged
            // copies.
            return in.readAllBytes();
        }
    }

    @Test
    public void launcherOpensTheGridWithEveryThumbnailDrawn() throws Exception {
        Gallery37487 gallery = launchGallery();
        assertEquals("Gallery", gallery.getActionBar().getTitle());
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // Three cells, one for each photo, all laid out on one screen.
        assertEquals(3, recycler.getChildCount());
        // Robolectric's 320x470 screen: min(106, 156) = 106 px, 320 / 106 rounded up to 4 columns.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // 4 dp at density 1 between neighbouring cells.
        assertEquals(4, recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());
        // A drawable together with a null tag shows that each load was delivered and none is still
        // pending.
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertNotNull(thumbnail.getDrawable());
            assertNull(thumbnail.getTag());
        }
    }

    @Test
    public void tapOpensThatPhotoAndUpReturnsToTheGallery() throws Exception {
        Gallery37487 gallery = launchGallery();
        // The grid screen shows no Up arrow, unlike the detail screen checked below.
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // sees the next one.
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery37487_Content.class.getName(), opened.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from a real index 0.
        assertEquals(1, opened.getIntExtra("index_position", -1));

        // The intent that the tap built is started by hand, because Robolectric does not start the
        // next activity itself.
        Gallery37487_Content content = Robolectric.buildActivity(Gallery37487_Content.class, opened).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        awaitDrawable(photo);
        // photo2.jpg is a green square on a light ground; photo1.png a red circle.
        int centre = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(80, 80);
        // Strong green and weak red at the centre show that index 1 reached photo2.jpg and not
        // photo1.png.
        assertTrue(Color.green(centre) > 100 && Color.red(centre) < 100);

        assertTrue((content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // true shows that the activity handled Home itself.
        assertTrue(content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(content).getNextStartedActivity();
        assertEquals(Gallery37487.class.getName(), up.getComponent().getClassName());
        // The flag checked here is the one that AndromoActivity.onOptionsItemSelected adds.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aLoadThatArrivesAfterTheViewWasRebound() throws Exception {
        // Scenario: photo 2 is cached first. A holder then starts loading photo 3 and is rebound
        // to photo 2 before that load lands. The holder must still show photo 2 at the end.
        Context app = RuntimeEnvironment.getApplication();
        BitmapCache cache = BitmapCache.getInstance(app);
        ImageView photo2 = new ImageView(app);
        // The tag matches the path, so the request accepts the drawable, and this warms the cache
        // with photo 2.
        photo2.setTag("Gallery37487/gallery_0/photo2.jpg");
        cache.get("Gallery37487/gallery_0/photo2.jpg", new ThumbnailRequest(photo2, "Gallery37487/gallery_0/photo2.jpg"));
        awaitDrawable(photo2);

        Gallery37487.ThumbnailAdapter adapter = new Gallery37487.ThumbnailAdapter(app, 80, null);
        // The holder is built without a RecyclerView; a plain LinearLayout serves as the parent.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.LinearLayout(app), 0);
        ImageView thumbnail = ((Gallery37487.ThumbnailAdapter.ThumbnailViewHolder) holder).thumbnail;
        // Photo 3 starts loading, then the holder is rebound to the cached photo 2.
        adapter.onBindViewHolder(holder, 2);
        // Position 1 is the cached photo 2, which the final assertSame expects the holder to show.
        adapter.onBindViewHolder(holder, 1);
        // If photo 3 is still loading, this request queues behind the holder's on the single
        // loader thread, and its delivery follows the holder's on the main looper. If photo 3 is
        // already cached, the returned drawable is ignored and awaitDrawable simply runs out its
        // tries.
        ImageView photo3 = new ImageView(app);
        photo3.setTag("Gallery37487/gallery_0/photo3.png");
        cache.get("Gallery37487/gallery_0/photo3.png", new ThumbnailRequest(photo3, "Gallery37487/gallery_0/photo3.png"));
        awaitDrawable(photo3);
        // The same instance shows that the late photo 3 was dropped rather than drawn over photo
        // 2.
        assertSame(photo2.getDrawable(), thumbnail.getDrawable());
    }
}
