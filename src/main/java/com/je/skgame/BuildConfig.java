package com.je.skgame;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.je.skgame.vivo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "BuildChannelVivoUnion";
    public static final int VERSION_CODE = 176030002;
    public static final String VERSION_NAME = "";
}
