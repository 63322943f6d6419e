package com.android.launcher3;

public final class PreferenceDefaults {
    /**
     * The purchase level a gated preference needs, as text: 1, paid (see FeatureFlags.currentLevel).
     */
    public static final String requiredLevel = "1";

    private PreferenceDefaults() {
    }
}
