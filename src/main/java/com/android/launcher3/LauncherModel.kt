package com.android.launcher3

import android.content.ComponentName
import android.content.pm.LauncherApps
import android.os.Process
import android.os.UserHandle
import androidx.core.graphics.drawable.toBitmap
import org.json.JSONArray
import projekt.launcher.App

/**
 * Holds the launchable apps and the home-screen items, and binds them to the launcher.
 */
class LauncherModel(private val appState: LauncherAppState) {
    private val apps = mutableListOf<AppInfo>()
    // One home-screen item per app; an item keeps its own edits across reloads.
    private val workspaceItems = mutableListOf<ShortcutInfo>()
    private var loaded = false

    /** The apps that are not in the `all_apps_hide` set. */
    val visibleApps: List<AppInfo>
        get() {
            val hidden = App.instance.prefs.getStringSet("all_apps_hide", emptySet())!!
            return apps.filter { it.componentName.flattenToString() !in hidden }
        }

    private var folders = emptyList<FolderInfo>()

    /** The drawer folders stored by the drawer settings; a folder keeps its custom icon. */
    val drawerFolders: List<FolderInfo>
        get() {
            val stored = JSONArray(App.instance.prefs.getString("drawer_folders", null) ?: "[]")
            folders = (0 until stored.length()).map { i ->
                val folder = stored.getJSONObject(i)
                val contents = folder.getJSONArray("apps")
                FolderInfo().apply {
                    id = i
                    folderIcon = folders.getOrNull(i)?.folderIcon
                    title = folder.getString("title")
                    for (j in 0 until contents.length()) {
                        this.contents.add(ComponentName.unflattenFromString(contents.getString(j)))
                    }
                }
            }
            return folders
        }

    fun folderContents(folder: FolderInfo): List<ShortcutInfo> =
        apps.filter { it.componentName in folder.contents }.map { ShortcutInfo(it).apply { isDrawerFolder = true } }

    private fun loadApps(packageName: String?, user: UserHandle): List<AppInfo> =
        appState.context.getSystemService(LauncherApps::class.java).getActivityList(packageName, user).map { info ->
            AppInfo(info).apply {
                val entry = appState.model.entries[AppKey(componentName, user)]
                if (entry != null && entry.custom) title = entry.title
            }
        }

    /**
     * Loads the package's apps again, with their custom titles.
     */
    fun onPackageChanged(packageName: String?, user: UserHandle?) {
        apps.removeAll { it.componentName.packageName == packageName && it.user == user }
        apps.addAll(loadApps(packageName, user!!))
    }

    /**
     * Binds the apps to the launcher, loading them first if needed; a page of -1 keeps the current page.
     */
    fun reload(page: Int) {
        if (!loaded) {
            apps.addAll(loadApps(null, Process.myUserHandle()))
            loaded = true
        }
        apps.sortWith { a, b -> AppSorter.compareStrings(a.title.toString(), b.title.toString()) }
        workspaceItems.retainAll { item -> apps.any { it.componentName == item.targetComponent } }
        for (app in apps) {
            if (workspaceItems.none { it.targetComponent == app.componentName }) {
                workspaceItems.add(ShortcutInfo(app).apply { originalIcon = appState.model.getIcon(app, false).toBitmap() })
            }
        }
        appState.launcher?.bindItems(workspaceItems, page)
    }
}
