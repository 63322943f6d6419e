/*
 * Edits one JSON list of app groups kept in preferences, rebuilding the screen from storage after
 * every change. Adding a group goes through a title dialog, then a multi-choice app dialog.
 * Removing one goes through a confirm dialog. Each save reads the list afresh, changes it and
 * writes it through the launcher settings.
 */
package projekt.launcher.fragments.layout.pages

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.json.JSONArray
import org.json.JSONObject
import projekt.launcher.App
import projekt.launcher.R

/**
 * Drawer folders and drawer tabs: both are a list of named groups of apps, stored as
 * `[{"title":"Games","apps":["pkg/pkg.Cls", ...]}, ...]`. The navigation argument "key" says
 * which list this screen edits: "drawer_folders" or "drawer_tabs".
 */
class DrawerGroupFragment : PreferenceFragmentCompat() {
    /**
     * The key is read on first use; a missing arguments bundle or key throws.
     */
    private val groupsKey by lazy { requireArguments().getString("key")!! }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())
        showGroups()
    }

    /**
     * This reads the same prefs file the settings writers use. No stored value gives an empty
     * list, while malformed text makes JSONArray throw.
     */
    private fun readGroups() = JSONArray(App.instance.prefs.getString(groupsKey, null) ?: "[]")

    private fun writeGroups(groups: JSONArray) {
        // Only "drawer_tabs" goes to the tabs setting; any other key is written as drawer folders.
        if (groupsKey == "drawer_tabs") {
            App.instance.settings.setDrawerTabs(groups.toString())
        } else {
            App.instance.settings.setDrawerFolders(groups.toString())
        }
    }

    /**
     * One "add" entry, then one entry per stored group; tapping a group offers to remove it.
     */
    private fun showGroups() {
        val context = requireContext()
        val screen = preferenceScreen
        // Clearing first keeps entries from piling up on each rebuild.
        screen.removeAll()
        screen.addPreference(Preference(context).apply {
            setTitle(R.string.drawer_group_add)
            setOnPreferenceClickListener {
                askTitle()
                true
            }
        })
        val groups = readGroups()
        for (i in 0 until groups.length()) {
            val group = groups.getJSONObject(i)
            screen.addPreference(Preference(context).apply {
                title = group.getString("title")
                summary = getString(R.string.drawer_group_apps, group.getJSONArray("apps").length())
                setOnPreferenceClickListener {
                    // i is the group's position when the screen was built. The screen is rebuilt
                    // after every removal, so positions stay in step with storage.
                    confirmRemove(i, title)
                    true
                }
            })
        }
    }

    private fun askTitle() {
        val input = EditText(requireContext())
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.drawer_group_name)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> pickApps(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun pickApps(title: String) {
        val pm = requireContext().packageManager
        val apps = pm.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0
        ).sortedBy { it.loadLabel(pm).toString() }
        val labels = apps.map { it.loadLabel(pm) }.toTypedArray()
        val checked = BooleanArray(apps.size)
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMultiChoiceItems(labels, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val components = JSONArray()
                apps.forEachIndexed { i, app ->
                    if (checked[i]) {
                        val info = app.activityInfo
                        // Each app is stored as package/class text, e.g. a.b/a.b.Main.
                        components.put(ComponentName(info.packageName, info.name).flattenToString())
                    }
                }
                // The group is appended even when its title is empty or no app was checked.
                writeGroups(readGroups().put(JSONObject().put("title", title).put("apps", components)))
                showGroups()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun confirmRemove(index: Int, title: CharSequence?) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(R.string.drawer_group_remove)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val groups = readGroups()
                // JSONArray.remove shifts every later group down by one.
                groups.remove(index)
                writeGroups(groups)
                showGroups()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
