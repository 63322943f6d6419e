/*
 * Reads selection state and position straight from SelectableItem objects for the selection
 * helper, and the helper passed in is not kept.
 */
package com.android.launcher3;

public class ItemSelectionAdapter implements ItemSelectionHelper.ItemDelegate {
    public ItemSelectionAdapter(ItemSelectionHelper helper) {}

    @Override // com.android.launcher3.ItemSelectionHelper.ItemDelegate
    public boolean isSelected(Object obj) {
        // Any object that is not a SelectableItem throws ClassCastException.
        return ((SelectableItem)obj).selected;
    }

    @Override // com.android.launcher3.ItemSelectionHelper.ItemDelegate
    public int getPosition(Object obj) {
        return ((SelectableItem)obj).position;
    }
}
