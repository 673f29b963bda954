package com.pelleRex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
