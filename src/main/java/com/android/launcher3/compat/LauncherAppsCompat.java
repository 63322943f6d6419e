/*
 * Wraps LauncherApps and the package manager to find the launchable activity for an explicit
 * intent and to badge a label for a user profile.
 */
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

public final class LauncherAppsCompat {
    private final Context context;
    private final LauncherApps launcherApps;

    private LauncherAppsCompat(Context context) {
        this.context = context;
        this.launcherApps = context.getSystemService(LauncherApps.class);
    }

    public static LauncherAppsCompat getInstance(Context context) {
        // Each call builds a new wrapper on the application context, so no activity is held.
        return new LauncherAppsCompat(context.getApplicationContext());
    }

    public final LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        // The intent's activity among its package's launchable activities; null when it has none.
        ComponentName component = intent.getComponent();
        // The intent must name a component, or getPackageName is called on null. Only that
        // package's launchable activities for the user are scanned, and a match needs both package
        // and class equal.
        for (LauncherActivityInfo info : this.launcherApps.getActivityList(component.getPackageName(), user)) {
            if (info.getComponentName().equals(component)) {
                return info;
            }
        }
        return null;
    }

    public final CharSequence getBadgedLabelForUser(CharSequence label, UserHandle user) {
        return this.context.getPackageManager().getUserBadgedLabel(label, user);
    }
}
