/*
 * Builds the gesture settings screen from two groups of preferences. The first is a lock-screen
 * mode list whose choices depend on the Android version and on whether an executable su exists on
 * PATH. The second is eight gesture action lists that share one summary provider and one
 * change-listener shape. For a custom app or shortcut, the listener rejects the immediate change,
 * collects the target, writes it to App.sharedPreferences under the key named by the preference's
 * "action_package" extra, then sets the list value itself. The summary provider reads that key
 * back to show a label, and the shortcut round trip keeps the gesture's key in a field saved with
 * instance state.
 */
package projekt.launcher.fragments.behaviour

import android.app.AlertDialog
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference

import com.android.launcher3.BasePreferenceFragment
import com.android.launcher3.BuildInfo
import com.android.launcher3.RootHelper
import com.android.launcher3.Utilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.net.URISyntaxException
import java.util.HashSet

import projekt.launcher.App
import projekt.launcher.R
import projekt.launcher.utils.services.ProjektAccessibilityService

/**
 * Preferences are added in onCreatePreferences, so each lazy preference property below must first
 * be read after addPreferencesFromResource has run.
 */
class GesturesFragment : BasePreferenceFragment() {
    private val dependencyLazy = lazy { Utilities.getPrefs(context) }

    /**
     * Each gesture list is looked up lazily, and the !! throws if the XML lacks the key. The
     * "action_package" extra names the shared-preferences key that holds this gesture's chosen
     * package or shortcut URI.
     */
    private val doubleTapPref by lazy {
        findPreference<ListPreference>("pref_double_tap_action")!!.apply {
            extras.putString("action_package", "pref_double_tap_package")
        }
    }
    private val twoFingerDoubleTapPref by lazy {
        findPreference<ListPreference>("pref_two_finger_double_tap_action")!!.apply {
            extras.putString(
                "action_package",
                "pref_two_finger_double_tap_package"
            )
        }
    }
    private val swipeUpPref by lazy {
        findPreference<ListPreference>("pref_swipe_up_action")!!.apply {
            extras.putString("action_package", "pref_swipe_up_package")
        }
    }
    private val swipeDownPref by lazy {
        findPreference<ListPreference>("pref_swipe_down_action")!!.apply {
            extras.putString(
                "action_package",
                "pref_swipe_down_package"
            )
        }
    }
    private val twoFingerSwipeUpPref by lazy {
        findPreference<ListPreference>("pref_two_finger_swipe_up_action")!!.apply {
            extras.putString(
                "action_package",
                "pref_two_finger_swipe_up_package"
            )
        }
    }
    private val twoFingerSwipeDownPref by lazy {
        findPreference<ListPreference>("pref_two_finger_swipe_down_action")!!.apply {
            extras.putString(
                "action_package",
                "pref_two_finger_swipe_down_package"
            )
        }
    }
    private val homeDownPref by lazy {
        findPreference<ListPreference>("pref_home_down_action")!!.apply {
            extras.putString(
                "action_package",
                "pref_home_down_package"
            )
        }
    }
    private val backDownPref by lazy {
        findPreference<ListPreference>("pref_back_down_action")!!.apply {
            extras.putString(
                "action_package",
                "pref_back_down_package"
            )
        }
    }

    /**
     * Lock mode stores no companion target, so unlike the gesture lists it gets no
     * "action_package" extra.
     */
    private val lockScreenModePref by lazy {
        findPreference<ListPreference>("pref_lock_screen_mode")!!
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.gestures_preferences)
        // Restores the key of a gesture whose shortcut picker was open, so parseResult can still
        // find that preference after recreation; on a fresh start it is null.
        shortcutPreferenceKey = savedInstanceState?.getString("shortcut_preference")

