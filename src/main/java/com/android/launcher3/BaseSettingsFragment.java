package com.android.launcher3;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the settings screens whose preferences pass through FeatureFlags.applyPreference.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {
    private final PreferenceHelper preferenceHelper = new PreferenceHelper();

    public final PreferenceHelper getPreferenceHelper() {
        return this.preferenceHelper;
    }
}
