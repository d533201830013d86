package co.telronor.gamecast;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
