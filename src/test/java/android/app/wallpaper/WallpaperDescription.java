// Stand-in for a class of a later Android release than the tests run on: Robolectric's
// WallpaperManager shadow names it, so getting the wallpaper service fails without it.
package android.app.wallpaper;

/** Never created; it only lets the shadow's signatures load. */
public final class WallpaperDescription {
}
