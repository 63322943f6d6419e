package com.android.launcher3;

/**
 * Loads images through its disk cache.
 */
public final class AppImageLoader {
    public final HttpDiskCache cache;

    public AppImageLoader(Builder builder) {
        this.cache = builder.cache;
    }

    public static final class Builder {
        public HttpDiskCache cache;
    }
}
