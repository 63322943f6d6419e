package com.android.launcher3

import androidx.core.view.children
import com.android.launcher3.widget.WidgetsBottomSheet

object FloatingViewUtils {
    /**
     * Closes the sheets open in the launcher's drag layer.
     */
    @JvmStatic
    fun closeAll(launcher: Launcher, animate: Boolean, typeMask: Int) {
        launcher.dragLayer.children.filterIsInstance<WidgetsBottomSheet>().toList().forEach { it.handleClose(animate) }
    }
}
