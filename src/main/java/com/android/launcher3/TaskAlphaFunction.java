package com.android.launcher3;

import com.android.quickstep.TaskUtils$1;

import j$.util.function.BiFunction;

public final class TaskAlphaFunction implements BiFunction {
    public final TaskUtils$1 $callback;

    public TaskAlphaFunction(TaskUtils$1 callback) {
        this.$callback = callback;
    }

    /**
     * Both inputs are only cast, so wrong types throw; the result is always the callback's current
     * task alpha.
     */
    @Override
    public final Object apply(Object obj, Object obj2) {
        TaskAlphaCallback callback = this.$callback;
        TaskEntry task = (TaskEntry) obj;
        Float alpha = (Float) obj2;
        return callback.mTaskAlpha.value;
    }
}
