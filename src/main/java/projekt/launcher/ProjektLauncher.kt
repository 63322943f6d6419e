package projekt.launcher

import com.android.launcher3.Launcher

/**
 * The home activity.
 */
class ProjektLauncher : Launcher()
