package com.android.launcher3;

/**
 * An item of a list that can be selected.
 */
public final class SelectableItem {
    public final boolean selected;
    public final int position;

    public SelectableItem(boolean selected, int position) {
        this.selected = selected;
        this.position = position;
    }
}
