package com.android.launcher3

/**
 * A suspending block with a receiver, as compiled: it takes the receiver and its continuation and
 * returns its result or COROUTINE_SUSPENDED.
 */
typealias SuspendBlock = (Any?, CoroutineContinuation<Any?>) -> Any?
