package com.android.launcher3;

import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

/**
 * Changes the alpha of a window.
 */
public final class WindowAnimator {
    public final Window window;

    public WindowAnimator(Window window) {
        this.window = window;
    }

    /**
     * Sets the alpha of the window whose views carry this token; a token of another window is
     * ignored.
     */
    public void setWindowAlpha(IBinder windowToken, float alpha) {
        if (windowToken != window.getDecorView().getWindowToken()) {
            return;
        }
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = alpha;
        window.setAttributes(attributes);
    }
}
