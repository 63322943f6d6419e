/*
 * Maps the stored theme preference to a Theme constant and resolves the theme's accent colour as
 * the default scroll indicator colour.
 */
package com.android.launcher3;

import android.content.Context;

public final class ThemeHelper {

    public enum Theme {
        DEFAULT,
        DARK,
        BLACK,
        TRANSPARENT
    }

    private ThemeHelper() {
    }

    public static Theme getTheme(Context context) {
        String theme = Utilities.getPrefs(context).getString("pref_theme", "default");
        // Matching is exact and case-sensitive: a missing key reads as "default", and any other
        // text, such as "Dark", also gives DEFAULT.
        switch (theme) {
            case "dark":
                return Theme.DARK;
            case "black":
                return Theme.BLACK;
            case "transparent":
                return Theme.TRANSPARENT;
            default:
                return Theme.DEFAULT;
        }
    }

    public static int getDefaultScrollIndicator(Context context) {
        // The accent colour of the context's theme.
        return AttrUtils.resolveAttrColor(new AppTheme(context), android.R.attr.colorAccent);
    }
}
