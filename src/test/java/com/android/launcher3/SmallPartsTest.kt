/*
 * Checks a collection of small helpers in isolation, each built directly over plain framework
 * views, drawables, animators or lambdas. Animator-driven listeners are pushed to their final
 * value synchronously through fadeTo, then the faded target's alpha is read. Only the window fade
 * needs a launcher activity. The rest use the application context or no context at all.
 */
package com.android.launcher3

import android.animation.ValueAnimator
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.ContextThemeWrapper
import android.view.View
import com.android.quickstep.views.TaskView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import projekt.launcher.ProjektLauncher
import projekt.launcher.R
import java.io.File
import java.util.Calendar
import java.util.function.BiFunction
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume

@RunWith(RobolectricTestRunner::class)
class SmallPartsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Setting fraction 1 on a 1 to 0.5 animator hands the listener the final value 0.5
     * synchronously, without starting the animation.
     */
    private fun fadeTo(listener: ValueAnimator.AnimatorUpdateListener) =
        ValueAnimator.ofFloat(1f, 0.5f).apply { addUpdateListener(listener) }.setCurrentFraction(1f)

    @Test
    fun clockIconHelper_setsHandLevelsAndCopies() {
        // Three clip layers stand in for the hands: indices 0, 1 and 2 are hour, minute and
        // second. A secondOffset of 1 shifts the seconds hand.
        val layers = LayerDrawable(Array(3) { ClipDrawable(ColorDrawable(), Gravity.START, ClipDrawable.HORIZONTAL) })
        val helper = ClockIconHelper().apply { hourIndex = 0; minuteIndex = 1; secondIndex = 2; secondOffset = 1 }
        helper.icon = AdaptiveForegroundDrawable(layers)
        helper.layers = helper.layerDrawable

        assertTrue(helper.updateHands())

        val time = helper.calendar
        // Hour and minute layers both get the level hour*60+minute, e.g. 200 at 3:20. The seconds
        // level is (59 + s) % 60 * 10, so s = 0 gives 590 and s = 1 gives 0, one second behind.
        val minutes = 60 * time[Calendar.HOUR] + time[Calendar.MINUTE]
        assertEquals(minutes, layers.getDrawable(0).level)
        assertEquals(minutes, layers.getDrawable(1).level)
        assertEquals((59 + time[Calendar.SECOND]) % 60 * 10, layers.getDrawable(2).level)
        helper.icon = layers
        // copy() works from the current icon. With the bare LayerDrawable as the icon, the copy
        // gets its own three-layer drawable and keeps the offset.
        val copy = helper.copy()
        assertEquals(1, copy.secondOffset)
        assertNotSame(layers, copy.layers)
        assertEquals(3, copy.layers!!.numberOfLayers)
    }

    @Test
    fun diskCacheImageLoaderFactory_sizesCacheByDisk() {
        val dir = File(context.cacheDir, "image_cache")
        // The stats are registered before create(), so the factory sizes its cache from this fake
        // volume. The isDirectory check shows that create() makes the directory.
        ShadowStatFs.registerStats(dir, 262144, 0, 0)

        val loader = DiskCacheImageLoaderFactory(ImageLoaderConfig.ContextHolder(context)).create() as AppImageLoader

        assertTrue(loader.cache.directory == dir && dir.isDirectory)
        assertEquals(21474836L, loader.cache.maxSize) // 2% of 262144 blocks of 4096 bytes
    }

    @Test
    fun windowAnimatorUpdateListener_fadesLauncherWindow() {
        val launcher = Robolectric.buildActivity(ProjektLauncher::class.java).setup().get()
        // The window's alpha follows the animated value, so it ends at 0.5.
        fadeTo(WindowAnimatorUpdateListener(WindowAnimator(launcher.window), launcher))
        assertEquals(0.5f, launcher.window.attributes.alpha, 0f)
    }

    @Test
    fun alphaAnimatorListener_fadesTargetView() {
        val view = View(context)
        fadeTo(AlphaAnimatorListener(FadeAnimationController(view)))
        assertEquals(0.5f, view.alpha, 0f)
    }

    @Test
    fun taskViewFilter_acceptsShownChildrenButTaskView() {
        val taskView = TaskView(context)
        // The filter accepts shown children other than the wrapped TaskView, and rejects GONE
        // views and the task view itself.
        val filter: PagedView.ChildViewFilter = TaskViewFilter(taskView)
        assertTrue(filter.accept(View(context)))
        assertFalse(filter.accept(taskView))
        assertFalse(filter.accept(View(context).apply { visibility = View.GONE }))
    }

    @Test
    fun itemSelectionAdapter_reportsItem() {
        // Selection and position come straight from the item: SelectableItem(true, 4) is selected
        // at position 4.
        val delegate: ItemSelectionHelper.ItemDelegate = ItemSelectionAdapter(ItemSelectionHelper())
        assertTrue(delegate.isSelected(SelectableItem(true, 4)))
        assertEquals(4, delegate.getPosition(SelectableItem(true, 4)))
    }

    @Test
    fun taskAlphaFunction_returnsCurrentTaskAlpha() {
        val callback = TaskAlphaCallback()
        // The second argument (1f) is not returned. The result is the callback's current task
        // alpha, here 0.3.
        val function: BiFunction<TaskEntry, Float, Float> = TaskAlphaFunction(callback)
        callback.mTaskAlpha.value = 0.3f
        assertEquals(0.3f, function.apply(TaskEntry(), 1f))
    }

    @Test
    fun runBlockCoroutine_runsBlockThenCompletes() {
        val results = mutableListOf<Result<Any?>>()
        // completion collects each Result the coroutine delivers. block records its receiver and
        // continuation, then suspends.
        val completion = Continuation<Any?>(EmptyCoroutineContext) { results += it }
        val calls = mutableListOf<Any?>()
        val block: SuspendBlock = { receiver, continuation -> calls.addAll(listOf(receiver, continuation)); COROUTINE_SUSPENDED }
        val coroutine = RunBlockCoroutine(completion, completion, block, "receiver")

        // The first resume runs block with the receiver and the coroutine itself as its
        // continuation, and suspends. The second resume delivers "result" to completion. A third
        // resume yields an IllegalStateException instead of running block again.
        coroutine.resume(Unit)
        assertEquals(listOf("receiver", coroutine), calls)
        assertTrue(results.isEmpty())
        coroutine.resume("result")
        assertEquals(Result.success("result"), results[0])
        coroutine.resume(Unit)
        assertTrue(results[1].exceptionOrNull() is IllegalStateException)

        val failure = IllegalArgumentException()
        // A failure sent to a fresh coroutine is forwarded unchanged to completion without running
        // block, so calls still has only two entries.
        RunBlockCoroutine(completion, completion, block, null).resumeWith(Result.failure(failure))
        assertSame(failure, results[2].exceptionOrNull())
        assertEquals(2, calls.size)
    }

    @Test
    fun clearTextEndIconDelegate_setUpClearsEndIcon() {
        // The layout is given a MaterialComponents theme. After setUp, the clear-text icon's
        // drawable and description are both null.
        val layout = TextInputLayout(ContextThemeWrapper(context, R.style.Theme_MaterialComponents_Light))
        layout.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        ClearTextEndIconDelegate(layout).setUp()
        assertNull(layout.endIconDrawable)
        assertNull(layout.endIconContentDescription)
    }

    @Test
    fun defaultPolicy_isNeverSupported() {
        // A DefaultPolicy over an empty PolicyContext reports that it is not supported.
        assertFalse(DefaultPolicy(PolicyContext()).isSupported)
    }
}
