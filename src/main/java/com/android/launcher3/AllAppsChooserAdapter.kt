/*
 * Backs a single-choice list of launcher activities that starts with a "none" row and draws each
 * row's label, icon and radio button. The constructor works out which package counts as selected,
 * hands the incoming activities to AppSorter and puts a null entry in front of them. getView
 * reuses row views through ViewHolder tags. It checks the radio button of every row whose package
 * equals selectedPackage, or of the first row when nothing is selected.
 */
package com.android.launcher3

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import projekt.launcher.App
import projekt.launcher.R

class AllAppsChooserAdapter(
    val context: Context, allApps: List<LauncherActivityInfo>, preferenceKey: String?,
    usePreference: Boolean
) : BaseAdapter() {

    /**
     * Position 0 always holds null, which stands for the "none" choice; positions 1 onward hold
     * the allApps entries in the order they have after the sort call.
     */
    val apps: MutableList<LauncherActivityInfo?> = mutableListOf()

    /**
     * With usePreference, preferenceKey names a stored string whose value, or null if it is
     * absent, is the selected package; otherwise preferenceKey itself is taken as that package
     * name.
     */
    var selectedPackage: String? = if (usePreference) {
        App.instance.preferences.getString(preferenceKey, null)
    } else {
        preferenceKey
    }

    init {
        // A list with zero or one entry skips the sort call.
        if (allApps.size > 1) AppSorter.sort(allApps, AppLabelComparator())

        // Add none as option
        apps.add(null)
        // Add all apps
        apps.addAll(allApps)
    }

    override fun getCount(): Int {
        return apps.size
    }

    override fun getItem(position: Int): Any? {
        return apps[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.calendar_chooser, null)

            val title = view.findViewById<TextView>(R.id.title)
            val icon = view.findViewById<ImageView>(R.id.icon)
            val radioButton = view.findViewById<RadioButton>(R.id.radio)

            holder = ViewHolder(title, icon, radioButton)

            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val info = apps[position]
        // The none row borrows the system UI package's icon; the title is set first, so it is
        // still shown if that package lookup throws.
        if (info == null) {
            try {
                holder.title.text = context.getString(R.string.none)
                holder.icon.setImageDrawable(
                    context.packageManager.getApplicationIcon("com.android.systemui")
                )
            } catch (ignored: PackageManager.NameNotFoundException) { }
        } else {
            holder.title.text = info.label
            holder.icon.setImageDrawable(info.applicationInfo.loadIcon(context.packageManager))
            holder.radioButton.isChecked = false
        }

        // Example: with selectedPackage null, row 0 matches both terms; with selectedPackage
        // "a.b", every row whose app package is "a.b" is checked and row 0 is not, because null
        // never equals "a.b".
        holder.radioButton.isChecked =
            (selectedPackage == null && position == 0) || info?.applicationInfo?.packageName == selectedPackage

        return view
    }

    class ViewHolder(
        val title: TextView,
        val icon: ImageView,
        val radioButton: RadioButton
    )

    /**
     * Orders activities by their label text through AppSorter.compareStrings.
     */
    private class AppLabelComparator : Comparator<LauncherActivityInfo> {

        override fun compare(a: LauncherActivityInfo, b: LauncherActivityInfo): Int {
            return AppSorter.compareStrings(a.label.toString(), b.label.toString())
        }

    }

}
