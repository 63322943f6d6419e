/*
 * Runs block with thisRef on the first resume and returns the resume value on the second. label
 * moves 0 to 1 to 2, and each state first passes result to throwOnFailure. A third resume throws.
 */
package com.android.launcher3

internal class RunBlockCoroutine(val completion: CoroutineContinuation<Any?>,
                                 uCont: CoroutineContinuation<Any?>, val block: SuspendBlock?,
                                 val thisRef: Any?
) : BaseContinuation(uCont) {
    private var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        when (label) {
            0 -> {
                label = 1
                throwOnFailure(result)
                // Passing this continuation lets a suspending block resume into state 1.
                return block!!.invoke(thisRef, this)
            }
            1 -> {
                label = 2
                throwOnFailure(result)
                return result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
