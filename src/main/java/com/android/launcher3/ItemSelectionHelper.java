package com.android.launcher3;

/**
 * Tracks selected items through its {@link ItemDelegate}.
 */
public final class ItemSelectionHelper {

    public interface ItemDelegate {
        boolean isSelected(Object item);

        int getPosition(Object item);
    }
}
