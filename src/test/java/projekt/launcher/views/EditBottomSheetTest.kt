package projekt.launcher.views

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.UserHandle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.android.launcher3.Launcher
import com.android.launcher3.PanelType
import com.android.launcher3.folder.FolderIcon
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import projekt.launcher.App
import projekt.launcher.ProjektLauncher
import projekt.launcher.R
import projekt.launcher.TestApps

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [EditBottomSheetTest.ResolvingLauncherApps::class])
class EditBottomSheetTest {
    // Robolectric plays no launcher-apps service for resolveActivity: answer from the added activities.
    @Implements(LauncherApps::class)
    class ResolvingLauncherApps : ShadowLauncherApps() {
        @Implementation
        protected fun resolveActivity(intent: Intent, user: UserHandle): LauncherActivityInfo? =
            getActivityList(intent.component!!.packageName, user).firstOrNull { it.componentName == intent.component }
    }

    // Label = package name: Robolectric's Paint has no glyphs, so LauncherActivityInfo.getLabel gives the package.
    private val mail = ComponentName("mail", "mail.Main")
    private lateinit var launcher: Launcher

    @Before
    fun setUp() {
        TestApps.install("mail", "mail.Main", "mail")
        launcher = Robolectric.buildActivity(ProjektLauncher::class.java).setup().get()
    }

    private fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }

    private fun panelItem(title: String): View? {
        launcher.allAppsPanel.open(PanelType.DEFAULT)
        return find(launcher.allAppsPanel) { it is TextView && it.text.toString() == title }
    }

    private fun openSheet(title: String): EditBottomSheet {
        panelItem(title)!!.performLongClick()
        return find(launcher.dragLayer) { it is EditBottomSheet } as EditBottomSheet
    }

    private fun hidden() = App.instance.prefs.getStringSet("all_apps_hide", emptySet())!!

    @Test
    fun renamedAppShowsItsNewTitleInThePanel() {
        val sheet = openSheet("mail")
        sheet.findViewById<EditText>(R.id.title).setText("Post")
        sheet.handleClose(false)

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
        sheet.handleClose(false)

        assertNotNull(panelItem("mail"))
    }

    @Test
    fun hideSwitchIsWrittenOnCloseOnly() {
        val sheet = openSheet("mail")
        sheet.findViewById<View>(R.id.hide).performClick()
        assertEquals(emptySet<String>(), hidden())
        sheet.handleClose(false)

        assertEquals(setOf(mail.flattenToString()), hidden())
        assertNull(panelItem("mail"))
    }

    @Test
    fun renamingADrawerFolderStoresItsTitle() {
        App.instance.settings.setDrawerFolders("""[{"title":"Games","apps":["${mail.flattenToString()}"]}]""")
        panelItem("Games")
        find(launcher.allAppsPanel) { it is FolderIcon }!!.performLongClick()
        val sheet = find(launcher.dragLayer) { it is EditBottomSheet } as EditBottomSheet
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.hide).visibility)
        sheet.findViewById<EditText>(R.id.title).setText("Play")

        val folder = JSONArray(App.instance.prefs.getString("drawer_folders", null)).getJSONObject(0)
        assertEquals("Play", folder.getString("title"))
        assertEquals(mail.flattenToString(), folder.getJSONArray("apps").getString(0))
    }
}
