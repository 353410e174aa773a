package cn.sysavex.wallet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
