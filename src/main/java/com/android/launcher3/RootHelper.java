package com.android.launcher3;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public final class RootHelper {

    private RootHelper() {
    }

    /**
     * Asks for root by running su. On a rooted device the root manager shows its prompt and
     * remembers the answer. The call does not wait for it, so the UI thread is not held.
     */
    public static void requestRootAccess(Context context) {
        try {
            Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
        } catch (IOException e) {
            // No su binary: the device is not rooted.
            Log.w("RootHelper", "su not available", e);
        }
    }
}
