package com.valvolio.webdroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
