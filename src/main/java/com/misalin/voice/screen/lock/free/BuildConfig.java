package com.misalin.voice.screen.lock.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
