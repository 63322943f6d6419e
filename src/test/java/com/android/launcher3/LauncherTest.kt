/*
 * Drives a real ProjektLauncher activity with native graphics, through synthetic touch swipes and
 * direct GestureActionHandler calls. It checks which activity, panel, dialog, popup or page each
 * action produces. Setup installs two fake apps and sets a one-by-one grid before building the
 * activity, so the workspace has two pages. Started activities are read from the activity's or the
 * application's shadow queue, and each read removes the entry. Preferences changed mid-test are
 * used by later gestures without rebuilding the activity.
 */
package com.android.launcher3

import android.app.AlertDialog
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import projekt.launcher.App
import projekt.launcher.ProjektLauncher
import projekt.launcher.TestApps
import projekt.launcher.activities.SettingsActivity

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherTest {
    private lateinit var controller: ActivityController<ProjektLauncher>
    private lateinit var launcher: ProjektLauncher

    @Before
    fun setUp() {
        TestApps.install("app.maps", "app.maps.Main", "Maps")
        TestApps.install("app.clock", "app.clock.Main", "Clock")
        // One item a page, so the two apps fill two pages.
        App.sharedPreferences.edit().putInt("pref_desktop_columns", 1).putInt("pref_desktop_rows", 1).commit()
        // setup() runs the lifecycle through resume and makes the activity visible, so the grid
        // prefs written just before are in place when the workspace is built.
        controller = Robolectric.buildActivity(ProjektLauncher::class.java).setup()
        launcher = controller.get()
    }

    /**
     * Sends DOWN, then four evenly spaced MOVEs 10 ms apart, then UP at 50 ms, all sharing one
     * down time so they form one gesture. For example, swipe(600f, 100f) passes y values 475, 350
     * and 225 on its way to 100.
     */
    private fun swipe(fromY: Float, toY: Float, fromX: Float = 100f, toX: Float = 100f) {
        val t = SystemClock.uptimeMillis()
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        for (i in 1..4) {
            launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0))
        }
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    /**
     * Collects every TextView in the tree, depth first, including EditText since it is a subclass.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nextStartedPackage() = shadowOf(launcher).nextStartedActivity?.component?.packageName

    @Test
    fun gesturesRunTheirStoredActions() {
        // An upward swipe opens the all-apps panel, and tapping the "Maps" row launches app.maps.
        swipe(600f, 100f)
        assertTrue(launcher.allAppsPanel.isOpen)
        texts(launcher.allAppsPanel).first { it.text == "Maps" }.performClick()
        assertEquals("app.maps", nextStartedPackage())

        // The downward swipe reads its action and target package from prefs at gesture time, so
        // this write changes what the next swipe does.
        App.sharedPreferences.edit().putString("pref_swipe_down_action", "custom_app")
            .putString("pref_swipe_down_package", "app.clock").commit()
        swipe(100f, 600f)
        assertEquals("app.clock", nextStartedPackage())
    }

    @Test
    fun appSearchFiltersThePanel() {
        // app_search opens the panel with exactly one search field. Typing "cl" leaves Clock as
        // the only label that is not the field.
        assertTrue(GestureActionHandler.handleAction(launcher, "app_search"))
        val search = texts(launcher.allAppsPanel).filterIsInstance<EditText>().single()
        search.setText("cl")
        assertEquals(listOf("Clock"), texts(launcher.allAppsPanel).filter { it !is EditText }.map { it.text.toString() })
    }

    @Test
    fun actionsWithoutUsableValueReturnFalse() {
        // Each call lacks a usable target: a null package, an unknown package, an unparseable
        // intent URI, an intent nothing resolves, and an empty action. All of them return false
        // and start nothing.
        assertFalse(GestureActionHandler.handleAction(launcher, "custom_app", null))
        assertFalse(GestureActionHandler.handleAction(launcher, "custom_app", "no.such.app"))
        assertFalse(GestureActionHandler.handleAction(launcher, "custom_shortcut", "intent:#Intent;bogus=1;end"))
        assertFalse(GestureActionHandler.handleAction(launcher, "custom_shortcut", Intent("no.such.ACTION").toUri(0)))
        assertFalse(GestureActionHandler.handleAction(launcher, ""))
        assertEquals(null, nextStartedPackage())
    }

    @Test
    fun hideContentTogglesEveryPage() {
        val workspace = launcher.workspace
        // Each page's cellContents is kept so its visibility can be checked after toggling.
        val pages = (0 until workspace.childCount).map { (workspace.getChildAt(it) as CellLayout).cellContents }
        assertEquals(2, pages.size)
        // Page 1 is gone right away, while page 0 is gone only after the looper advances two
        // seconds.
        GestureActionHandler.handleAction(launcher, "hide_content")
        assertEquals(View.GONE, pages[1].visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, pages[0].visibility)
        assertFalse(workspace.contentVisible)

        // A second toggle restores every page to VISIBLE at full alpha once time has passed.
        GestureActionHandler.handleAction(launcher, "hide_content")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(pages.all { it.visibility == View.VISIBLE && it.alpha == 1f })
        assertTrue(workspace.contentVisible)
    }

    @Test
    fun lockScreenFollowsTheLockMode() {
        // In the default mode, locking asks for device admin. In accessibility mode it opens
        // accessibility settings through the application, so that shadow is read instead.
        GestureActionHandler.handleAction(launcher, "lock_screen")
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(launcher).nextStartedActivity.action)
        App.sharedPreferences.edit().putString("pref_lock_screen_mode", "screen_lock_accessibility").commit()
        GestureActionHandler.handleAction(launcher, "lock_screen")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(launcher.application).nextStartedActivity.action)
    }

    @Test
    fun horizontalSwipeChangesPageAndHomeReturnsToDefaultPage() {
        // A leftward swipe from x 250 to 20 moves to page 1. After window focus is given, a HOME
        // intent brings the workspace back to page 0.
        swipe(300f, 300f, 250f, 20f)
        assertEquals(1, launcher.workspace.currentPage)
        controller.windowFocusChanged(true)
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        assertEquals(0, launcher.workspace.currentPage)
    }

    @Test
    fun overviewActionsOpenTheirScreens() {
        // show_overview opens a popup window, edit_page starts SettingsActivity, show_iconpack
        // shows a one-row chooser, and google_page moves the feed to position 1.
        App.sharedPreferences.edit().putString("pref_swipe_down_action", "show_overview").commit()
        swipe(100f, 600f)
        assertTrue(shadowOf(launcher.application).latestPopupWindow?.isShowing == true)
        GestureActionHandler.handleAction(launcher, "edit_page")
        assertEquals(SettingsActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
        GestureActionHandler.handleAction(launcher, "show_iconpack")
        val chooser = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(1, chooser.listView.adapter.count)
        GestureActionHandler.handleAction(launcher, "google_page")
        val feed = launcher.workspace.pageHolder.feedView as FeedClient.OverlayCallbacks
        assertEquals(1, feed.outer.feedPanel?.feed?.position)
    }
}
