/*
 * Copies each animation frame's value onto the alpha of the owning controller's target view, so
 * that view fades as the animator runs.
 */
package com.android.launcher3;

import android.animation.ValueAnimator;

public class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FadeAnimationController owner;

    public AlphaAnimatorListener(FadeAnimationController controller) {
        this.owner = controller;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values, since any other value type throws
        // ClassCastException here.
        this.owner.targetView.setAlpha((Float) valueAnimator.getAnimatedValue());
    }
}
