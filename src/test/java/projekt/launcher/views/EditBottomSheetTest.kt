/*
 * Tests EditBottomSheet against a real ProjektLauncher activity; the sheet opens when an item in
 * the all-apps panel is long-pressed. setUp installs one fake app, mail, before the launcher
 * starts so that it is listed. find walks the view tree, and panelItem opens the panel and looks
 * for a TextView with the given title. openSheet long-presses that item and returns the sheet from
 * the drag layer. The tests check the titles, the hidden set, folder JSON and the icon cache that
 * the sheet changes.
 */
package projekt.launcher.views

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.os.UserHandle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.TextView
import com.android.launcher3.AppKey
import com.android.launcher3.Launcher
import com.android.launcher3.PanelType
import com.android.launcher3.folder.FolderIcon
import java.time.Duration
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import projekt.launcher.App
import projekt.launcher.ProjektLauncher
import projekt.launcher.R
import projekt.launcher.TestApps

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditBottomSheetTest {
    private val mail = ComponentName("mail", "mail.Main")
    private lateinit var launcher: Launcher

    @Before
    fun setUp() {
        TestApps.install("mail", "mail.Main", "mail")
        launcher = Robolectric.buildActivity(ProjektLauncher::class.java).setup().get()
    }

    /**
     * Searches depth-first and pre-order, checking the root before its children. It returns the
     * first view that passes the test, or null when none does.
     */
    private fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }

    private fun panelItem(title: String): View? {
        // Each lookup opens the panel first and then matches the exact text. So panelItem("mail")
        // finds nothing once mail is renamed or hidden.
        launcher.allAppsPanel.open(PanelType.DEFAULT)
        return find(launcher.allAppsPanel) { it is TextView && it.text.toString() == title }
    }

    private fun openSheet(title: String): EditBottomSheet {
        panelItem(title)!!.performLongClick()
        return find(launcher.dragLayer) { it is EditBottomSheet } as EditBottomSheet
    }

    /**
     * Hidden apps are a set of flattened component names under all_apps_hide. It is empty when
     * nothing has been written.
     */
    private fun hidden() = App.instance.prefs.getStringSet("all_apps_hide", emptySet())!!

    @Test
    fun renamedAppShowsItsNewTitleInThePanel() {
        val sheet = openSheet("mail")
        sheet.findViewById<EditText>(R.id.title).setText("Post")
        // Back closes the sheet first.
        launcher.onBackPressed()
        // Advancing the clock one second lets delayed work from closing the sheet run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertNull(find(launcher.dragLayer) { it is EditBottomSheet })
        assertNotNull(panelItem("Post"))
        assertNull(panelItem("mail"))
    }

    @Test
    fun resetDropsTheCustomTitle() {
        val sheet = openSheet("mail")
        val title = sheet.findViewById<EditText>(R.id.title)
        title.setText("Post")
        sheet.findViewById<View>(R.id.reset).performClick()
        assertEquals("mail", title.text.toString())
        // The test expects the reset title, not "Post", to be what the panel shows after the sheet
        // closes.
        sheet.handleClose(false)

        assertNotNull(panelItem("mail"))
    }

    @Test
    fun hideSwitchIsWrittenOnCloseOnly() {
        val sheet = openSheet("mail")
        sheet.findViewById<View>(R.id.hide).performClick()
        // Tapping the switch alone must store nothing.
        assertEquals(emptySet<String>(), hidden())
        sheet.handleClose(false)

        assertEquals(setOf(mail.flattenToString()), hidden())
        assertNull(panelItem("mail"))
    }

    @Test
    fun renamingADrawerFolderStoresItsTitle() {
        // Seeds one folder, Games, holding mail, in the same JSON form the settings screen saves.
        App.instance.settings.setDrawerFolders("""[{"title":"Games","apps":["${mail.flattenToString()}"]}]""")
        panelItem("Games")
        find(launcher.allAppsPanel) { it is FolderIcon }!!.performLongClick()
        val sheet = find(launcher.dragLayer) { it is EditBottomSheet } as EditBottomSheet
        // On a folder the hide switch is expected to be gone.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.hide).visibility)
        sheet.findViewById<EditText>(R.id.title).setText("Play")

        // The title is read back right after setText, with no close, so a folder rename is
        // expected to be stored as the text changes.
        val folder = JSONArray(App.instance.prefs.getString("drawer_folders", null)).getJSONObject(0)
        assertEquals("Play", folder.getString("title"))
        assertEquals(mail.flattenToString(), folder.getJSONArray("apps").getString(0))
    }

    @Test
    fun iconTapToastsWithoutPackAndAppliesAPack() {
        val sheet = openSheet("mail")
        val icon = sheet.findViewById<View>(R.id.app_icon)
        icon.performClick()
        assertEquals(launcher.getString(R.string.icon_pack_missing), ShadowToast.getTextOfLatestToast())

        TestApps.install("pack", "pack.Main", "pack")
        // After the THEMES filter is added, pack counts as an icon pack. The second tap therefore
        // opens the popup instead of the missing-pack toast.
        shadowOf(launcher.packageManager).addIntentFilterForActivity(ComponentName("pack", "pack.Main"),
            IntentFilter("org.adw.launcher.THEMES"))
        icon.performClick()
        // popupWindow is read by reflection; item 0 is picked, and pack is the only pack
        // installed.
        ReflectionHelpers.getField<ListPopupWindow>(sheet, "popupWindow").performItemClick(0)

        // Cache entries are keyed by component and user. After applying the pack, the entry is
        // expected to be flagged custom and to hold an icon.
        val entry = launcher.iconCache.entries[AppKey(mail, Process.myUserHandle())]!!
        assertTrue(entry.custom)
        assertNotNull(entry.icon)
    }
}
