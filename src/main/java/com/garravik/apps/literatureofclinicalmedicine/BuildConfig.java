package com.garravik.apps.literatureofclinicalmedicine;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
