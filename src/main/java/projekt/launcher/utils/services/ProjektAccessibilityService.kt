package projekt.launcher.utils.services

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

/**
 * Performs the global actions (lock screen, recent apps) the gestures ask for. It reads no
 * window content and takes no events.
 */
class ProjektAccessibilityService : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

    override fun onUnbind(intent: Intent?): Boolean {
        instance = null
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    companion object {
        /**
         * The running service, null while the user has not enabled it.
         */
        var instance: ProjektAccessibilityService? = null
    }
}
