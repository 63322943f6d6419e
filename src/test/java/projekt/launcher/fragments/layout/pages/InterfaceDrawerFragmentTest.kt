/*
 * Tests the drawer settings page: folders, the predictions switch, and the blur switch with its
 * storage-permission flow. open builds SettingsActivity and clicks through to
 * InterfaceDrawerFragment. current reads whichever page is now on top of the nav host, so its
 * result changes after each navigation. Permission requests go through Dexter, which starts its
 * own DexterActivity. dexter builds that activity from the intent the settings activity started,
 * and answer feeds it a permission result.
 */
package projekt.launcher.fragments.layout.pages

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.DialogInterface.*
import android.content.pm.PackageManager.*
import android.os.Looper
import android.provider.Settings
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.*
import com.karumi.dexter.DexterActivity
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import projekt.launcher.App
import projekt.launcher.TestApps
import projekt.launcher.activities.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class InterfaceDrawerFragmentTest {
    private lateinit var activity: SettingsActivity
    private lateinit var host: NavHostFragment

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun current() = host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
    /**
     * Idles after the click so navigation or dialogs appear before the next check. The !! fails
     * the test if the key is absent.
     */
    private fun click(f: PreferenceFragmentCompat, key: String) = f.findPreference<Preference>(key)!!.performClick().also { idle() }
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Acts only on the most recent alert dialog, so each call must follow the dialog it is meant
     * for.
     */
    private fun press(button: Int) = dialog().getButton(button).performClick().also { idle() }
    private fun has(f: PreferenceFragmentCompat, key: String) = f.findPreference<Preference>(key) != null

    private fun open(): InterfaceDrawerFragment {
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        click(current(), "settings_drawer")
        return current() as InterfaceDrawerFragment
    }

    private fun dexter() = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()

    private fun answer(dexter: DexterActivity, result: Int) {
        // Pops the next started activity from the shadow's queue and discards it before answering.
        shadowOf(activity).nextStartedActivity
        // Reports a single READ_EXTERNAL_STORAGE result to Dexter, as if the system permission
        // dialog had answered.
        dexter.onRequestPermissionsResult(42, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(result))
        idle()
    }

    @Test
    fun userAddsDrawerFolder() {
        TestApps.install("org.chess", "org.chess.Main", "Chess")
        click(open(), "pages_drawer_folders")
        val folders = current() as DrawerGroupFragment
        // The first entry opens a dialog with a name field. After it is confirmed, a second dialog
        // lists the apps to choose from.
        folders.preferenceScreen.getPreference(0).performClick()
        (shadowOf(dialog()).view as EditText).setText("Games")
        press(BUTTON_POSITIVE)
        shadowOf(dialog()).clickOnItem(shadowOf(dialog()).items.map { it.toString() }.indexOf("Chess"))
        press(BUTTON_POSITIVE)
        // Folders are saved as a JSON array of objects, each with a title and an apps list of
        // flattened component names such as "org.chess/org.chess.Main".
        val saved = JSONArray(App.instance.prefs.getString("drawer_folders", null)).getJSONObject(0)
        assertEquals("Games", saved.getString("title"))
        assertEquals("org.chess/org.chess.Main", saved.getJSONArray("apps").getString(0))
        // The new folder is listed after the first entry, at index 1.
        assertEquals("Games", folders.preferenceScreen.getPreference(1).title)
    }

    @Test
    fun predictionsSwitchAddsAndRemovesDivider() {
        // Predictions start on, so the first click turns them off and removes the divider, and the
        // second click brings it back.
        App.instance.prefs.edit().putBoolean("pref_show_predictions", true).commit()
        val f = open()
        click(f, "pref_show_predictions")
        assertFalse(has(f, "app_search_prediction_divider"))
        click(f, "pref_show_predictions")
        assertTrue(has(f, "app_search_prediction_divider"))
    }

    @Test
    fun grantedPermissionTurnsBlurOn() {
        // With the permission already granted, one click is expected to turn blur on and add the
        // strength setting.
        shadowOf(App.instance).grantPermissions(READ_EXTERNAL_STORAGE)
        val f = open()
        val blur = f.findPreference<SwitchPreference>("pages_enable_drawer_blur")!!
        assertFalse(has(f, "pages_drawer_blur_strength"))
        click(f, "pages_enable_drawer_blur")
        assertTrue(blur.isChecked)
        assertTrue(has(f, "pages_drawer_blur_strength"))
    }

    @Test
    fun permanentDenialOffersAppSettings() {
        click(open(), "pages_enable_drawer_blur")
        // A denial with no rationale leads to a dialog whose positive button opens this app's
        // details page in system settings.
        answer(dexter(), PERMISSION_DENIED)
        press(BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:projekt.launcher", settings.dataString)
    }

    @Test
    fun rationaleDialogCancelsOrContinues() {
        // With a rationale flagged, the negative button must finish that Dexter activity. On the
        // second try, the positive button continues to the permission answer.
        shadowOf(App.instance.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        val f = open()
        click(f, "pages_enable_drawer_blur")
        val first = dexter()
        press(BUTTON_NEGATIVE)
        assertTrue(first.isFinishing)
        click(f, "pages_enable_drawer_blur")
        val second = dexter()
        press(BUTTON_POSITIVE)
        answer(second, PERMISSION_GRANTED)
        assertTrue(f.findPreference<SwitchPreference>("pages_enable_drawer_blur")!!.isChecked)
    }
}
