/*
 * Builds the app drawer settings screen from an XML preference resource. It shows or hides
 * dependent rows by adding them to or removing them from the "drawer" category. Turning on the
 * blur switch first runs a Dexter check for storage read permission, and the nested listeners
 * apply the result, show a rationale dialog, or open the app's system settings page. The lazy
 * preference fields must not be read before onCreatePreferences has inflated the XML. The nested
 * listener classes reach these fields through the fragment reference they are given.
 */
package projekt.launcher.fragments.layout.pages

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import com.android.launcher3.BaseSettingsFragment
import com.android.launcher3.BlurSupport
import com.android.launcher3.FeatureFlags
import com.android.launcher3.PermissionDialogBuilder
import com.android.launcher3.PreferenceDefaults
import com.android.launcher3.PreferenceHelper
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import projekt.launcher.App
import projekt.launcher.R
import projekt.launcher.preferences.SeekBarPreference

class InterfaceDrawerFragment : BaseSettingsFragment() {

    /**
     * Refreshed on every resume, so it picks up a grant made on the system settings page opened by
     * OpenSettingsClickListener.
     */
    private var storagePermissionGranted = false

    /**
     * Looked up lazily so that the lookup happens after addPreferencesFromResource. The !! throws
     * if the key is missing from the XML. StoragePermissionListener also reads these three fields.
     */
    private val drawerCategory by lazy { findPreference<PreferenceCategory>("drawer")!! }
    private val blurSwitch by lazy { findPreference<SwitchPreference>("pages_enable_drawer_blur")!! }
    private val blurStrength by lazy { findPreference<SeekBarPreference>("pages_drawer_blur_strength")!! }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.interface_drawer_prefs)

        // Show drawer suggested apps
        // Keep track of default preference dependent on enabled state
        val predictionDivider = findPreference<ListPreference>("app_search_prediction_divider")!!
        val showPredictions = findPreference<SwitchPreference>("pref_show_predictions")!!
        showPredictions.apply {
            // Returning true lets the new checked state persist. The divider row is attached only
            // while predictions are shown.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, enabled ->
                if (enabled as Boolean) {
                    drawerCategory.addPreference(predictionDivider)
                } else {
                    drawerCategory.removePreference(predictionDivider)
                }

                return@OnPreferenceChangeListener true
            }
            callChangeListener(isChecked) // Re-apply the current checked state
        }

        // Drawer background blur
        blurStrength.value = App.instance.prefs.getInt(
            "pages_drawer_blur_strength",
            50
        )

        // Enable blur switch
        blurSwitch.apply {
            isEnabled = BlurSupport.isBlurSupported()
            // The new value is passed to StoragePermissionListener. The switch and the strength
            // row are updated only if the permission is granted.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, enabled ->
                Dexter.withContext(requireContext())
                    .withPermission(READ_EXTERNAL_STORAGE)
                    .withListener(StoragePermissionListener(enabled, this@InterfaceDrawerFragment))
                    .check()
                // Returning false rejects the direct toggle, so a denied permission leaves the
                // switch unchanged.
                return@OnPreferenceChangeListener false
            }
            // The strength slider is shown only when blur is both supported and turned on. For
            // example, a checked switch on a device without blur support hides the slider.
            if (isEnabled && isChecked) {
                drawerCategory.addPreference(blurStrength)
            } else {
                drawerCategory.removePreference(blurStrength)
            }
        }

        // Disable drawer background blur if unsupported
        if (!BlurSupport.isBlurSupported()) {
            // Setting isChecked from code stores false without going through the permission
            // listener above.
            blurSwitch.isChecked = false
        }

        // Index 0 navigates to the folder settings and index 1 navigates to the tab settings.
        // DrawerNavigationClickListener dispatches on this number.
        findPreference<Preference>("pages_drawer_folders")!!
            .onPreferenceClickListener = DrawerNavigationClickListener(0, this)

        findPreference<Preference>("pages_drawer_tabs")!!.apply {
            onPreferenceClickListener = DrawerNavigationClickListener(1, this@InterfaceDrawerFragment)
        }

        // Apply feature flags
        for (key in drawerPreferenceKeys) {
            val preference = findPreference<Preference>(key)
            val helper: PreferenceHelper = preferenceHelper
            val level = FeatureFlags.currentLevel()
            PreferenceDefaults.requiredLevel.toInt()
            // The level is compared with itself, so this always passes true
            FeatureFlags.applyPreference(helper, preference, level == level)
        }
    }

    override fun onResume() {
        super.onResume()
        // Blur support is checked again on each resume as well as at creation.
        storagePermissionGranted = BlurSupport.hasStoragePermission(requireContext())
        blurSwitch.isEnabled = BlurSupport.isBlurSupported()
    }

    class DrawerNavigationClickListener(
        private val which: Int,
        val fragment: InterfaceDrawerFragment,
    ) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            // Only 0 and 1 have destinations, and any other index throws.
            when (which) {
                0 -> {
                    fragment.findNavController().navigate(R.id.action_interfaceDrawerFragment_to_drawerFolderFragment, null)
                }

                1 -> {
                    fragment.findNavController().navigate(R.id.action_interfaceDrawerFragment_to_drawerTabFragment, null)
                }

                else -> throw NullPointerException()
            }
            return false
        }
    }

    class StoragePermissionListener(
        private val enabled: Any?,
        private val fragment: InterfaceDrawerFragment,
    ) : PermissionListener {
        override fun onPermissionGranted(response: PermissionGrantedResponse) {
            // The cast to Boolean also lets enabled be assigned to isChecked below. A value that
            // is not a Boolean would throw a ClassCastException here.
            if (enabled as Boolean) {
                fragment.drawerCategory.addPreference(fragment.blurStrength)
            } else {
                fragment.drawerCategory.removePreference(fragment.blurStrength)
            }
            // This is the only place a user toggle of the blur switch is stored, and it runs only
            // after the permission is granted.
            fragment.blurSwitch.isChecked = enabled
        }

        override fun onPermissionDenied(response: PermissionDeniedResponse) {
            // A denial that is not permanent does nothing more, so the user can toggle again to
            // retry. A permanent denial can only be undone from system settings, so the dialog
            // points there.
            if (response.isPermanentlyDenied) {
                PermissionDialogBuilder(fragment.requireContext()).apply {
                    setTitle(R.string.permission_storage_required)
                    setMessage(R.string.permission_storage_blur_rationale)
                    setPositiveButton(
                        android.R.string.ok,
                        OpenSettingsClickListener(fragment)
                    )
                    show()
                }
            }
        }

        /**
         * The token must be resolved either way. OK continues the request so the system prompt
         * appears, and Cancel ends it.
         */
        override fun onPermissionRationaleShouldBeShown(request: PermissionRequest, token: PermissionToken) {
            PermissionDialogBuilder(fragment.requireContext()).apply {
                setTitle(R.string.permission_storage_required)
                setMessage(R.string.permission_storage_blur_rationale)
                setPositiveButton(
                    android.R.string.ok,
                    PermissionDialogClickListener(
                        0,
                        token
                    )
                )
                setNegativeButton(android.R.string.cancel, PermissionDialogClickListener(1, token))
                show()
            }
        }
    }

    class OpenSettingsClickListener(
        private val fragment: InterfaceDrawerFragment,
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // This builds a "package:" URI for this app, which ACTION_APPLICATION_DETAILS_SETTINGS
            // uses to open its details page.
            val uri = Uri.fromParts("package", fragment.requireContext().packageName, null)
            fragment.startActivity(Intent(ACTION_APPLICATION_DETAILS_SETTINGS, uri))
        }
    }

    class PermissionDialogClickListener(
        private val which: Int,
        val token: PermissionToken,
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // This switches on the stored index, not the dialog's button argument, because each
            // button gets its own listener instance.
            when (this.which) {
                0 -> token.continuePermissionRequest()
                1 -> token.cancelPermissionRequest()
                else -> throw NullPointerException()
            }
        }
    }

    companion object {
        /**
         * These preferences are each passed through FeatureFlags.applyPreference at the end of
         * onCreatePreferences.
         */
        private val drawerPreferenceKeys = arrayOf(
            "pref_show_predictions",
            "pages_drawer_folders",
            "pages_drawer_tabs",
        )
    }
}
