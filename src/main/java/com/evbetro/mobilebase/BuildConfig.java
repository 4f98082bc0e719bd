package com.evbetro.mobilebase;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
