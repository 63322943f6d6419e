package com.android.launcher3;

import java.util.function.BiFunction;

public final class TaskAlphaFunction implements BiFunction<TaskEntry, Float, Float> {
    public final TaskAlphaCallback callback;

    public TaskAlphaFunction(TaskAlphaCallback callback) {
        this.callback = callback;
    }

    /**
     * Inputs of the wrong type throw ClassCastException; the result is always the callback's
     * current task alpha.
     */
    @Override
    public final Float apply(TaskEntry task, Float alpha) {
        return callback.mTaskAlpha.value;
    }
}
