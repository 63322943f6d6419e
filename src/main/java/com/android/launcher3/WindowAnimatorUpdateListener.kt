/*
 * Fades the launcher's window by passing each frame's animated value to WindowAnimator as the
 * alpha for the drag layer's window token. The animator must produce Float values, or the cast
 * fails.
 */
package com.android.launcher3

import android.animation.ValueAnimator

import projekt.launcher.ProjektLauncher

class WindowAnimatorUpdateListener(
    val windowAnimator: WindowAnimator,
    val launcher: ProjektLauncher
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        windowAnimator.setWindowAlpha(launcher.dragLayer.windowToken, animation.animatedValue as Float)
    }

}
