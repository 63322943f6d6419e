/*
 * Lays out item views as pages of cells on a paged view and opens the home-screen options.
 * bindItems rebuilds every page from a flat list of views. showOverviewOptions reads two request
 * flags, clears the one it acts on, and opens settings, an icon-pack chooser or the options popup
 * at the workspace centre. HideEndAction finishes a fade by hiding a view and clearing
 * contentVisible.
 */
package com.android.launcher3

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.Process
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import com.android.launcher3.views.OptionsPopupView
import projekt.launcher.App
import projekt.launcher.R
import projekt.launcher.activities.SettingsActivity

/**
 * The home screen pages; every child is a [CellLayout].
 */
class Workspace(context: Context) : PagedView(context) {
    var contentVisible = true
    var editPageRequested = false
    var iconPackRequested = false
    val pageHolder = PageHolder()

    class PageHolder {
        var feedView: View? = null
    }

    fun moveToDefaultPage() = snapToPage(0)

    fun bindItems(views: List<View>, columns: Int, rows: Int) {
        removeAllViews()
        // Views are split into pages of columns*rows, e.g. 10 views on a 4x2 grid give pages of 8
        // and 2. An empty list still makes one empty page, and zero columns or rows makes chunked
        // throw.
        for (page in views.chunked(columns * rows).ifEmpty { listOf(emptyList()) }) {
            val cellLayout = CellLayout(context, columns)
            for (view in page) {
                // Undefined specs let the grid place views in order, and width 0 with column
                // weight 1 gives each column an equal share of the page width.
                cellLayout.cellContents.addView(view, GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)
                ).apply { width = 0 })
            }
            addView(cellLayout)
        }
    }

    /**
     * Opens the pages settings or the icon-pack choice when one was asked for, else the options popup.
     */
    fun showOverviewOptions() {
        val launcher = Launcher.getLauncher(context)
        // The edit-page flag wins when both flags are set. Each flag is cleared before acting, so
        // the next call falls through to the popup.
        when {
            editPageRequested -> {
                editPageRequested = false
                launcher.startActivity(Intent(launcher, SettingsActivity::class.java))
            }
            iconPackRequested -> {
                iconPackRequested = false
                val packs = LauncherAppState.getInstance(context).popupHelper.iconPackPackages
                // These are the launchable activities of this user whose package is an installed
                // icon pack.
                val apps = context.getSystemService(LauncherApps::class.java)
                    .getActivityList(null, Process.myUserHandle())
                    .filter { it.applicationInfo.packageName in packs }
                val adapter = AllAppsChooserAdapter(launcher, apps, "pref_icon_pack", true)
                // Choosing an entry stores its package as the icon pack; a null item stores an
                // empty package name.
                AlertDialog.Builder(launcher)
                    .setTitle(R.string.icon_pack)
                    .setAdapter(adapter) { _, which ->
                        val app = adapter.getItem(which) as LauncherActivityInfo?
                        App.instance.settings.setIconPack(app?.applicationInfo?.packageName ?: "")
                    }
                    .show()
            }
            else -> OptionsPopupView.show(launcher, width / 2f, height / 2f)
        }
    }
}

/**
 * One page of the workspace; [cellContents] holds the page's item views.
 */
class CellLayout(context: Context, columns: Int) : FrameLayout(context) {
    val cellContents = GridLayout(context).apply { columnCount = columns }

    init {
        addView(cellContents)
    }
}

/**
 * Ends the fade of hidden page contents in the same state as an instant hide.
 */
class HideEndAction(private val view: View, private val workspace: Workspace) : Runnable {
    override fun run() {
        view.visibility = View.GONE
        workspace.contentVisible = false
    }
}
