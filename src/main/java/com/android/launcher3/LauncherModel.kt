package com.android.launcher3

import android.content.ComponentName
import android.content.pm.LauncherApps
import android.os.Process
import android.os.UserHandle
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

    /** The drawer folders stored by the drawer settings. */
    val drawerFolders: List<FolderInfo>
        get() {
            val folders = JSONArray(App.instance.prefs.getString("drawer_folders", null) ?: "[]")
            return (0 until folders.length()).map { i ->
                val folder = folders.getJSONObject(i)
                val contents = folder.getJSONArray("apps")
                FolderInfo().apply {
                    id = i
                    title = folder.getString("title")
                    for (j in 0 until contents.length()) {
                        this.contents.add(ComponentName.unflattenFromString(contents.getString(j)))
                    }
                }
            }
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
            if (workspaceItems.none { it.targetComponent == app.componentName }) workspaceItems.add(ShortcutInfo(app))
        }
        appState.launcher?.bindItems(workspaceItems, page)
    }
}
