package ru.dravetra.nagrudnomer;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "ru.dravetra.nagrudnomer";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.64";
    public static final int VERSION_CODE = 64;
}
