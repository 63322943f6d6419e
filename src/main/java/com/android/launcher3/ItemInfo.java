package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.os.UserHandle;

public class ItemInfo {
    public CharSequence title;
    public int itemType;
    public Intent intent;
    public UserHandle user;

    public ComponentName getTargetComponent() {
        // Items without an intent (such as folders) have no target component.
        return this.intent != null ? this.intent.getComponent() : null;
    }
}
