package com.android.launcher3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.preference.Preference;

import projekt.launcher.App;

public final class Utilities {
    public static final boolean ATLEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    private Utilities() {
    }

    /**
     * The app's default preferences file, the one LauncherPrefs and the settings screens use.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("projekt.launcher_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The installed version code of this app.
     */
    public static long getVersionCode() {
        App app = App.getInstance();
        try {
            return PackageInfoCompat.getLongVersionCode(
                    app.getPackageManager().getPackageInfo(app.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A preference that is not allowed is disabled; an allowed one is left as it is. Stored keys
     * that are not on the activity's screen give a null preference, which is skipped.
     */
    public static void refreshPreference(Activity activity, Preference preference, boolean allowed) {
        FeatureFlags.applyPreference(new PreferenceHelper(), preference, allowed);
    }
}
