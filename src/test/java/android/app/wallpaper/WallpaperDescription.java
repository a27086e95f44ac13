// Stand-in for an Android 16 class: Robolectric 4.18.1's WallpaperManager shadow names it in its
// methods, and the SDK 35 host lacks it, so without it WallpaperManager cannot load. Nothing uses it.
package android.app.wallpaper;

/**
 * Has no members; only a class with this name has to exist.
 */
public final class WallpaperDescription {
}
