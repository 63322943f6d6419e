/*
 * Builds the home screen's view tree in onCreate, registers itself in the shared LauncherAppState,
 * and asks the model to reload, which calls back into bindItems to make one icon view per item.
 * Touches go to a gesture detector while the all-apps panel is closed. Taps, swipes, two-finger
 * gestures and the Home and Back keys all end in runGesture, which reads the stored action and
 * passes it to GestureActionHandler.
 */
package com.android.launcher3

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.util.TypedValue
import android.view.ActionMode
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.android.launcher3.widget.WidgetsBottomSheet
import kotlin.math.abs
import projekt.launcher.App
import projekt.launcher.R
import projekt.launcher.views.EditBottomSheet

/**
 * The home screen: pages of apps in the workspace, the all-apps panel above them, and the gestures
 * that run the actions chosen in the gesture settings.
 */
open class Launcher : AppCompatActivity() {
    lateinit var dragLayer: FrameLayout
    lateinit var workspace: Workspace
    lateinit var allAppsPanel: AllAppsPanel
    var isForceInvisible = false
    var isStarted = false
        private set
    private var autoCancelActionMode: ActionMode? = null
    private lateinit var gestures: Gestures

    val iconCache: AppIconCache
        get() = LauncherAppState.getInstance(this).model

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appState = LauncherAppState.getInstance(this)
        // Registered before reload so that the model's bindItems call reaches this launcher.
        appState.launcher = this
        appState.appTheme = AppTheme(this)
        dragLayer = FrameLayout(this)
        workspace = Workspace(this)
        allAppsPanel = AllAppsPanel(this)
        dragLayer.addView(workspace)
        dragLayer.addView(allAppsPanel)
        setContentView(dragLayer)
        gestures = Gestures()
        // Runs last because binding needs the workspace and panel to exist already; page 0 shows
        // the first page.
        appState.launcherModel.reload(0)
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
        // The feed page exists while the minus-one page is enabled.
        workspace.pageHolder.feedView = if (App.instance.settings.isMinusOneEnabled)
            FeedClient.OverlayCallbacks(this, FeedClient(this)) else null
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    override fun onDestroy() {
        super.onDestroy()
        val appState = LauncherAppState.getInstance(this)
        // The identity check keeps an old launcher that is finishing from clearing a newer one
        // that has already registered itself.
        if (appState.launcher === this) appState.launcher = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Home pressed while the home screen is already in front.
        if (hasWindowFocus() && intent.hasCategory(Intent.CATEGORY_HOME)) {
            if (allAppsPanel.isOpen) allAppsPanel.close() else runGesture("pref_home_down_action")
        }
    }

