package com.android.launcher3;

/**
 * A task of the recent-apps list.
 */
public final class TaskEntry {
}
