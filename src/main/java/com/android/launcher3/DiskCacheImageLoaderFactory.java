/*
 * Builds an image loader backed by a disk cache in an image_cache folder under the app's cache
 * directory, sized from the storage that holds that folder.
 */
package com.android.launcher3;

import android.os.StatFs;

import java.io.File;

public final class DiskCacheImageLoaderFactory implements Factory {
    public final ImageLoaderConfig.ContextHolder contextSource;

    public DiskCacheImageLoaderFactory(ImageLoaderConfig.ContextHolder contextHolder) {
        this.contextSource = contextHolder;
    }

    @Override // com.android.launcher3.Factory
    public Object create() {
        AppImageLoader.Builder builder = new AppImageLoader.Builder();
        File file = new File(this.contextSource.context.getCacheDir(), "image_cache");
        // Creates the folder if it is absent so StatFs can query it, and the result of mkdirs is
        // ignored.
        file.mkdirs();
        // Cache size: 2% of the disk, at least 10 MB and at most 250 MB.
        long cacheSize = 10485760;
        // Any failure while reading the file system keeps the 10 MB default.
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            // For example, 1,000,000 blocks of 4096 bytes give 81,920,000 bytes, which lies within
            // the bounds and is used as is.
            long availableSize = (long) (statFs.getBlockCountLong() * 0.02 * statFs.getBlockSizeLong());
            if (availableSize >= 10485760) {
                if (availableSize > 262144000) {
                    cacheSize = 262144000;
                } else {
                    cacheSize = availableSize;
                }
            }
        } catch (Exception ignored) {
        }
        builder.cache = new HttpDiskCache(file, cacheSize);
        return new AppImageLoader(builder);
    }
}
