package com.android.launcher3;

import android.content.Context;

import projekt.launcher.App;

/**
 * Gives code without a context of its own the application context.
 */
public final class AppContextHolder {

    public static Context getContext() {
        return App.instance;
    }
}
