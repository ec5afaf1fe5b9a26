package com.zennovan.radarmaps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
