/*
 * Smoke-tests startup on a fixed 360x640 dp xhdpi screen. It installs six fake apps, runs the
 * launcher and the settings activity through setup, checks that each produced its content, and
 * saves a PNG of each. The PNGs go to the directory named by the screens.dir system property, or
 * to target/screens when that property is unset.
 */
package projekt.launcher

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import projekt.launcher.activities.SettingsActivity

/**
 * Starts the home screen and the settings as the host does and writes a PNG of each to
 * target/screens (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @Test
    fun startsHomeScreenAndSettings() {
        listOf("Calculator", "Camera", "Clock", "Maps", "Music", "Notes").forEach {
            TestApps.install("app.${it.lowercase()}", "app.${it.lowercase()}.Main", it)
        }
        val home = Robolectric.buildActivity(ProjektLauncher::class.java).setup().get()
        // All six apps land on the first page, so its cellContents holds six children.
        assertEquals(6, home.workspace.getChildAt(0).let { it as com.android.launcher3.CellLayout }.cellContents.childCount)
        screenshot(home, "home.png")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // A primary navigation fragment shows the settings screen put its fragment in place.
        assertNotNull(settings.supportFragmentManager.primaryNavigationFragment)
        screenshot(settings, "settings.png")
    }

    private fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which setup() produced on the
        // configured screen.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        // PNG is lossless, so the quality value 100 has no effect. use closes the stream after
        // compress.
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