        // Screen lock mode
        lockScreenModePref.apply {
            // Names and values are appended in step, so index i of entries always matches index i
            // of entryValues. Device admin is the one option that is always offered.
            val names = mutableListOf(
                getText(R.string.pages_lock_mode_device_admin),
            )
            val values = mutableListOf("screen_lock_device_admin")

            // Accessibility Service
            if (Utilities.ATLEAST_P) {
                // Accessibility-based locking is listed only when Utilities.ATLEAST_P is true.
                names.add(getText(R.string.pages_lock_mode_accessibility))
                values.add("screen_lock_accessibility")
            }

            // Root: look for an executable su binary on the PATH
            val path = System.getenv("PATH")
            var isRooted = false
            if (!path.isNullOrEmpty()) {
                // Each PATH entry is checked for an executable file named su, and the first hit
                // ends the scan. Example: "/sbin:/system/bin:" splits into "/sbin", "/system/bin"
                // and a trailing "", and dropLastWhile removes that last empty entry.
                for (dir in path.split(":").dropLastWhile { it.isEmpty() }) {
                    if (File(dir, "su").canExecute()) {
                        isRooted = true
                        break
                    }
                }
            }
            if (isRooted) {
                names.add(getText(R.string.pages_lock_mode_root))
                values.add("screen_lock_rooted")
            }

            entries = names.toTypedArray()
            entryValues = values.toTypedArray()

            // The listener only starts setup for the chosen mode and always returns true. The
            // value is therefore saved even if the user then declines the admin prompt or leaves
            // the accessibility setting off.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                when (newValue as String) {
                    "screen_lock_device_admin" -> {
                        // Device Admin
                        val context = requireContext()
                        val devicePolicyManager =
                            ContextCompat.getSystemService(context, DevicePolicyManager::class.java)!!

                        val launcherComponent = ComponentName(context, DeviceAdminHandler::class.java)
                        // The admin request is shown only while the receiver is inactive, so
                        // picking this mode again after approval starts nothing.
                        if (!devicePolicyManager.isAdminActive(launcherComponent)) {
                            val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                                .apply {
                                    putExtra(
                                        DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                        launcherComponent
                                    )
                                    putExtra(
                                        DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                        String.format(
                                            context.getString(R.string.device_admin_request_desc),
                                            context.getString(R.string.app_name)
                                        )
                                    )
                                }

                            context.startActivity(intent)
                        }
                    }
                    "screen_lock_accessibility" -> {
                        // Accessibility Service
                        val context = requireContext()
                        // A null instance is read as the service not running, so the user is sent
                        // to accessibility settings with a toast. FLAG_ACTIVITY_NEW_TASK is added
                        // to that intent.
                        if (ProjektAccessibilityService.instance == null) {
                            context.startActivity(
                                Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                            Toast.makeText(
                                context,
                                R.string.accessibility_service_toast,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    "screen_lock_rooted" -> {
                        // Root
                        val context = requireContext()
                        RootHelper.requestRootAccess(context)
                    }
                }
                return@OnPreferenceChangeListener true
            }

            // Disable mode selection if only one option is available
            if (names.size == 1) {
                // With one option, which happens before P when no su is found, the list is
                // disabled. Its summary then names the forced mode, and names[0] is always the
                // device-admin label here.
                isEnabled = false
                summary = resources.getString(R.string.pages_lock_mode_default_forced, names[0])
            }
        }

        // Array order only sets the order in which the provider and listener are attached; it does
        // not change how the rows are shown.
        val preferences = arrayOf(
            doubleTapPref,
            twoFingerDoubleTapPref,
            swipeUpPref,
            twoFingerSwipeUpPref,
            swipeDownPref,
            twoFingerSwipeDownPref,
            homeDownPref,
            backDownPref
        )

        // Summary provider shared by all gesture action preferences
        val summaryProvider = Preference.SummaryProvider<ListPreference> { preference ->
            when (preference.value) {
                "custom_app" -> {
                    // A missing extra or a missing stored package both fall back to the plain
                    // entry label.
                    val packageKey = preference.extras.getString("action_package")
                    val packageName = packageKey?.let {
                        App.sharedPreferences.getString(packageKey, null)
                    } ?: return@SummaryProvider preference.entry

                    val pm = requireContext().packageManager
                    // Example: if the stored package's label is "Camera", the summary is
                    // gesture_action_custom_app_dynamic formatted with "Camera".
                    return@SummaryProvider try {
                        String.format(
                            getString(R.string.gesture_action_custom_app_dynamic),
                            pm.getApplicationInfo(packageName, 0).loadLabel(pm)
                        )
                    } catch (e: PackageManager.NameNotFoundException) {
                        // The chosen app is no longer installed. Clearing the value drops the
                        // custom_app state, and the plain entry label is shown instead. The reset
                        // is posted so it runs after the list has bound this row.
                        listView.post { preference.value = "" }
                        preference.entry
                    }
                }
                "custom_shortcut" -> {
                    val packageKey = preference.extras.getString("action_package")
                    val shortcutUri = packageKey?.let {
                        App.sharedPreferences.getString(packageKey, null)
                    } ?: return@SummaryProvider preference.entry

                    // The label comes from EXTRA_SHORTCUT_NAME, which ShortcutResultCallback puts
                    // into the stored intent. Failing that, it comes from the activity the intent
                    // resolves to.
                    try {
                        // The stored value is an intent URI, as written by the shortcut callback.
                        val intent = Intent.parseUri(shortcutUri, 0)

                        // Prefer the shortcut label, fall back to the resolved activity label
                        val shortcutName = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) ?: run {
                            val pm = requireContext().packageManager
                            pm.resolveActivity(intent, 0)
                                ?.loadLabel(pm)?.toString()
                        } ?: run {
                            // A shortcut whose activity no longer resolves is handled the same way
                            // as an uninstalled app.
                            listView.post { preference.value = "" }
                            return@SummaryProvider preference.entry
                        }

                        return@SummaryProvider String.format(
                            getString(R.string.gesture_action_custom_app_dynamic),
                            shortcutName
                        )
                    } catch (e: URISyntaxException) {
                        // A malformed URI is handled like a missing target: the value is cleared
                        // after binding and the entry label is shown.
                        listView.post { preference.value = "" }
                        return@SummaryProvider preference.entry
                    }
                }
                else -> preference.entry
            }
        }

        for (pre in preferences) {
            pre.apply {
                // One provider object serves all eight rows, because each row carries its own
                // storage key in its extras.
                setSummaryProvider(summaryProvider)
                // Returning false for custom_app and custom_shortcut rejects the immediate change.
                // The value is set later, and only after a target has been stored. Any other value
                // returns true and is saved as is.
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    when (newValue) {
                        "custom_app" -> lifecycleScope.launch(Dispatchers.IO) {
                            // Load launchable apps in the background, then let the user pick one
                            val pm = requireContext().packageManager
                            // Activities are queried and labelled off the main thread. Sorting
                            // before building labels keeps both in the same order, so the dialog
                            // index `which` maps straight to apps[which].
                            val apps = pm.queryIntentActivities(
                                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0
                            ).sortedBy { it.loadLabel(pm).toString() }
                            val labels = apps.map { it.loadLabel(pm) }.toTypedArray()
                            withContext(Dispatchers.Main) {
                                AlertDialog.Builder(requireContext())
                                    .setTitle(title)
                                    .setItems(labels) { _, which ->
                                        val packageKey = extras.getString("action_package")
                                            ?: return@setItems
                                        // commit() writes synchronously, so the package is stored
                                        // before the value change makes the summary provider read
                                        // it. Dismissing the dialog stores nothing and keeps the
                                        // previous value.
                                        App.sharedPreferences.edit()
                                            .putString(packageKey, apps[which].activityInfo.packageName)
                                            .commit()
                                        // Reset first to force the summary to reload
                                        value = ""
                                        // Setting value from code does not run the change
                                        // listener, so the dialog is not reopened.
                                        value = "custom_app"
                                    }
                                    .show()
                            }
                        }
                        "custom_shortcut" -> lifecycleScope.launch(Dispatchers.IO) {
                            // The chooser wraps ACTION_CREATE_SHORTCUT so the user picks which app
                            // supplies the shortcut. The launch is switched to the main thread
                            // through withContext.
                            val pickIntent = Intent.createChooser(
                                Intent(Intent.ACTION_CREATE_SHORTCUT),
                                title
                            )
                            withContext(Dispatchers.Main) {
                                // Passes this gesture's ListPreference along with the chooser
                                // intent. ShortcutPickerContract records its key before starting
                                // the picker.
                                shortcutPicker.launch(Pair(this@apply, pickIntent))
                            }
                        }
                        else -> return@OnPreferenceChangeListener true
                    }
                    return@OnPreferenceChangeListener false
                }
            }
        }

