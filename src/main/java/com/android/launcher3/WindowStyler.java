/*
 * Holds the insets controller for a window and view, obtained once at construction, which drives
 * that window's system bars.
 */
package com.android.launcher3;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class WindowStyler {
    public final WindowInsetsControllerCompat controller;

    public WindowStyler(Window window, View view) {
        this.controller = WindowCompat.getInsetsController(window, view);
    }
}
