/*
 * Registers a fake launchable app with Robolectric so that tests can see it through both the
 * package manager and LauncherApps. install builds one ApplicationInfo and shares it between the
 * package and its activity. It then adds a MAIN/LAUNCHER intent filter so launcher-intent queries
 * resolve the activity. Last, it wraps the activity in a LauncherActivityInfo and adds that to the
 * LauncherApps shadow for the current user. The tests call it before building the activity under
 * test.
 */
package projekt.launcher

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Installs launchable apps in Robolectric's package manager and launcher apps service.
 */
object TestApps {
    fun install(packageName: String, className: String, label: String): LauncherActivityInfo {
        val context: Context = RuntimeEnvironment.getApplication()
        val app = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            targetSdkVersion = 34
        }
        val activity = ActivityInfo().apply {
            this.packageName = packageName
            name = className
            nonLocalizedLabel = label
            applicationInfo = app
            exported = true
        }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = app
        })
        pm.addOrUpdateActivity(activity)
        val component = ComponentName(packageName, className)
        // Without this filter the activity is installed but is not returned by queries for
        // launchable apps.
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        val internal = LauncherActivityInfoInternal(activity, IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())
        // The LauncherActivityInfo constructor that takes a context and the internal wrapper is
        // called through reflection, with accessibility forced on before newInstance.
        val info = LauncherActivityInfo::class.java
            .getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
            .apply { isAccessible = true }
            .newInstance(context, internal)
        // The same Process.myUserHandle() is given to the internal wrapper, so the entry and the
        // user it is registered under agree.
        shadowOf(context.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), info)
        return info
    }
}
