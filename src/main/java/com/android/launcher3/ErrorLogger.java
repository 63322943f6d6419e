package com.android.launcher3;

import android.util.Log;

/**
 * Logs errors that were handled, so they are not lost.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public void logError(Throwable t) {
        Log.e(TAG, "Handled error", t);
    }
}
