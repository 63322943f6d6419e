/*
 * Maps gesture action strings to launcher, system and app behaviours through one dispatcher,
 * handleAction, which runs the matching branch and reports the outcome as a Boolean. Most branches
 * reach the running launcher through LauncherAppState.getInstanceNoCreate() and do nothing when no
 * launcher is held. A few get it from the passed context instead. Actions that need the
 * accessibility service go through checkAccessibilityService first, which sends the user to
 * accessibility settings when no service instance exists. App and shortcut launches go through
 * startIntentSafely, which resolves a component before handing the start to the launcher.
 */
package com.android.launcher3

import android.accessibilityservice.AccessibilityService
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.RemoteException
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.android.launcher3.views.OptionsPopupView
import java.net.URISyntaxException
import projekt.launcher.App
import projekt.launcher.R
import projekt.launcher.activities.SettingsActivity
import projekt.launcher.fragments.behaviour.GesturesFragment
import projekt.launcher.utils.services.ProjektAccessibilityService

/**
 * Holds no state of its own; every member reads shared launcher or app singletons at call time, so
 * results depend on whether a launcher instance currently exists.
 */
object GestureActionHandler {
    /**
     * Returns false only for an unknown action, a missing or unlaunchable value in the two custom
     * branches, or a shortcut URI that fails to parse or start. Every other branch returns true
     * even when it did nothing, e.g. all_apps with alreadyOpen set, or show_overview with a null
     * point. value is read only by the custom branches, and point only by show_overview.
     */
    fun handleAction(
            context: Context,
            action: String,
            value: String? = null,
            alreadyOpen: Boolean = false,
            point: PointF? = null,
            keepOpen: Boolean = false
    ): Boolean {
        when (action) {
            "all_apps" -> {
                // alreadyOpen only suppresses the open call; the action still counts as handled
                // and still triggers the notification at the end.
                if (!alreadyOpen) openAllApps()
            }
            "google_search" -> {
                openGoogleSearch()
            }
            "google_page" -> {
                openGoogleFeed()
            }
            "assistant" -> {
                AssistantHelper.launch(context)
            }
            "default_page" -> {
                val launcher = LauncherAppState.getInstanceNoCreate().launcher
                launcher?.workspace?.moveToDefaultPage()
            }
            "launcher_settings" -> {
                context.startActivity(Intent(context, SettingsActivity::class.java))
            }
            "lock_screen" -> {
                performSystemAction(context)
            }
            "show_recent_apps" -> {
                // When the service instance is missing, this opens accessibility settings and
                // skips the recents action, yet handleAction still returns true.
                if (checkAccessibilityService(context))
                    ProjektAccessibilityService.instance?.performGlobalAction(
                        AccessibilityService.GLOBAL_ACTION_RECENTS
                    )
            }
            "qs_pulldown" -> {
                expandNotificationsPanel()
            }
            "qs_expand" -> {
                expandSettingsPanel()
            }
            "app_search" -> {
                // Runs only when the drawer search bar setting is on. The second argument is true
                // only while the launcher is started and not force-invisible, and false otherwise.
                if (App.instance.settings.isDrawerSearchBarShown()) {
                    val launcher = LauncherAppState.getInstanceNoCreate().launcher
                    if (launcher != null)
                        launcher.allAppsPanel.search(
                            PanelType.DEFAULT,
                            !launcher.isForceInvisible && launcher.isStarted,
                            SearchCallback(launcher)
                        )
                }
            }
            "sesame_search" -> {
                openSesameSearch()
            }
            "hide_content" -> {
                val launcher = LauncherAppState.getInstanceNoCreate().launcher
                if (launcher != null) {
                    val workspace = launcher.workspace

                    // Toggles the contents of every page; only the current page is animated
                    val count = workspace.childCount
                    if (count > 0) {
                        for (i in 0 ..< count) {
                            val cellLayout = workspace.getChildAt(i) as CellLayout
                            val view = cellLayout.cellContents
                            val visibleChange = workspace.currentPage == i

                            // A page counts as shown when it is VISIBLE with nonzero alpha. A
                            // fully shown page (alpha 1) is hidden, while one mid-fade (alpha
                            // between 0 and 1) is left untouched. Any other page, whether not
                            // VISIBLE or at alpha 0, is shown again.
                            if (view.visibility == View.VISIBLE && view.alpha != 0f) {
                                if (view.visibility == View.VISIBLE && view.alpha == 1f) {
                                    // Off-screen pages switch at once. The current page fades out
                                    // instead, and HideEndAction, which is handed the view and
                                    // workspace, runs when the fade ends.
                                    if (!visibleChange) {
                                        view.alpha = 0f
                                        view.visibility = View.GONE
                                        // contentVisible is written on every page that changes, so
                                        // after the loop it holds the value from the last page
                                        // that changed.
                                        workspace.contentVisible = false
                                    } else
                                        view
                                            .animate()
                                            .alpha(0f)
                                            .withEndAction(HideEndAction(view, workspace))
                                            .start()
                                }
                            } else {
                                workspace.contentVisible = true
                                view.visibility = View.VISIBLE

                                if (!visibleChange) view.alpha = 1f
                                else {
                                    // Alpha is reset to 0 before animating so the fade starts from
                                    // transparent, even when the view was hidden with a stale
                                    // alpha of 1.
                                    view.alpha = 0f
                                    view.animate().alpha(1f).start()
                                }
                            }
                        }
                    }
                }
            }
            "show_overview" -> {
                if (point != null) {
                    val launcher =
                        LauncherAppState.getInstanceNoCreate().launcher
                    if (launcher != null) {
                        // Floating views are closed and any auto-cancel action mode is finished
                        // before the popup opens at the gesture's x and y.
                        FloatingViewUtils.closeAll(launcher, true, 1023)
                        launcher.finishAutoCancelActionMode()

                        OptionsPopupView.show(launcher, point.x, point.y)
                    }
                }
            }
            "edit_page" -> {
                // Unlike most branches, this takes the Launcher from the given context. The
                // request flag is set first and then the overview options are shown; show_iconpack
                // follows the same steps with iconPackRequested.
                val workspace = Launcher.getLauncher(context).workspace
                workspace.editPageRequested = true
                workspace.showOverviewOptions()
            }
            "show_iconpack" -> {
                val workspace = Launcher.getLauncher(context).workspace
                workspace.iconPackRequested = true
                workspace.showOverviewOptions()
            }
            "custom_app" -> {
                if (value == null) return false
                // Returns false when the package manager has no launch intent for the package,
                // e.g. when it isn't installed or has no launchable activity.
                val intent = context.packageManager.getLaunchIntentForPackage(value)
                    ?: return false
                startIntentSafely(context, intent)
            }
            "custom_shortcut" -> {
                if (value == null) return false
                try {
                    // For custom_shortcut, value is an intent URI. A malformed URI, or one that no
                    // activity handles, returns false and skips the notification.
                    val intent = Intent.parseUri(value, 0)
                    if (!startIntentSafely(context, intent)) return false
                } catch (e: URISyntaxException) {
                    return false
                }
            }
            else -> {
                return false
            }
        }

        // Every branch that did not return early reaches this point. keepOpen lets a caller skip
        // the notification while still getting true.
        if (!keepOpen) FeatureFlags.notifyActionHandled()

        return true
    }

