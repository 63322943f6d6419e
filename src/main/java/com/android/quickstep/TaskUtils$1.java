package com.android.quickstep;

import com.android.launcher3.TaskAlphaCallback;

/**
 * The task-alpha callback that TaskAlphaFunction reads.
 */
public final class TaskUtils$1 extends TaskAlphaCallback {
}
