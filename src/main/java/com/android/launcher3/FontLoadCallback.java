package com.android.launcher3;

import android.graphics.Typeface;

/**
 * Receives the result of {@link FontRequester#requestFont}.
 */
public interface FontLoadCallback {
    void onFontLoaded(Typeface typeface);

    void onFontLoadFailed(int reason);
}
