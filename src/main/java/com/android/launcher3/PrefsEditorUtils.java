/*
 * Removes one key from a preferences file and writes the change synchronously with commit,
 * blocking until it is stored.
 */
package com.android.launcher3;

import android.content.SharedPreferences;

public final class PrefsEditorUtils {

    private PrefsEditorUtils() {
    }

    /**
     * Removes key and commits.
     */
    public static void removePref(SharedPreferences prefs, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
