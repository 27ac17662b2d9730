package com.minevel.MinevelGeneric;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
