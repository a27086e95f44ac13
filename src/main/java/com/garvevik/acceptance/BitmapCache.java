/*
 * Keeps one cache of drawables decoded from assets, keyed by asset path. getInstance hands out a
 * single instance bound to the application context. get returns a hit at once; on a miss it queues
 * a decode on a background thread, stores the result and posts it to the ThumbnailRequest on the
 * main looper. The map is concurrent because the loader thread writes to it while the main thread
 * reads it.
 */
package com.garvevik.acceptance;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's one cache of asset drawables. What it lacks is loaded off the main thread. */
public class BitmapCache {
    private static BitmapCache instance;

    private final Context context;
    private final Map<String, BitmapDrawable> drawables = new ConcurrentHashMap<>();
    /**
     * A single worker thread runs loads one at a time, in the order of the get calls.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BitmapCache(Context context) {
        this.context = context;
    }

    public static synchronized BitmapCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The comparison is with the application context, so calls from any activity of the same
        // app reuse the instance, while a different application context replaces it, together with
        // its cache.
        if (instance == null || instance.context != app) {
            instance = new BitmapCache(app);
        }
        return instance;
    }

    /**
     * The cached drawable of the asset at path, or null after starting to load it; the loaded
     * drawable is cached and handed to the request on the main thread.
     */
    public BitmapDrawable get(final String path, final ThumbnailRequest request) {
        BitmapDrawable cached = drawables.get(path);
        if (cached != null) {
            return cached;
        }
        // Two gets for the same path before the first load ends each queue a decode; the second
        // put replaces the first drawable in the map.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = context.getAssets().open(path)) {
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                    drawables.put(path, drawable);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, because views may only be changed there.
                            request.onLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    // A missing or unreadable asset is not cached and its request is never called,
                    // so its view stays without a drawable.
                    Log.w("BitmapCache", "Cannot load " + path, e);
                }
            }
        });
        // null tells the caller to wait for the request. On a hit the request is never called.
        return null;
    }
}
