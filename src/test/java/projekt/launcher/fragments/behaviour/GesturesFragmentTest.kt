/*
 * Drives the gestures settings screen inside a Robolectric SettingsActivity and checks what each
 * choice writes to the app's settings and shared preferences. Each test calls open, which builds
 * the activity and navigates from the root preference page to GesturesFragment. After a recreate,
 * find repeats that navigation. Choices are made by clicks or callChangeListener, then the main
 * looper is idled so that queued work runs. await polls for results that appear later, and the
 * tests check stored values, summaries, started intents and toasts.
 */
package projekt.launcher.fragments.behaviour

import android.app.Activity.RESULT_OK
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.*
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import projekt.launcher.App
import projekt.launcher.R
import projekt.launcher.TestApps
import projekt.launcher.activities.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class GesturesFragmentTest {
    private lateinit var controller: ActivityController<SettingsActivity>
    private lateinit var activity: SettingsActivity
    private lateinit var screen: GesturesFragment

    /**
     * Runs everything queued on the main looper. Dialogs, navigation and preference updates may be
     * queued rather than run at once, so each click is followed by this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The !! makes a missing key fail the test here instead of later with a null.
     */
    private fun pref(key: String) = screen.findPreference<ListPreference>(key)!!
    /**
     * Formats the custom-app summary with the given name. For example, dynamic("Notes") is what
     * the double-tap summary should read after Notes is picked.
     */
    private fun dynamic(name: String) = activity.getString(R.string.gesture_action_custom_app_dynamic, name)

    // The pickers load on Dispatchers.IO, then show on the main thread.
    private fun <T> await(get: () -> T?): T {
        // Tries up to 300 times, sleeping 10 ms and idling the main looper between tries, which
        // gives roughly three seconds. It returns the first non-null result and otherwise fails
        // with a bare AssertionError.
        repeat(300) {
            get()?.let { return it }
            Thread.sleep(10)
            idle()
        }
        throw AssertionError()
    }

    private fun open() {
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        activity = controller.get()
        find()
    }

    private fun find() {
        // The activity's primary navigation fragment is the NavHostFragment. Its child manager's
        // primary fragment is whichever preference page is showing.
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        val root = host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
        // The click starts navigation, and the idle lets the fragment transaction commit so the
        // next line finds GesturesFragment.
        root?.findPreference<Preference>("settings_gestures")?.performClick()
        idle()
        screen = host.childFragmentManager.primaryNavigationFragment as GesturesFragment
    }

    @Test
    fun userSetsSwipeUpAction() {
        open()
        val swipeUp = pref("pref_swipe_up_action")
        assertEquals("all_apps", swipeUp.value)
        swipeUp.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, swipeUp.findIndexOfValue("lock_screen"), 0)
        idle()
        assertEquals("lock_screen", App.instance.settings.swipeUpAction)
        assertEquals("Lock screen", swipeUp.summary)
    }

    @Test
    fun lockModeChoices() {
        open()
        val lock = pref("pref_lock_screen_mode")
        // The rooted mode is expected exactly when an executable su exists in a PATH directory on
        // the machine running the test.
        val su = System.getenv("PATH").orEmpty().split(":").any { File(it, "su").canExecute() }
        val modes = listOf("screen_lock_device_admin", "screen_lock_accessibility")
        assertEquals(if (su) modes + "screen_lock_rooted" else modes, lock.entryValues.map { it.toString() })

        // callChangeListener runs the fragment's change handler without persisting the value,
        // which is enough to see the intent the handler starts.
        lock.callChangeListener("screen_lock_device_admin")
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.action)
        assertEquals(ComponentName(activity, GesturesFragment.DeviceAdminHandler::class.java),
            request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN))

        lock.callChangeListener("screen_lock_accessibility")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(activity.getString(R.string.accessibility_service_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun customAppStoresPackageAndSummary() {
        TestApps.install("org.notes", "org.notes.Main", "Notes")
        open()
        pref("pref_double_tap_action").callChangeListener("custom_app")
        // The dialog only exists once the app list has loaded, so await waits for it.
        val dialog = shadowOf(await { ShadowAlertDialog.getLatestAlertDialog() })
        dialog.clickOnItem(dialog.items.map { it.toString() }.indexOf("Notes"))
        assertEquals("org.notes", App.sharedPreferences.getString("pref_double_tap_package", null))
        assertEquals(dynamic("Notes"), pref("pref_double_tap_action").summary)
    }

    @Test
    fun goneCustomAppOrShortcutFallsBackToDoNothing() {
        // Stores a shortcut whose component was never installed, in the URI form that custom
        // shortcuts use.
        val gone = Intent().setComponent(ComponentName("org.gone", "org.gone.Main")).toUri(0)
        App.sharedPreferences.edit().putString("pref_two_finger_double_tap_action", "custom_app")
            .putString("pref_two_finger_double_tap_package", "org.gone")
            .putString("pref_swipe_down_action", "custom_shortcut").putString("pref_swipe_down_package", gone).commit()
        open()
        idle()
        // Both the missing app and the unresolved shortcut are expected to reset to the empty
        // value with the "Do nothing" summary.
        for (key in listOf("pref_two_finger_double_tap_action", "pref_swipe_down_action")) {
            assertEquals("", pref(key).value)
            assertEquals("Do nothing", pref(key).summary)
        }
    }

    @Test
    fun shortcutResultIsStoredOnlyWithShortcutIntent() {
        open()
        val target = Intent(Intent.ACTION_DIAL).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Home")
        // The first result carries a shortcut intent and a name. The second is an empty Intent,
        // which must leave the back-down action unset and store no package.
        for ((key, result) in listOf(
            "pref_swipe_down_action" to Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Home"),
            "pref_back_down_action" to Intent())) {
            pref(key).callChangeListener("custom_shortcut")
            // Pops the picker request; receiveResult then routes the result back by matching this
            // request's intent.
            val pick = await { shadowOf(activity).nextStartedActivityForResult }
            shadowOf(activity).receiveResult(pick.intent, RESULT_OK, result)
        }
        assertEquals(target.toUri(0), App.sharedPreferences.getString("pref_swipe_down_package", null))
        assertEquals(dynamic("Home"), pref("pref_swipe_down_action").summary)
        assertNull(App.sharedPreferences.getString("pref_back_down_package", null))
        assertEquals("", pref("pref_back_down_action").value)
    }

    @Test
    fun shortcutPickedAcrossRecreateIsStored() {
        open()
        pref("pref_swipe_down_action").callChangeListener("custom_shortcut")
        val pick = await { shadowOf(activity).nextStartedActivityForResult }
        // Recreating rebuilds the fragments, so find is called again to reach the new
        // GesturesFragment.
        activity = controller.recreate().get()
        find()
        val target = Intent(Intent.ACTION_DIAL)
        // The result is delivered through the registry with the request code captured before the
        // recreate. This checks that the pending pick survives recreation.
        activity.activityResultRegistry.dispatchResult(pick.requestCode, RESULT_OK,
            Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Dial"))
        assertEquals(dynamic("Dial"), pref("pref_swipe_down_action").summary)
    }
}
