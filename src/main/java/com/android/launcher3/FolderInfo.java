/*
 * A folder item with its contents as component names and an optional custom icon bitmap.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo extends ItemInfo {
    // Index of this folder in the "drawer_folders" JSON array
    public int id;
    /**
     * Final, so the contents are changed in place rather than replaced.
     */
    public final List<ComponentName> contents = new ArrayList<>();
    public Bitmap folderIcon;

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setFolderIcon(Bitmap icon) {
        this.folderIcon = icon;
    }
}
