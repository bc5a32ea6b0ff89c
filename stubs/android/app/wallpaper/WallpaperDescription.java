// Empty stand-in for a host class of a later SDK than 35: Robolectric 4.18.1's WallpaperManager
// shadow names it, so without it the first use of WallpaperManager fails. Nothing here calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
