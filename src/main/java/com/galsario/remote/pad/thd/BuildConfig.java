package com.galsario.remote.pad.thd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
