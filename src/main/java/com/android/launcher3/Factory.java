package com.android.launcher3;

/**
 * Makes a new object on each call.
 */
public interface Factory {
    Object create();
}
