package com.pelrabex.Ralvilix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
