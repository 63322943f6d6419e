package com.android.quickstep.views;

import android.content.Context;
import android.view.View;

/**
 * The view of one task in the recent-apps list.
 */
public class TaskView extends View {

    public TaskView(Context context) {
        super(context);
    }
}
