package com.android.launcher3

import kotlin.coroutines.Continuation

/**
 * Kotlin's own continuation: it receives the result of a suspended computation.
 */
typealias CoroutineContinuation<T> = Continuation<T>
