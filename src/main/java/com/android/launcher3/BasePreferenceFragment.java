package com.android.launcher3;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the settings screens that inflate their own preference XML. The default preference
 * manager already stores into "projekt.launcher_preferences", the file LauncherPrefs reads.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
}
