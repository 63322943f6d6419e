/*
 * A vertical panel with a hidden search field over a scrolling grid; open shows it and fills the
 * grid through bind, and close hides it and empties the search. search opens the panel, shows the
 * field and hooks up a SearchCallback, whose afterTextChanged calls bind again with the typed
 * text. The panel and the workspace share state: open may set a blur effect on the workspace, and
 * close always removes it.
 */
package com.android.launcher3

import android.graphics.RenderEffect
import android.graphics.Shader
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.android.launcher3.folder.FolderIcon
import projekt.launcher.App
import projekt.launcher.R

/**
 * This enum has a single value; open and search accept it but never read it.
 */
enum class PanelType {
    DEFAULT
}

/**
 * The all-apps drawer: the apps that are not hidden and the drawer folders, with a search field.
 */
class AllAppsPanel(private val launcher: Launcher) : LinearLayout(launcher) {
    private val searchField = EditText(launcher).apply {
        setHint(R.string.search_apps)
        visibility = View.GONE
    }
    private val grid = GridLayout(launcher)
    private var searchCallback: SearchCallback? = null
    var isOpen = false
        private set

    init {
        orientation = VERTICAL
        visibility = View.GONE
        addView(searchField)
        // Height 0 with weight 1 lets the scroll view take all the height left below the search
        // field.
        addView(ScrollView(launcher).apply { addView(grid) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun open(type: PanelType) {
        setBackgroundColor(App.instance.settings.drawerBackgroundColor)
        bind()
        isOpen = true
        visibility = View.VISIBLE
        // With drawer blur on, the pages behind the drawer are blurred by the chosen strength.
        val prefs = App.instance.prefs
        // Blur applies only on Android S or later with the setting on; a stored 0 becomes radius
        // 1, and the default 50 gives a 50 by 50 blur.
        if (BlurSupport.isBlurSupported() && prefs.getBoolean("pages_enable_drawer_blur", false)) {
            val radius = prefs.getInt("pages_drawer_blur_strength", 50).coerceAtLeast(1).toFloat()
            launcher.workspace.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP))
        }
    }

    fun close() {
        isOpen = false
        // Cleared unconditionally, so a blur set by open never outlives the panel.
        launcher.workspace.setRenderEffect(null)
        visibility = View.GONE
        searchField.visibility = View.GONE
        // Clearing the text fires the attached SearchCallback, which rebinds the grid with an
        // empty query.
        searchField.text.clear()
    }

    fun search(type: PanelType, animate: Boolean, callback: SearchCallback) {
        open(type)
        searchField.visibility = View.VISIBLE
        // The watcher is added only on the first call, so the listener that stays attached is the
        // first one passed; later calls only replace the stored field.
        if (searchCallback == null) searchField.addTextChangedListener(callback)
        searchCallback = callback
        searchField.requestFocus()
        if (animate) {
            alpha = 0f
            animate().alpha(1f).start()
        }
    }

    /**
     * Shows the apps whose title holds [query]; the drawer folders only without a query.
     */
    fun bind(query: CharSequence = searchField.text) {
        val model = LauncherAppState.getInstance(launcher).launcherModel
        grid.removeAllViews()
        grid.columnCount = App.instance.settings.defaultDrawerColumns
        // Folders appear only with an empty query; a click replaces the grid with that folder's
        // contents, and a long click opens its edit sheet.
        if (query.isEmpty()) {
            for (folder in model.drawerFolders) {
                val icon = FolderIcon(launcher, folder)
                icon.setOnClickListener { bindViews(model.folderContents(folder).map { launcher.createItemView(it) }) }
                icon.setOnLongClickListener {
                    launcher.openEditSheet().bindFolder(folder, icon)
                    true
                }
                addCell(icon)
            }
        }
        // Matching ignores case, so "ma" keeps both "Maps" and "Gmail"; clear is false, so the
        // apps follow the folder icons just added.
        bindViews(model.visibleApps.filter { it.title.contains(query, true) }.map { launcher.createItemView(it) }, false)
    }

    private fun bindViews(views: List<View>, clear: Boolean = true) {
        if (clear) grid.removeAllViews()
        views.forEach { addCell(it) }
    }

    private fun addCell(view: View) {
        // Width 0 with column weight 1 splits each row evenly across the columns set from
        // defaultDrawerColumns.
        grid.addView(view, GridLayout.LayoutParams(
            GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)
        ).apply { width = 0 })
    }
}

/**
 * Filters the all-apps panel by what is typed in its search field.
 */
class SearchCallback(private val launcher: Launcher) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        // Runs on every change, including the one made when close clears the field.
        launcher.allAppsPanel.bind(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
