/*
 * Lists four immersive-mode choices: off, on, or hiding one system bar.
 */
package com.android.launcher3;

public enum ImmersiveMode {
    DISABLED,
    ENABLED,
    HIDE_NAVIGATION_BAR,
    HIDE_STATUS_BAR
}
