/*
 * Lists every activity that answers the create-shortcut intent, sorted by label, as rows that show
 * a label and an icon. The query and the sort run once in the constructor, so resolveInfos is a
 * fixed snapshot. getView uses the same row layout as the app chooser, reuses views through
 * ViewHolder tags and hides the radio button.
 */
package com.android.launcher3

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import projekt.launcher.R

class ShortcutCreatorAdapter(val context: Context) : BaseAdapter() {

    /**
     * Fixed at construction; activities installed or removed later do not show up until a new
     * adapter is built.
     */
    val resolveInfos: List<ResolveInfo>

    init {
        val shortcutsIntent = Intent(Intent.ACTION_CREATE_SHORTCUT)
            .addCategory(Intent.CATEGORY_DEFAULT)

        val packageManager = context.packageManager
        // Flags 0 adds no extra match filters, and an empty result gives an adapter with zero
        // rows.
        val activities = packageManager.queryIntentActivities(shortcutsIntent, 0)
        resolveInfos = ResolveInfoSorter.sort(activities,
            ShortcutLabelComparator(
                packageManager
            )
        )
    }

    /**
     * Both labels are loaded from the package manager anew on every comparison rather than cached.
     */
    private class ShortcutLabelComparator(private val packageManager: PackageManager) : Comparator<ResolveInfo> {

        override fun compare(a: ResolveInfo, b: ResolveInfo): Int {
            return AppSorter.compareStrings(
                a.activityInfo.loadLabel(packageManager).toString(),
                b.activityInfo.loadLabel(packageManager).toString()
            )
        }

    }

    override fun getCount(): Int {
        return resolveInfos.size
    }

    override fun getItem(position: Int): Any {
        return resolveInfos[position]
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

        val activityInfo = resolveInfos[position].activityInfo
        // Label and icon are loaded again on each bind, not cached.
        holder.title.text = activityInfo.loadLabel(context.packageManager).toString()
        holder.icon.setImageDrawable(activityInfo.loadIcon(context.packageManager))
        // This is set on every bind, so a reused view never shows the radio button.
        holder.radioButton.visibility = View.GONE

        return view
    }

    class ViewHolder(
        val title: TextView,
        val icon: ImageView,
        val radioButton: RadioButton
    )

}
