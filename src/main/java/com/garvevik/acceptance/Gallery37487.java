/*
 * Shows a grid of photo thumbnails taken from bundled assets. A tap opens a detail screen, and a
 * long press offers a context menu to set the photo as wallpaper or to share it. Setting a
 * wallpaper first checks write-storage permission. It then copies the asset into a public Pictures
 * subfolder, registers the copy with the media store and offers a "set as" chooser. When the
 * platform or chooser route is not available, it streams the asset straight into WallpaperManager.
 * Menu item ids carry the adapter position, and pendingItemId holds that position across the
 * asynchronous permission request.
 */
package com.garvevik.acceptance;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own ItemClickListener, so thumbnail taps reach onItemClick below.
 */
public class Gallery37487 extends AndromoActivity implements ItemClickListener {

    /**
     * Computed once, when the class loads. It is static so the static nested view holder can read
     * it when building context menus, and it gates both wallpaper paths.
     */
    private static boolean canSetWallpaper = !StoreLinkHelper.isRestricted();
    private static boolean canShare = true;

    /**
     * One helper shared by every instance; only isParentReachable uses it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It only shows a toast when wallpaperPending was set by
     * one of the direct WallpaperManager calls, so wallpaper changes made through the chooser or
     * by other apps stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after one toast so a later, unrelated wallpaper change does not show the
                // message again.
                wallpaperPending = false;
            }
        }
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;
    /**
     * -1 marks "not yet resolved"; onCreate fills it in only while it still holds this value.
     */
    int startIndex = -1;
    private int lastIndex = -1;
    /**
     * Set just before a direct setStream call and cleared on failure or when the change broadcast
     * arrives.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance must be used for registerReceiver in onCreate and unregisterReceiver in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both values are computed in onCreate from the display size before the adapter is built.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutMode = RecyclerView.VERTICAL;

    /**
     * Looks up an image row whose DATA column equals the file's absolute path and builds a content
     * URI from its _ID. If there is no row and the file exists, it inserts a row holding only DATA
     * and returns the insert result. If the file is missing, it returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] {path},
                null);

        if (cursor != null && cursor.moveToFirst()) {
            // The projection asked for ImageColumns._ID, which is the same column name as
            // MediaColumns._ID, so the index lookup succeeds.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on this early-return path as well as below.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }

        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /**
     * Adds a counter before the extension until the name is free. Example: with wallpaper.jpg and
     * wallpaper1.jpg present, base "wallpaper" and ".jpg" give wallpaper2.jpg.
     */
    private static String uniqueFilePath(String dest_dir, String base_name, String extension) {
        String name = base_name + extension;
        File file = new File(dest_dir, name);

        int n = 0;
        while (file.exists()) {
            ++n;
            name = base_name + n + extension;
            file = new File(dest_dir, name);
        }

        return "file://" + dest_dir + File.separator + name;
    }

