/*
 * Robolectric tests of the long-press menu on gallery thumbnails: its items, setting a wallpaper
 * with and without the storage permission, the rationale dialog, setting the wallpaper directly
 * when no chooser can start, and sharing through FileAssetProvider. Each test launches a fresh
 * gallery with GalleryTest.launchGallery. It then drives the gallery by calling
 * onContextItemSelected and onRequestPermissionsResult directly. Started activities are read off
 * Robolectric's queue with nextChosen, which also asserts that each one was wrapped in a chooser.
 */
package com.garvevik.acceptance;

import static com.garvevik.acceptance.GalleryTest.assetBytes;
import static com.garvevik.acceptance.GalleryTest.launchGallery;
import static com.garvevik.acceptance.GalleryTest.longPress;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMenuTest {

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHOTO1 = "Gallery37487/gallery_0/photo1.png";

    private static File exported(String name) {
        // Where the exported wallpaper is expected. A name that is already taken gets a number, as
        // wallpaper1.png shows.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Acceptance Wallpapers/" + name);
    }

    /** The intent inside the next chooser that the activity started, or null when it started none. */
    private static Intent nextChosen(Gallery37487 gallery) {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // null means nothing was started since the last read, which the tests use to show that an
        // action did not happen.
        if (chooser == null) {
            return null;
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent is the one the chosen app would receive.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void grant() {
        // Granted on the application before launch, so the activity's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
    }

    @Test
    public void longPressOffersWallpaperAndShare() throws Exception {
        ContextMenuBuilder menu = longPress(launchGallery(), 2);
        assertEquals("Photo", menu.getHeaderTitle());
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals("Share", menu.getItem(1).getTitle());
        assertEquals(3, menu.getItem(1).getGroupId());
        // The share item's id is the long-pressed position, 2.
        // anItemWithNoPositionGoesToTheSuperclass shows that an id of NO_POSITION names no photo.
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void wallpaperExportsThePhotoAndOffersItToTheChooser() throws Exception {
        grant();
        Gallery37487 gallery = launchGallery();
        MenuItem wallpaper = longPress(gallery, 0).getItem(0);

        // true means the item was consumed, and the export is already on disk when the call
        // returns, since the next line reads it at once.
        assertTrue(gallery.onContextItemSelected(wallpaper));
        // Byte-equal to the asset: the file is copied without re-encoding and keeps the .png
        // extension.
        assertArrayEquals(assetBytes(PHOTO1), Files.readAllBytes(exported("wallpaper.png").toPath()));
        Intent attach = nextChosen(gallery);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach intent points at a MediaStore row (authority "media"), not at the file; the
        // row's DATA column holds the exported file's path.
        assertEquals("media", attach.getData().getAuthority());
        assertEquals(exported("wallpaper.png").getAbsolutePath(), shadowOf(gallery.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));

        // A second export under the same name becomes wallpaper1.png instead of overwriting the
        // first.
        gallery.onContextItemSelected(wallpaper);
        assertTrue(exported("wallpaper1.png").exists());
        assertNotNull(nextChosen(gallery));
    }

    @Test
    public void withoutPermissionItIsRequestedAndOnlyAGrantReplaysTheAction() throws Exception {
        Gallery37487 gallery = launchGallery();
        gallery.onContextItemSelected(longPress(gallery, 0).getItem(0));
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 ties the later result back to the wallpaper action.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {PERMISSION}, request.requestedPermissions);
        // Clears earlier starts, so nextChosen below sees only what the results start.
        shadowOf(gallery).clearNextStartedActivities();

        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial and an empty result array, which Android delivers when the request is
        // cancelled, must both do nothing.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
        assertNull(nextChosen(gallery));
        assertFalse(exported("wallpaper.png").exists());

        // Only a grant replays the pending wallpaper action, which now reaches the chooser.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, nextChosen(gallery).getAction());
    }

    @Test
    public void theRationaleDialogsPositiveButtonRequestsThePermission() throws Exception {
        Gallery37487 gallery = launchGallery();
        // With the rationale flag on, the activity first shows its explanation and requests
        // nothing yet.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        gallery.onContextItemSelected(longPress(gallery, 0).getItem(0));
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(gallery.getString(R.string.file_save_permission_request), message.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click handling that the dialog posts to the main looper before the
        // request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoChooserTheWallpaperIsSetDirectlyAndItsBroadcastToasts() throws Exception {
        grant();
        // checkActivities makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, so the chooser cannot start; the assertions below show that the
        // wallpaper is then set directly.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery37487 gallery = launchGallery();

        // A change that the app did not start shows no toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        gallery.onContextItemSelected(longPress(gallery, 0).getItem(0));
        // The shadow records the bitmap handed to WallpaperManager as the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // After the app's own set, the same broadcast now shows the success toast.
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anItemWithNoPositionGoesToTheSuperclass() throws Exception {
        Gallery37487 gallery = launchGallery();
        ContextMenu menu = new ContextMenuBuilder(gallery);
        // The item's id is NO_POSITION, so no photo is named; the call returns the superclass's
        // false and requests no permission.
        assertFalse(gallery.onContextItemSelected(menu.add(1, RecyclerView.NO_POSITION, 0, "unbound")));
        assertNull(shadowOf(gallery).getLastRequestedPermission());
    }

    @Test
    public void shareOffersTheProvidersStreamOfThatPhoto() throws Exception {
        Gallery37487 gallery = launchGallery();
        assertTrue(gallery.onContextItemSelected(longPress(gallery, 0).getItem(1)));
        Intent send = nextChosen(gallery);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority followed by the asset path, which FileAssetProvider strips of its leading
        // slash to open.
        assertEquals("content://com.garvevik.acceptance.provider.FileAssetProvider/" + PHOTO1, stream.toString());

        ContentResolver resolver = gallery.getContentResolver();
        // Reading through the resolver goes through FileAssetProvider.openAssetFile and must give
        // the asset's exact bytes.
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(assetBytes(PHOTO1), in.readAllBytes());
        }
        // A path with no asset comes back from the resolver as FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(
                Uri.parse("content://com.garvevik.acceptance.provider.FileAssetProvider/Gallery37487/gallery_0/none.png")));
    }
}
