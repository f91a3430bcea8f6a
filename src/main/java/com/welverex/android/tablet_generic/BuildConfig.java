package com.welverex.android.tablet_generic;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
