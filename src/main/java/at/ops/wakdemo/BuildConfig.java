package at.ops.wakdemo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
