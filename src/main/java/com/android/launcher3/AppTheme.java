package com.android.launcher3;

import android.content.Context;

/**
 * The launcher's themed context, for resolving theme attributes.
 */
public final class AppTheme {
    public final Context context;

    public AppTheme(Context themedContext) {
        this.context = themedContext;
    }
}