    /**
     * Copies the asset in 8 KB chunks. Any IOException is printed and rethrown so the caller can
     * report failure. Both streams are closed in finally, input before output.
     */
    private static void copyAssetToFile(AssetFileDescriptor file_fd, File dest) throws IOException {
        BufferedInputStream instream = null;
        BufferedOutputStream o_stream = null;

        try {
            byte[] buff = new byte[8192];
            instream = new BufferedInputStream(file_fd.createInputStream());
            o_stream = new BufferedOutputStream(new FileOutputStream(dest));
            int len;

            // read returns -1 only at end of stream; len can be smaller than the buffer on the
            // last chunk, hence write(buff, 0, len).
            while ((len = instream.read(buff)) != -1) {
                o_stream.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (instream != null) {
                    instream.close();
                }
                if (o_stream != null) {
                    o_stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri exportPhotoToPictures(int index, boolean is_wallpaper) {
        Uri result = null;
        String assetPath = getPhotoPath(index);

        if (assetPath != "") {
            final Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension keeps its dot, e.g. "beach.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));

                // Wallpaper exports are renamed to "wallpaper" plus the original extension, so
                // repeated exports become wallpaper.png, wallpaper1.png and so on. Other exports
                // keep the asset's file name.
                if (is_wallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File picturesDir;
                // getExternalStoragePublicDirectory only exists from API 8 (Froyo), so older
                // builds assemble the Pictures path by hand.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Acceptance Wallpapers");
                } else {
                    picturesDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Acceptance Wallpapers");
                }
                // The result of mkdirs is not checked; if the folder cannot be created, opening
                // the output file throws and the method returns null.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String picturesDirPath = picturesDir.getAbsolutePath();
                if (picturesDirPath != null) {
                    picturesDirPath = uniqueFilePath(picturesDirPath, filename, extension);
                }

                File exportedFile = null;
                if (picturesDirPath != null) {
                    result = Uri.parse(picturesDirPath);
                    if (result != null) {
                        exportedFile = new File(result.getPath());
                    }
                }

                if (exportedFile != null) {
                    try {
                        // AssetManager.openFd throws for assets stored compressed; that
                        // IOException lands in the catch below and makes the export return null.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), exportedFile);
                        // Notify Media Providers that a new picture is available.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Discards the URI so callers never act on a partial or missing copy.
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the asset path for a full-size photo from R.array.Gallery37487_photo_files. The
     * adapter reads thumbnails from a different array, so the two arrays must list photos in the
     * same order. An empty entry yields "", and index must be within the array's bounds.
     */
    private String getPhotoPath(int index) {
        String directory = "Gallery37487/gallery_0/";
        String[] names = getResources().getStringArray(R.array.Gallery37487_photo_files);
        if (!"".equals(names[index])) {
            return (directory + names[index]);
        } else {
            return "";
        }
    }

    /**
     * Prefers the export-and-chooser route when the platform is Gingerbread or newer or
     * WallpaperSupport reports support. Otherwise it writes the asset stream directly as the
     * wallpaper.
     */
    private void setAsWallpaper(int itemId) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSupported()) {
                setPictureAs(itemId);
            } else {
                String assetPath = getPhotoPath(itemId);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // finds it true and shows the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        try {
                            android.app.WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                        Analytics.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo, converts the file to a media-store content URI and offers it through an
     * ACTION_ATTACH_DATA chooser. canSetWallpaper is passed as is_wallpaper; it is already true
     * past the first check, so the copy is named "wallpaper…".
     */
    private void setPictureAs(int itemId) {
        if (canSetWallpaper) {
            String assetPath = getPhotoPath(itemId);
            if (assetPath != "") {
                final Uri uri = exportPhotoToPictures(itemId, canSetWallpaper);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                // Receiving apps get a media-store content URI instead of the file URI; if none
                // can be found or created, nothing further happens and no toast is shown.
                Uri mediaUri = findOrInsertMediaUri(this, new File(uri.getPath()));

                if (mediaUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    // Sends the MIME type as an extra too, alongside the one set on the intent
                    // itself.
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent, not to the inner ACTION_ATTACH_DATA
                    // intent.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", assetPath);
                    Analytics.trackAction("Photo", "Set picture as");
                    try {
                        // If no activity can handle the chooser, the code tries WallpaperSupport's
                        // fallback first and then the direct WallpaperManager path.
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.isFallbackAvailable()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    // Same ordering reason as in setAsWallpaper: the flag must be
                                    // set before the broadcast can arrive.
                                    wallpaperPending = true;
                                    InputStream inputStream = getResources().getAssets().open(assetPath);
                                    try {
                                        android.app.WallpaperManager.getInstance(this).setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                                    Analytics.trackAction("Photo", "Set as wallpaper");
                                }

                            } catch (IOException f) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException g) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the detail activity class by name; if it cannot be found, the tap does nothing. The
     * tapped position goes in the "index_position" extra, and CLEAR_TOP reuses an existing detail
     * screen on the back stack.
     */
    @Override
    public final void onItemClick(int position) {
        Intent intent = null;
        try {
            Class detailActivityClass = Class.forName("com.garvevik.acceptance.Gallery37487_Content");
            intent = new Intent(Gallery37487.this, detailActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ex) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery37487_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The menu item id is the adapter position recorded in onCreateContextMenu. Group 1 sets a
     * wallpaper, group 3 shares, and group 2 does nothing. Unknown groups and items whose position
     * was NO_POSITION go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        boolean result = true;
        switch (item.getGroupId()) {
            case 1: {
                if (canSetWallpaper) {
                    // This code must match case 2 in onRequestPermissionsResult; the direct
                    // request further down passes the literal 2 for the same reason.
                    permissionRequestCode = 2;
                    // Kept in a field because the permission result arrives later in a separate
                    // callback, which needs to know which photo was pressed.
                    pendingItemId = itemId;
                    int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // The rationale dialog's OK button repeats the request; Cancel leaves the
                        // photo unchanged and does not retry.
                        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String permissionRationale = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener permissionClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int button) {
                                    switch (button) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            android.support.v4.app.ActivityCompat.requestPermissions(Gallery37487.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                    .setMessage(permissionRationale)
                                    .setPositiveButton(android.R.string.ok, permissionClickListener)
                                    .setNegativeButton(android.R.string.cancel, permissionClickListener)
                                    .create()
                                    .show();
                        } else {
                            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is applied immediately.
                        setAsWallpaper(pendingItemId);
                    }
                }
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                if (canShare) {
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    // The type is fixed to image/jpeg whatever the asset's extension.
                    intent.setType("image/jpeg");
                    final String assetPath = getPhotoPath(itemId);
                    final Intent chooser;
                    if (assetPath != "") {
                        // The asset path is appended to the provider URI, e.g.
                        // ".../FileAssetProvider/Gallery37487/gallery_0/x.jpg", so the receiving
                        // app reads the asset through that provider.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garvevik.acceptance.provider.FileAssetProvider/" + assetPath));
                        chooser = Intent.createChooser(intent, getString(R.string.share_using));
                    } else {
                        chooser = null;
                    }
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                }
                break;
            }
            default: {
                result = super.onContextItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (startIndex == -1) {
            startIndex = IndexResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery37487_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Example in portrait 1080x1920: min(360, 640) = 360, 1080/360 = 3 columns, no
            // round-up, size 1080/3 = 360. In landscape 1920x1080: min(640, 360) = 360, 1920/360 =
            // 5, and since 5 < 5.33 it rounds up to 6, giving size 320.
            thumbnailSize = Math.min((display.getWidth() / 3), display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up whenever the integer division dropped a remainder.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            // Recomputed so the columns fill the display width; integer division can still leave a
            // few pixels unused.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutMode is RecyclerView.VERTICAL, so the grid branch is used.
            // HORIZONTAL and unknown values both fall back to a single-column list.
            switch (layoutMode) {
                case RecyclerView.HORIZONTAL:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case RecyclerView.VERTICAL:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as the click listener, so taps call onItemClick with the
            // adapter position.
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);
            if (layoutMode == RecyclerView.VERTICAL) {
                // Spacing is added only in grid mode, matching the GridLayoutManager choice above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);

        }
        // The banner is loaded here and loaded again when onDelayedAdLoad fires.
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; leaving it out would leak the receiver when the
        // activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Package-private so the anonymous dialog listener in onContextItemSelected can read it.
     */
    int permissionRequestCode;
    private int pendingItemId;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults can be empty when the permission request is interrupted, hence the
                // length check before reading index 0.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Static nested class, so it reads the outer static canSetWallpaper and canShare flags
     * directly and gets the click listener through its constructor.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            /**
             * Sizes the thumbnail as a square of thumbnailSize. The context-menu listener is
             * attached only when at least one menu action is enabled, so otherwise a long press
             * opens no menu.
             */
            public ThumbnailViewHolder(View parent, int thumbnailSize, ItemClickListener itemClickListener) {
                super(parent);
                this.clickListener = itemClickListener;
                parent.setOnClickListener(this);
                if (canSetWallpaper || canShare) {
                    parent.setOnCreateContextMenuListener(this);
                }

                thumbnail = parent.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can return NO_POSITION while the adapter is updating;
                    // that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the item id, and group ids 1 and 3 are the ones
                // onContextItemSelected switches on.
                final int itemId = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, itemId, 0, R.string.photo_context_menu_share);
                }
            }

        }

        private final LayoutInflater inflater;
        private BitmapCache thumbnailCache = null;
        /**
         * A separate thumbnail array; its order must match R.array.Gallery37487_photo_files, which
         * getPhotoPath uses for full-size photos.
         */
        int photoFilesArrayId = R.array.Gallery37487_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public ThumbnailAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.thumbnailCache = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder photoHolder = (ThumbnailViewHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                // Uses the same asset folder as getPhotoPath, so thumbnails and full-size photos
                // must live together in that folder.
                String path = "Gallery37487/gallery_0/" + photoFiles[position];
                ThumbnailRequest req = new ThumbnailRequest(photoHolder.thumbnail, path);
                // The tag holds the requested path while the image is pending. It is cleared when
                // the cache returns a drawable immediately; a null result leaves the image to the
                // request object.
                photoHolder.thumbnail.setTag(path);
                BitmapDrawable bmpDrawable = this.thumbnailCache.get(path, req);

                if (bmpDrawable != null) {
                    photoHolder.thumbnail.setImageDrawable(bmpDrawable);
                    photoHolder.thumbnail.setTag(null);}
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbnailSize, this.clickListener);
        }
    }

}
