package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class ShortcutInfo extends ItemInfo {
    public CharSequence originalTitle;
    public Bitmap originalIcon;
    public boolean isDrawerFolder;
    public String iconPackage;
    public String iconResource;
    private Bitmap icon;

    public ShortcutInfo(AppInfo app) {
        this.title = app.title;
        this.originalTitle = app.title;
        this.user = app.user;
        this.itemType = 0;
        this.intent = new Intent(app.intent);
    }

    public void setTitle(CharSequence title) {
        // An empty title removes the custom one and shows the original title again.
        this.title = TextUtils.isEmpty(title) ? this.originalTitle : title;
    }

    public void setCustomIcon(String iconPackage, String iconResource) {
        this.iconPackage = iconPackage;
        this.iconResource = iconResource;
    }

    public void setIcon(Context context, Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        // Without a custom icon the item shows its original one.
        return this.icon != null ? this.icon : this.originalIcon;
    }
}
