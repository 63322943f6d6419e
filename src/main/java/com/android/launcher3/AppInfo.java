/*
 * Builds a launcher item from a system activity record by copying its component, label and user
 * and making the intent that starts it.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;

public class AppInfo extends ItemInfo {
    public final ComponentName componentName;

    public AppInfo(LauncherActivityInfo info) {
        this.componentName = info.getComponentName();
        this.title = info.getLabel();
        this.user = info.getUser();
        this.itemType = 0;
        // A launcher MAIN intent that starts in a new task, or brings an existing task forward
        // reset if needed.
        this.intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(this.componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
