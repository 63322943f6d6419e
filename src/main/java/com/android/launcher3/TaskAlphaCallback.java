package com.android.launcher3;

/**
 * Holds the alpha that a task is drawn with.
 */
public class TaskAlphaCallback {
    public final AlphaValue mTaskAlpha = new AlphaValue();

    public static final class AlphaValue {
        public float value;
    }
}
