/*
 * A bottom sheet that attaches itself to the launcher's drag layer when shown and detaches when
 * closed, at once or after fading out. Subclasses hook in through onWidgetsBound after showing and
 * beginClose at the start of closing.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;

public class WidgetsBottomSheet extends LinearLayout {
    private static final int DEFAULT_CLOSE_DURATION = 200;

    public final Launcher mLauncher;

    public WidgetsBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mLauncher = Launcher.getLauncher(context);
    }

    public void populateAndShow(ItemInfo itemInfo) {
        // The sheet is added only when not attached, so showing it again does not add it twice.
        // Alpha returns to 1 because an animated close leaves it at 0.
        if (getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            this.mLauncher.getDragLayer().addView(this, lp);
        }
        setAlpha(1.0f);
        onWidgetsBound();
    }

    public void onWidgetsBound() {
    }

    public void handleClose(boolean animate) {
        setBackgroundAlpha(animate, DEFAULT_CLOSE_DURATION);
    }

    // Called once the sheet starts closing; subclasses apply their pending changes here.
    public void beginClose() {
    }

    /**
     * This fades the whole view's alpha, not only its background. beginClose runs first on both
     * paths, and the view is removed after durationMs or at once.
     */
    public final void setBackgroundAlpha(boolean animate, int durationMs) {
        beginClose();
        if (animate) {
            animate().alpha(0.0f).setDuration(durationMs).withEndAction(this::removeFromDragLayer);
        } else {
            removeFromDragLayer();
        }
    }

    private void removeFromDragLayer() {
        ViewGroup parent = (ViewGroup) getParent();
        // A view that is already detached is left alone, so a repeated close does nothing.
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
