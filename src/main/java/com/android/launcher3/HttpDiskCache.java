package com.android.launcher3;

import java.io.File;

/**
 * A disk cache for downloaded data: the directory it lives in and its size limit in bytes.
 */
public final class HttpDiskCache {
    public final File directory;
    public final long maxSize;

    public HttpDiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }
}
