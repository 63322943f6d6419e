package com.android.launcher3;

import androidx.preference.Preference;

public final class PreferenceHelper {

    /**
     * A preference that is not allowed is disabled; an allowed one is left as it is, so a
     * preference that its screen disabled stays disabled.
     */
    public final void setAllowed(Preference preference, boolean allowed) {
        if (!allowed) {
            preference.setEnabled(false);
        }
    }
}
