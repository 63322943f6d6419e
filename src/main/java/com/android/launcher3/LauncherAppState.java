/*
 * Keeps one process-wide holder of the icon cache, popup helper, device grid and launcher model,
 * built from the application context. The launcher stores itself in the launcher field so the
 * model can bind items to it.
 */
package com.android.launcher3;

import android.content.Context;

public final class LauncherAppState {
    private static LauncherAppState instance;

    public final Context context;
    public final AppIconCache model;
    public final PopupHelper popupHelper;
    public final LauncherModel launcherModel;
    private final InvariantDeviceProfile invariantDeviceProfile;
    // Set by the launcher while it exists.
    public Launcher launcher;
    public AppTheme appTheme;

    private LauncherAppState(Context context) {
        this.context = context;
        this.model = new AppIconCache(context);
        this.popupHelper = new PopupHelper(context);
        this.invariantDeviceProfile = new InvariantDeviceProfile(context);
        this.launcherModel = new LauncherModel(this);
    }

    public static synchronized LauncherAppState getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application (process) gets its own state.
        if (instance == null || instance.context != appContext) {
            // The new state starts with no launcher and a fresh icon cache and model.
            instance = new LauncherAppState(appContext);
        }
        return instance;
    }

    /**
     * Returns null before any getInstance call and never creates the state.
     */
    public static LauncherAppState getInstanceNoCreate() {
        return instance;
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return invariantDeviceProfile;
    }
}
