/*
 * Builds a vertical list of three text options inside a focusable, wrap-content PopupWindow shown
 * at a point on the launcher's drag layer. Each option dismisses the popup, then passes its action
 * string to the gesture action handler.
 */
package com.android.launcher3.views

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.android.launcher3.GestureActionHandler
import com.android.launcher3.Launcher
import projekt.launcher.R

/**
 * The home screen's options at a touch point: settings, pages and the icon pack.
 */
class OptionsPopupView(private val launcher: Launcher) : LinearLayout(launcher) {
    val popup = PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    init {
        orientation = VERTICAL
        // -0xdededf is the opaque colour 0xFF212121, a dark grey, and the text colour -1 is opaque
        // white.
        setBackgroundColor(-0xdededf)
        addOption(R.string.settings, "launcher_settings")
        addOption(R.string.edit_page, "edit_page")
        addOption(R.string.icon_pack, "show_iconpack")
    }

    private fun addOption(label: Int, action: String) {
        addView(TextView(launcher).apply {
            setText(label)
            setTextColor(-1)
            // Padding is in raw pixels, not dp.
            setPadding(48, 32, 48, 32)
            setOnClickListener {
                popup.dismiss()
                GestureActionHandler.handleAction(launcher, action)
            }
        })
    }

    companion object {
        @JvmStatic
        fun show(launcher: Launcher, x: Float, y: Float): OptionsPopupView {
            val view = OptionsPopupView(launcher)
            // With NO_GRAVITY, x and y are truncated to whole pixels and measured from the
            // window's top-left corner.
            view.popup.showAtLocation(launcher.dragLayer, Gravity.NO_GRAVITY, x.toInt(), y.toInt())
            return view
        }
    }
}
