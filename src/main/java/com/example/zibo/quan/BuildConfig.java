package com.example.zibo.quan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
