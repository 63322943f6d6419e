/*
 * Places each child one full page wide beside the previous one, and pages by animating scrollX to
 * page times width. currentPage changes at once, while transition holds the running animator.
 * onLayout skips its own scroll while one exists, so a relayout does not jump ahead of the
 * animation.
 */
package com.android.launcher3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out side by side, one page each, and scrolls to the current page.
 */
open class PagedView(context: Context) : ViewGroup(context) {
    var currentPage = 0
        private set
    private var transition: Animator? = null

    fun isInTransition(): Boolean = transition != null

    fun snapToPage(page: Int) {
        // Pages out of range are ignored, so callers can pass currentPage plus or minus one at
        // either end without checking.
        if (page !in 0 until childCount) return
        currentPage = page
        // Cancelling fires the old animator's end listener, which clears transition before the new
        // animator is assigned.
        transition?.cancel()
        transition = ObjectAnimator.ofInt(this, "scrollX", page * width).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    transition = null
                }
            })
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val childWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        val childHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(childWidth, childHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l
        // Child i spans i*w to (i+1)*w; for example, page 2 of a 1080-pixel view starts at x 2160.
        for (i in 0 until childCount) getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t)
        if (transition == null) scrollTo(currentPage * w, 0)
    }

    fun interface ChildViewFilter {
        fun accept(view: View): Boolean
    }
}
