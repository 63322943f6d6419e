/*
 * Lists three lock-screen modes: device admin, accessibility or root.
 */
package com.android.launcher3;

public enum LockScreenMode {
    DEVICE_ADMIN,
    ACCESSIBILITY,
    ROOT
}
