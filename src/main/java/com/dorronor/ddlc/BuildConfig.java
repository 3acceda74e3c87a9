package com.dorronor.ddlc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
