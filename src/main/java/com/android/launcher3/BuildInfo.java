package com.android.launcher3;

public final class BuildInfo {
    /**
     * The version code, as text; the same number as android:versionCode in the manifest.
     */
    public static final String version = "1";

    private BuildInfo() {
    }
}
