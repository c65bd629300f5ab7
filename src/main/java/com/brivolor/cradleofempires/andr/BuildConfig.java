package com.brivolor.cradleofempires.andr;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.brivolor.cradleofempires.andr";
    public static final String BUILD_TYPE = "distribution";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "google";
    public static final int VERSION_CODE = 1016177;
    public static final String VERSION_NAME = "8.4.5";
}