    fun checkAccessibilityService(context: Context): Boolean {
        // On failure this starts the accessibility settings screen as a new task and shows a long
        // toast, then returns false. Callers perform a global action only when it returns true.
        return if (ProjektAccessibilityService.instance == null) {
            context.startActivity(
                Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            Toast.makeText(context, R.string.accessibility_service_toast, Toast.LENGTH_LONG).show()
            false
        } else
            true
    }

    @JvmStatic
    fun openAllApps() {
        // Does nothing when no launcher or panel is held.
        LauncherAppState.getInstanceNoCreate().launcher?.allAppsPanel?.open(PanelType.DEFAULT)
    }

    @JvmStatic
    fun openGoogleSearch() {
        try {
            // The activity is named explicitly. If it is absent, the ActivityNotFoundException is
            // caught and the gesture has no effect.
            val component =
                ComponentName(
                    "com.google.android.googlequicksearchbox",
                    "com.google.android.googlequicksearchbox.SearchActivity"
                )
            val intent = Intent(Intent.ACTION_WEB_SEARCH).setComponent(component)
            LauncherAppState.getInstanceNoCreate().launcher?.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    @JvmStatic
    fun openSesameSearch() {
        try {
            // The intent names both an action and a package. When that app is absent,
            // startActivity throws and the exception is swallowed.
            val intent = Intent("ninja.sesame.app.action.OPEN_SEARCH").apply {
                setPackage("ninja.sesame.app.edge")
            }
            LauncherAppState.getInstanceNoCreate().launcher?.startActivity(intent)
        } catch (_: ActivityNotFoundException) {}
    }

    @JvmStatic
    fun openGoogleFeed() {
        LauncherAppState.getInstanceNoCreate().launcher?.apply {
            // isInTransition() != false is true for both true and null, so the feed is scrolled
            // only when a workspace exists and is not in a transition.
            if (workspace?.isInTransition() != false)
                return@apply

            // The feed view is cast to FeedClient.OverlayCallbacks to reach the feed through its
            // outer panel. A null panel or feed skips the scroll, and a RemoteException from
            // scrollToFeed is ignored.
            val feedView = workspace.pageHolder.feedView ?: return@apply
            (feedView as FeedClient.OverlayCallbacks).outer.feedPanel?.feed?.apply {
                try {
                    scrollToFeed(1)
                } catch (e: RemoteException) {
                }
            }
        }
    }

    // StatusBarManager is not public API, so its panel methods are called via reflection
    @JvmStatic
    fun expandSettingsPanel() {
        val launcher = LauncherAppState.getInstanceNoCreate().launcher ?: return
        try {
            // Any exception from the class lookup, method lookup or invocation is caught, so the
            // gesture fails quietly.
            val cls = Class.forName("android.app.StatusBarManager")
            cls.getMethod("expandSettingsPanel")
                .invoke(launcher.getSystemService("statusbar"))
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun expandNotificationsPanel() {
        val launcher = LauncherAppState.getInstanceNoCreate().launcher ?: return
        try {
            val cls = Class.forName("android.app.StatusBarManager")
            // Same reflective path as expandSettingsPanel, calling the notifications panel method
            // instead.
            cls.getMethod("expandNotificationsPanel")
                .invoke(launcher.getSystemService("statusbar"))
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun performSystemAction(context: Context) {
        // Root mode locks through the widget panel.
        when (App.instance.settings.lockScreenMode) {
            // When the admin component isn't active, the add-admin screen is opened and no lock
            // happens on this call. Only a call made while the admin is already active reaches
            // lockNow.
            LockScreenMode.DEVICE_ADMIN -> {
                val launcher = LauncherAppState.getInstanceNoCreate().launcher ?: return
                var adminActive = true
                val dpm = launcher.getSystemService(DevicePolicyManager::class.java)!!
                val comp = ComponentName(launcher, GesturesFragment.DeviceAdminHandler::class.java)
                if (!dpm.isAdminActive(comp)) {
                    adminActive = false
                    val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, comp)
                    // The request description is formatted with the app name as its single
                    // argument.
                    val explanation =
                        String.format(
                            launcher.getString(R.string.device_admin_request_desc),
                            launcher.getString(R.string.app_name)
                        )
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation)
                    launcher.startActivity(intent)
                }

                if (adminActive)
                    launcher.getSystemService(DevicePolicyManager::class.java)?.lockNow()
            }
            LockScreenMode.ACCESSIBILITY -> {
                // Both conditions must hold. When the flag is off, the service check and its
                // settings redirect never run.
                if (FeatureFlags.ACCESSIBILITY_LOCK_SUPPORTED)
                    if (checkAccessibilityService(context))
                        ProjektAccessibilityService.instance?.performGlobalAction(
                            AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN
                        )
            }
            LockScreenMode.ROOT -> {
                val launcher = LauncherAppState.getInstanceNoCreate().launcher
                // The holder is initialized with the current launcher before its panel is used. If
                // no panel exists after that, the lock is skipped.
                WidgetPanelHolder.initialize(launcher)
                WidgetPanelHolder.widgetPanel?.lockScreen()
            }
        }
    }

    fun startIntentSafely(context: Context, intent: Intent): Boolean {
        // The flag is added to the caller's intent object itself, so the passed intent is changed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // An explicit component is used as is; otherwise the one the package manager resolves is
        // used. When nothing resolves, nothing starts and false is returned.
        val componentName =
            intent.component
                ?: context.packageManager.resolveActivity(intent, 0)?.componentInfo?.run {
                    // Built from the resolved activity's package and class name; an intent with no
                    // match resolves to null and returns false.
                    ComponentName(packageName, name)
                } ?: return false

        // The start is wrapped in a lambda so Launcher.startApp runs it with the resolved
        // component. The true result only reports that a component was found, not that the
        // activity started.
        val startIntent: () -> Unit = { context.startActivity(intent) }

        Launcher.getLauncher(context).startApp(componentName, startIntent)
        return true
    }
}
