package com.norlevik.android.autologlite;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
