package com.minevel.Stiri360;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
