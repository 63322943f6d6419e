package com.android.launcher3;

import android.view.View;

import com.android.quickstep.views.TaskView;

public final class TaskViewFilter implements PagedView.ChildViewFilter {
    public final TaskView taskView;

    public TaskViewFilter(TaskView taskView) {
        this.taskView = taskView;
    }

    @Override
    public final boolean accept(View view) {
        // Accepts only children that are not GONE and are not the wrapped task view.
        return view.getVisibility() != View.GONE && view != this.taskView;
    }
}
