package com.calvovex.pan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
