package sk.quarerex.squareslivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
