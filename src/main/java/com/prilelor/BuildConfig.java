package com.prilelor;

/**
 * Build constants of the app. Android's build would generate this class; this build does not, so it
 * is written here with the values of a debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.prilelor";
    public static final String BUILD_TYPE = "debug";
}
