package com.android.launcher3;

import android.os.Build;
import android.provider.Settings;

import androidx.annotation.VisibleForTesting;
import androidx.preference.Preference;

import projekt.launcher.App;

public final class FeatureFlags {
    // Adaptive icons exist from Android O on.
    public static final boolean adaptiveIconEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    // AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN exists from Android P on.
    public static final boolean ACCESSIBILITY_LOCK_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * The purchase level of this install. No key, setting or date raises it: it stays unpaid.
     * Only a test may change it. 0: unpaid, 1: paid.
     */
    @VisibleForTesting
    static int level = 0;

    // Number of gesture actions handled since start.
    @VisibleForTesting
    static int handledActions = 0;

    private FeatureFlags() {
    }

    public static int currentLevel() {
        return level;
    }

    public static void notifyActionHandled() {
        handledActions++;
    }

    /**
     * The system animator duration scale (developer options), 1 when unset.
     */
    public static float getScale() {
        return Settings.Global.getFloat(App.getInstance().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
    }

    public static void applyPreference(PreferenceHelper helper, Preference preference, boolean allowed) {
        // Keys missing from the screen give a null preference.
        if (preference != null) {
            helper.setAllowed(preference, allowed);
        }
    }
}
