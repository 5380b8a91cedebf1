package sk.quarerex.squareslivewallpaper;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and fails on SDK 35;
 * this empty one takes its place (registered in robolectric.properties).
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
}