        // Requires the fragment to be attached, which holds while onCreatePreferences runs.
        val context = context!!
        // Opens the default shared-preferences file by its conventional name,
        // "<package>_preferences".
        val prefs = context.getSharedPreferences(
            "${context.packageName}_preferences", Context.MODE_PRIVATE
        )

        // Collect every stored key that differs from the action keys
        val keys = HashSet<String>()
        // With the single excluded key, a key is added whenever it differs from that key. Example:
        // stored keys pref_home_down_action and pref_swipe_up_action give a set holding only
        // pref_swipe_up_action.
        for (key in prefs.all.keys) {
            for (excludedKey in actionPreferenceKeys) {
                if (excludedKey != key) {
                    keys.add(key)
                }
            }
        }

        for (key in keys) {
            // Stored keys that belong to other screens give null here, and that null is passed on
            // to refreshPreference as is.
            val preference = findPreference<Preference>(key)
            val versionCode = Utilities.getVersionCode()
            // Parsed but not compared; the flag passed below is always true
            BuildInfo.version.toInt()
            Utilities.refreshPreference(requireActivity(), preference, versionCode == versionCode)
        }
    }

    /**
     * Registration happens in a property initializer, which runs when the fragment is constructed,
     * before it is created, as registerForActivityResult requires.
     */
    private val shortcutPicker: ActivityResultLauncher<Pair<ListPreference, Intent>> =
        registerForActivityResult(ShortcutPickerContract(), ShortcutResultCallback())

    // Key of the gesture whose shortcut picker is open. It is saved with the fragment's state, so
    // a result that arrives after the fragment is recreated still reaches that gesture.
    private var shortcutPreferenceKey: String? = null

    /**
     * Saving the key lets a shortcut result delivered after recreation still find its gesture.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("shortcut_preference", shortcutPreferenceKey)
    }

    /**
     * The component named in the admin request. When the user asks to deactivate it, the returned
     * text is shown to them, and it is the same description used when adding it.
     */
    class DeviceAdminHandler : DeviceAdminReceiver() {
        override fun onDisableRequested(context: Context, intent: Intent): CharSequence {
            return String.format(
                context.getString(R.string.device_admin_request_desc),
                context.getString(R.string.app_name)
            )
        }
    }

    /**
     * The result code is not examined. Null data, a missing inner intent or a missing
     * "action_package" extra all leave the gesture unchanged.
     */
    class ShortcutResultCallback : ActivityResultCallback<Pair<ListPreference, Intent?>> {
        override fun onActivityResult(result: Pair<ListPreference, Intent?>) {
            val data = result.second
            if (data != null) {
                // The extra is read as a plain Parcelable and type-checked. A missing or non-Intent
                // extra leaves the setting untouched.
                val innerIntent = data.getParcelableExtra<Parcelable>(Intent.EXTRA_SHORTCUT_INTENT)

                if (innerIntent is Intent) {
                    val name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)

                    // The inner intent is copied and the name added, so the summary provider can
                    // read the label back from the stored URI without resolving an activity.
                    val intent = Intent(innerIntent).apply {
                        putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                    }

                    val actionPackageKey = result.first.extras.getString("action_package")

                    if (actionPackageKey != null) {
                        val editor = App.sharedPreferences.edit()
                        // toUri(0) pairs with Intent.parseUri(shortcutUri, 0) in the summary
                        // provider. commit() makes the URI readable before the value change below.
                        editor.putString(actionPackageKey, intent.toUri(0))
                        editor.commit()
                        result.first.apply {
                            // Reset first to force the summary to reload
                            value = ""
                            value = "custom_shortcut"
                        }
                    }
                }
            }
        }
    }

    /**
     * This is an inner class because createIntent writes the fragment's shortcutPreferenceKey and
     * parseResult calls its findPreference.
     */
    inner class ShortcutPickerContract :
        ActivityResultContract<Pair<ListPreference, Intent>, Pair<ListPreference, Intent?>>() {
        override fun createIntent(
            context: Context,
            input: Pair<ListPreference, Intent>
        ): Intent {
            // The result Intent does not carry the preference, so the fragment keeps its key
            // between createIntent and parseResult.
            shortcutPreferenceKey = input.first.key
            return input.second
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?
        ): Pair<ListPreference, Intent?> {
            // Relies on createIntent having set the key, or on the key restored from saved state.
            // Either !! throws if the key is null or no longer matches a preference on this
            // screen.
            return Pair(
                findPreference(shortcutPreferenceKey!!)!!,
                intent
            )
        }
    }

    /**
     * Keys that the refresh loop at the end of onCreatePreferences leaves out of its set.
     */
    companion object {
        private val actionPreferenceKeys =
            arrayOf(
                "pref_home_down_action"
            )
    }
}
