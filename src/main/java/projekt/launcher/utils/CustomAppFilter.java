package projekt.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import projekt.launcher.App;

public final class CustomAppFilter {
    private CustomAppFilter() {
    }

    public static void setAppHidden(Context context, String component, boolean hidden) {
        SharedPreferences prefs = App.instance.prefs;
        // The stored set must not be changed in place, so a copy is edited and written back.
        Set<String> hiddenApps = new HashSet<>(prefs.getStringSet("all_apps_hide", new HashSet<>()));
        if (hidden) {
            hiddenApps.add(component);
        } else {
            hiddenApps.remove(component);
        }
        prefs.edit().putStringSet("all_apps_hide", hiddenApps).commit();
    }
}
