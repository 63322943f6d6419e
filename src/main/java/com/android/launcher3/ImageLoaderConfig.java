package com.android.launcher3;

import android.content.Context;

public final class ImageLoaderConfig {

    /**
     * The context an image loader is built for.
     */
    public static final class ContextHolder {
        public final Context context;

        public ContextHolder(Context context) {
            this.context = context;
        }
    }
}
