/*
 * Holds only the view to fade; it does nothing else itself.
 */
package com.android.launcher3;

import android.view.View;

/**
 * Fades its target view.
 */
public final class FadeAnimationController {
    public final View targetView;

    public FadeAnimationController(View targetView) {
        this.targetView = targetView;
    }
}
