/*
 * Shows the root settings list from XML and sends taps on the gestures and drawer entries to their
 * screens through the navigation controller.
 */
package projekt.launcher.fragments

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import projekt.launcher.R

/**
 * The first settings screen: one entry per settings page.
 */
class SettingsRootFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_root, rootKey)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Returning true marks the two known keys as handled; any other key gets the default
        // handling.
        when (preference.key) {
            "settings_gestures" ->
                findNavController().navigate(R.id.action_settingsRootFragment_to_gesturesFragment)
            "settings_drawer" ->
                findNavController().navigate(R.id.action_settingsRootFragment_to_interfaceDrawerFragment)
            else -> return super.onPreferenceTreeClick(preference)
        }
        return true
    }
}
