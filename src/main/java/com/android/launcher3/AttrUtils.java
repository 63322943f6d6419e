/*
 * Reads a single color attribute from an AppTheme's context.
 */
package com.android.launcher3;

import android.content.res.TypedArray;

public final class AttrUtils {

    private AttrUtils() {
    }

    public static int resolveAttrColor(AppTheme appTheme, int attr) {
        TypedArray array = appTheme.context.obtainStyledAttributes(new int[]{attr});
        // An attribute missing from the theme yields 0.
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }
}
