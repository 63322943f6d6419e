/*
 * Static pass-throughs to ContextCompat, which picks the right call for the running platform
 * version.
 */
package com.android.launcher3;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ContextHelper {

    private ContextHelper() {
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return ContextCompat.getSystemService(context, serviceClass);
    }

    public static int getColor(Context context, int res) {
        return ContextCompat.getColor(context, res);
    }
}
