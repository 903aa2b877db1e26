package com.obvetia.slidingexplorer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