    @Deprecated("Back gesture of the home screen")
    override fun onBackPressed() {
        when {
            // An open widgets sheet is closed first, then the panel; only when neither is open
            // does Back run its gesture action.
            dragLayer.children.any { it is WidgetsBottomSheet } -> FloatingViewUtils.closeAll(this, true, 1023)
            allAppsPanel.isOpen -> allAppsPanel.close()
            else -> runGesture("pref_back_down_action")
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Gestures are fed only while the panel is closed, but the event is always dispatched to
        // the views as well.
        if (!allAppsPanel.isOpen) gestures.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onActionModeStarted(mode: ActionMode) {
        super.onActionModeStarted(mode)
        // The mode is remembered so finishAutoCancelActionMode can end it; the field is cleared
        // when the mode finishes.
        autoCancelActionMode = mode
    }

    override fun onActionModeFinished(mode: ActionMode) {
        super.onActionModeFinished(mode)
        autoCancelActionMode = null
    }

    fun finishAutoCancelActionMode() {
        autoCancelActionMode?.finish()
    }

    fun startApp(component: ComponentName, start: () -> Unit) {
        allAppsPanel.close()
        start()
    }

    /**
     * Runs the action stored for a gesture key with the value stored under its `_package` key.
     */
    fun runGesture(key: String, point: PointF? = null): Boolean {
        // Swipe up takes its action from settings, and other keys read the preference with an
        // empty default. For example, pref_double_tap_action pairs with pref_double_tap_package.
        val prefs = App.sharedPreferences
        val action = if (key == "pref_swipe_up_action") App.instance.settings.swipeUpAction
        else prefs.getString(key, "")!!
        val value = prefs.getString(key.replace("_action", "_package"), null)
        return GestureActionHandler.handleAction(this, action, value, allAppsPanel.isOpen, point)
    }

    fun bindItems(items: List<ItemInfo>, page: Int) {
        val settings = App.instance.settings
        val profile = LauncherAppState.getInstance(this).invariantDeviceProfile
        // Columns come straight from settings, while rows pass the grid's row count to
        // getDesktopRows.
        workspace.bindItems(items.map { createItemView(it) }, settings.defaultDesktopColumns,
            settings.getDesktopRows(profile.numRows))
        // A negative page skips snapping, and an open panel is bound again to show the new items.
        if (page >= 0) workspace.snapToPage(page)
        if (allAppsPanel.isOpen) allAppsPanel.bind()
    }

    fun createItemView(info: ItemInfo): TextView = TextView(this).apply {
        // The icon is 48 dp square; at a density of 2.75 that is 132 pixels.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        val icon = iconCache.getIcon(info, false).apply { setBounds(0, 0, size, size) }
        setCompoundDrawables(null, icon, null, null)
        text = info.title
        gravity = Gravity.CENTER_HORIZONTAL
        maxLines = 1
        setTextColor(-1)
        // A copy of the item's intent is started, so the launch does not change the stored intent.
        setOnClickListener { GestureActionHandler.startIntentSafely(this@Launcher, Intent(info.intent)) }
        setOnLongClickListener {
            openEditSheet().populateAndShow(info)
            true
        }
    }

    /**
     * dragLayer is passed only for layout parameters; with attachToRoot false the sheet is not
     * added here.
     */
    fun openEditSheet(): EditBottomSheet =
        layoutInflater.inflate(R.layout.edit_bottom_sheet, dragLayer, false) as EditBottomSheet

    private inner class Gestures : GestureDetector.SimpleOnGestureListener() {
        /**
         * Long-press detection is off; long presses on icons go to their own listeners.
         */
        private val detector = GestureDetector(this@Launcher, this).apply { setIsLongpressEnabled(false) }
        /**
         * The most fingers seen since the first finger went down, so a gesture that ever had two
         * fingers counts as a two-finger gesture.
         */
        private var pointers = 1
        private var twoFingerDown = 0L
        private var lastTwoFingerTap = 0L

        fun onTouchEvent(ev: MotionEvent) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> pointers = 1
                MotionEvent.ACTION_POINTER_DOWN -> {
                    pointers = maxOf(pointers, ev.pointerCount)
                    if (ev.pointerCount == 2) twoFingerDown = ev.eventTime
                }
                // A second finger lifted within the tap timeout counts as a two-finger tap. Two
                // such taps within the double-tap timeout run the action, and the reset makes a
                // third tap start a new pair. Gestures that reached three fingers never count.
                MotionEvent.ACTION_POINTER_UP -> if (pointers == 2 &&
                    ev.eventTime - twoFingerDown < ViewConfiguration.getTapTimeout()) {
                    if (ev.eventTime - lastTwoFingerTap < ViewConfiguration.getDoubleTapTimeout()) {
                        lastTwoFingerTap = 0
                        runGesture("pref_two_finger_double_tap_action", PointF(ev.x, ev.y))
                    } else {
                        lastTwoFingerTap = ev.eventTime
                    }
                }
            }
            // Every event also goes to the detector, after the bookkeeping above has updated
            // pointers.
            detector.onTouchEvent(ev)
        }

        /**
         * Only single-finger double taps run an action; with more fingers it returns false.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean =
            pointers == 1 && runGesture("pref_double_tap_action", PointF(e.x, e.y))

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (abs(velocityX) > abs(velocityY)) {
                // A swipe left, with negative velocityX, moves to the next page, and a swipe right
                // moves to the previous one.
                workspace.snapToPage(workspace.currentPage + if (velocityX < 0) 1 else -1)
                return true
            }
            val fingers = if (pointers > 1) "two_finger_" else ""
            // For example, a two-finger upward fling reads pref_two_finger_swipe_up_action.
            return runGesture("pref_${fingers}swipe_${if (velocityY < 0) "up" else "down"}_action", PointF(e2.x, e2.y))
        }
    }

    companion object {
        @JvmStatic
        fun getLauncher(context: Context): Launcher {
            var c = context
            // Unwraps ContextWrapper layers until a Launcher or a wrapper with no base is found,
            // then falls back to the launcher registered in LauncherAppState.
            while (c !is Launcher && c is ContextWrapper && c.baseContext != null) c = c.baseContext
            return c as? Launcher ?: LauncherAppState.getInstance(context).launcher
        }
    }
}
