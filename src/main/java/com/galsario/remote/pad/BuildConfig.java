package com.galsario.remote.pad;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
}
