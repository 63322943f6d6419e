package com.android.launcher3;

/**
 * GestureActionHandler dispatches on the ordinal, so keep this order.
 */
public enum LockScreenMode {
    DEVICE_ADMIN,
    ACCESSIBILITY,
    ROOT
}
