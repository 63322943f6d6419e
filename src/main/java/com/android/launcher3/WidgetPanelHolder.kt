package com.android.launcher3

import java.io.IOException

object WidgetPanelHolder {
    var widgetPanel: WidgetPanel? = null

    @JvmStatic
    fun initialize(launcher: Launcher?) {
        if (widgetPanel == null && launcher != null) widgetPanel = WidgetPanel()
    }

    class WidgetPanel {
        /**
         * Locks the screen as root by sending the power key; without su nothing happens.
         */
        fun lockScreen() {
            try {
                Runtime.getRuntime().exec(arrayOf("su", "-c", "input keyevent 26"))
            } catch (_: IOException) {
            }
        }
    }
}
