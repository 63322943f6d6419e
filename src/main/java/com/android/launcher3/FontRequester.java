package com.android.launcher3;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.content.res.ResourcesCompat;

public final class FontRequester {

    /**
     * Loads a font resource asynchronously through androidx.core; the callback runs on the
     * handler's thread (the main thread for a null handler).
     */
    public static void requestFont(Context context, int fontRes, final FontLoadCallback callback, Handler handler) {
        ResourcesCompat.getFont(context, fontRes, new ResourcesCompat.FontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface) {
                callback.onFontLoaded(typeface);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontLoadFailed(reason);
            }
        }, handler);
    }
}
