package com.android.launcher3

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A coroutine step machine: each resume runs [invokeSuspend]; a result other than
 * COROUTINE_SUSPENDED, or what it throws, goes on to [completion].
 */
abstract class BaseContinuation(private val completion: CoroutineContinuation<Any?>) : CoroutineContinuation<Any?> {

    override val context: CoroutineContext
        get() = completion.context

    /**
     * Runs the next step with the resumed value, or a failure that [throwOnFailure] throws.
     */
    abstract fun invokeSuspend(result: Any?): Any?

    fun throwOnFailure(result: Any?) {
        if (result is Failure) throw result.exception
    }

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.fold({ it }, { Failure(it) }))
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion.resumeWith(outcome)
    }

    private class Failure(val exception: Throwable)
}
