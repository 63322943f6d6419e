/*
 * Wraps one private SharedPreferences file with typed getters and a few setters for launcher
 * settings. Many getters pair a toggle key with a value key and return a fixed fallback (-1, 1.0f
 * or a theme-derived colour) while the toggle is off. String choices are mapped to enums, and an
 * unknown value is logged and its key passed to PrefsEditorUtils.removePref before a default is
 * returned. The constructor, the grid-size getters and getIconShapeOverride can write to the file,
 * so some reads also commit changes that registered listeners will see.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

import projekt.launcher.R;

public final class LauncherPrefs {
    public final Context context;
    /**
     * Shared by every getter and setter; writes made through any editor on this object are what
     * the getters read back.
     */
    public final SharedPreferences prefs;

    public LauncherPrefs(Context context) {
        this.context = context;
        // Every instance opens the same named file, so all instances see each other's writes.
        this.prefs = context.getSharedPreferences("projekt.launcher_preferences", Context.MODE_PRIVATE);
        // Migrate the old dock height toggle: drop the stored height if the toggle was off
        if (this.prefs.contains("dock_height_toggle")) {
            // The legacy key is removed below, so this block runs only once. Example: if the
            // toggle is stored as false, dock_height is dropped and getDockHeight falls back to
            // 100 before clamping; if it is true, the stored height is kept.
            SharedPreferences.Editor editor = this.prefs.edit();
            if (!this.prefs.getBoolean("dock_height_toggle", false)) {
                editor.remove("dock_height");
            }
            editor.remove("dock_height_toggle");
            // commit writes synchronously, so the migration is stored on disk before the
            // constructor returns and before any getter runs.
            editor.commit();
        }
    }

    public final void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences does not hold a strong reference to the listener, so the caller must
        // keep its own reference or it may stop receiving changes.
        this.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public final ImmersiveMode getImmersiveMode() {
        // The default "show_both" applies only when the key is absent.
        String string = this.prefs.getString("status_navigation_bars", "show_both");
        // A Java switch on a null String throws NullPointerException, so null skips the switch and
        // goes to the fallback.
        if (string != null) {
            switch (string) {
                case "show_both":
                    return ImmersiveMode.DISABLED;
                case "hide_both":
                    return ImmersiveMode.ENABLED;
                case "sb_only":
                    return ImmersiveMode.HIDE_NAVIGATION_BAR;
                case "nav_only":
                    return ImmersiveMode.HIDE_STATUS_BAR;
                default:
                    break;
            }
        }
        // Reached for null or any unlisted value; the key is passed to PrefsEditorUtils.removePref
        // and DISABLED is returned, the same result as the default.
        Log.e("Prefs", "Immersive mode " + string + " not supported");
        PrefsEditorUtils.removePref(this.prefs, "status_navigation_bars");
        return ImmersiveMode.DISABLED;
    }

    public final boolean isSmartspaceShowEvents() {
        return this.prefs.getBoolean("pref_smartspace_show_events", false);
    }

    public final boolean isPredictionsShown() {
        return this.prefs.getBoolean("pref_show_predictions", false);
    }

    public final boolean isDrawerSearchBarShown() {
        return this.prefs.getBoolean("pref_show_drawer_search_bar", true);
    }

    public final boolean isDockSearchBarShown() {
        return this.prefs.getBoolean("pref_show_dock_search_bar", true);
    }

    public final boolean isSearchBarOriginalShown() {
        return this.prefs.getBoolean("pref_show_search_bar_original_g", false);
    }

    public final boolean isColoredSearchBarShown() {
        return this.prefs.getBoolean("pref_show_search_bar_colored_g", false);
    }

    public final boolean isWorkTabShown() {
        return this.prefs.getBoolean("pref_show_work_tab", true);
    }

    public final boolean isMinusOneEnabled() {
        return this.prefs.getBoolean("pref_enable_minus_one", true);
    }

    public final boolean isWorkspaceSearchBarShown() {
        return this.prefs.getBoolean("pref_show_workspace_search_bar", false);
    }

    public final LockScreenMode getLockScreenMode() {
        String string = this.prefs.getString("pref_lock_screen_mode", "screen_lock_device_admin");
        // Same guard-and-fallback pattern as getImmersiveMode, with DEVICE_ADMIN as both the
        // default and the fallback.
        if (string != null) {
            switch (string) {
                case "screen_lock_device_admin":
                    return LockScreenMode.DEVICE_ADMIN;
                case "screen_lock_accessibility":
                    return LockScreenMode.ACCESSIBILITY;
                case "screen_lock_rooted":
                    return LockScreenMode.ROOT;
                default:
                    break;
            }
        }
        Log.e("Prefs", "Screen lock mode {" + string + "} not supported");
        PrefsEditorUtils.removePref(this.prefs, "pref_lock_screen_mode");
        return LockScreenMode.DEVICE_ADMIN;
    }

    public final boolean isDockEnabled() {
        return this.prefs.getBoolean("pages_enable_dock", true);
    }

    public final boolean isTwoRowDockEnabled() {
        return this.prefs.getBoolean("pages_two_row_dock", false);
    }

    public final boolean isSmartspaceInDock() {
        return this.prefs.getBoolean("pref_show_smartspace_in_dock", false);
    }

    public final boolean isSesameSearchEnabled() {
        return this.prefs.getBoolean("pref_enable_sesame_search", false);
    }

    public final boolean isSesameWorkspaceSearchEnabled() {
        return this.prefs.getBoolean("pref_enable_sesame_workspace_search", false);
    }

    public final boolean isSesameLongpressEnabled() {
        return this.prefs.getBoolean("pref_enable_sesame_longpress", false);
    }

    public final boolean isDrawIconBackShape() {
        return this.prefs.getBoolean("pref_draw_icon_back_shape", false);
    }

    public final boolean isCondensedTextEnabled() {
        return this.prefs.getBoolean("pref_use_condensed_text", true);
    }

    public final boolean isCustomDockIconTextColorToggled() {
        return this.prefs.getBoolean("pref_custom_dock_icon_text_color_toggle", false);
    }

    public final boolean isCustomIconTextColorEnabled() {
        return this.prefs.getBoolean("pref_enable_custom_icon_text_color", false);
    }

    public final boolean isCustomDockIconTextColorEnabled() {
        return this.prefs.getBoolean("pref_enable_custom_dock_icon_text_color", false);
    }

    public final boolean isWorkspaceIconTextColorEnabled() {
        return this.prefs.getBoolean("pref_enable_custom_workspace_icon_text_color", false);
    }

    public final boolean isCustomGradientGlowEnabled() {
        return this.prefs.getBoolean("pref_enable_custom_gradient_glow", false);
    }

    public final boolean isCustomFolderTweaksEnabled() {
        return this.prefs.getBoolean("pref_enable_custom_folder_tweaks", false);
    }

    public final boolean isDockIconTextEnabled() {
        // When pref_enable_custom_dock_icon_text_color is off, the result is always true; when it
        // is on, the stored pref_enable_dock_icon_text value is used, which defaults to false.
        return isCustomDockIconTextColorEnabled() ? this.prefs.getBoolean("pref_enable_dock_icon_text", false) : true;
    }

    public final boolean isScrollWallpaper() {
        return this.prefs.getBoolean("key_scroll_wallpaper", false);
    }

    public final boolean isWallpaperDimmerEnabled() {
        return this.prefs.getBoolean("wallpaper_dimmer_toggle", false);
    }

    public final String getTemperatureUnitPref() {
        String networkCountryIso;
        TelephonyManager telephonyManager = ContextHelper.getSystemService(this.context, TelephonyManager.class);
        String countryIso = null;
        // countryIso stays null if there is no TelephonyManager or the network ISO is null; an
        // empty network ISO falls back to the default locale's country.
        if (!(telephonyManager == null || (networkCountryIso = telephonyManager.getNetworkCountryIso()) == null)) {
            countryIso = networkCountryIso.isEmpty() ? Locale.getDefault().getCountry() : networkCountryIso;
        }
        // Fahrenheit is the default only for the US
        String defaultUnit = "use_celsius";
        // equalsIgnoreCase with a null argument returns false, so an unknown country keeps
        // celsius. Example: a network ISO of "us" matches "US" and gives use_fahrenheit.
        if (Locale.US.getCountry().equalsIgnoreCase(countryIso)) {
            defaultUnit = "use_fahrenheit";
        }
        // The computed value is only a default; a stored pref_temperature_unit always wins.
        return this.prefs.getString("pref_temperature_unit", defaultUnit);
    }

    public final TemperatureUnit getTemperatureUnit() {
        TemperatureUnit temperatureUnit;
        String temperatureUnitPref = getTemperatureUnitPref();
        // Example: the stored value "use_kelvin" gives KELVIN, while any unknown string is logged,
        // its key passed to removePref, and CELSIUS returned.
        if (!temperatureUnitPref.equals("use_celsius")) {
            if (temperatureUnitPref.equals("use_fahrenheit")) {
                temperatureUnit = TemperatureUnit.FAHRENHEIT;
            } else if (temperatureUnitPref.equals("use_kelvin")) {
                temperatureUnit = TemperatureUnit.KELVIN;
            } else {
                Log.e("Prefs", "Weather unit {" + temperatureUnitPref + "} not supported");
                PrefsEditorUtils.removePref(this.prefs, "pref_temperature_unit");
                temperatureUnit = TemperatureUnit.CELSIUS;
            }
        } else {
            temperatureUnit = TemperatureUnit.CELSIUS;
        }
        return temperatureUnit;
    }

    public final String getWeatherLocation() {
        return this.prefs.getString("pref_weather_owm_location", null);
    }

    public final int getDrawerOpacity() {
        // Opacity is read only while the custom drawer background toggle is on; otherwise -1 is
        // returned, and callers must treat -1 as "not set".
        return this.prefs.getBoolean("pref_enable_custom_drawer_background", false) ? this.prefs.getInt("pref_drawer_opacity_level", 100) : -1;
    }

    public final int getGlowOpacity() {
        // getGlowOpacity and getGlowOverflow share the gradient glow toggle and return -1 when it
        // is off, 100 when on but unset.
        return isCustomGradientGlowEnabled() ? this.prefs.getInt("pref_glow_opacity", 100) : -1;
    }

    public final int getGlowOverflow() {
        return isCustomGradientGlowEnabled() ? this.prefs.getInt("pref_glow_overflow", 100) : -1;
    }

    public final int getIconTextColor() {
        // The colour getters below all return -1 when their toggle is off or their colour is
        // unset, so callers cannot tell those two cases apart.
        return this.prefs.getBoolean("pref_custom_icon_text_color_toggle", false) ? this.prefs.getInt("pref_custom_icon_text_color", -1) : -1;
    }

    public final int getDockIndicatorColor() {
        return this.prefs.getBoolean("pref_dock_indicator_color_toggle", false) ? this.prefs.getInt("pref_dock_indicator_color", -1) : -1;
    }

    public final int getDockBackgroundColor() {
        return this.prefs.getBoolean("pref_dock_background_color_toggle", false) ? this.prefs.getInt("pref_dock_background_color", -1) : -1;
    }

    public final int getFolderBackgroundColor() {
        return this.prefs.getBoolean("pref_folder_background_color_toggle", false) ? this.prefs.getInt("pref_folder_background_color", -1) : -1;
    }

    public final int getDrawerScrollIndicator() {
        // The theme default is computed on each call and is used both when the toggle is off and
        // when no custom value is stored.
        return this.prefs.getBoolean("pref_drawer_scroll_indicator_toggle", false) ? this.prefs.getInt("pref_drawer_scroll_indicator", ThemeHelper.getDefaultScrollIndicator(this.context)) : ThemeHelper.getDefaultScrollIndicator(this.context);
    }

    public final int getDrawerBackgroundColor() {
        int scrimColor = 0;
        // With no app theme available the scrim colour stays 0, which then becomes the result
        // whenever no custom colour applies.
        AppTheme appTheme = LauncherAppState.getInstanceNoCreate().appTheme;
        if (appTheme != null) {
            scrimColor = AttrUtils.resolveAttrColor(appTheme, R.attr.allAppsScrimColor);
        }
        // Shares the pref_enable_custom_drawer_background toggle with getDrawerOpacity, so
        // enabling it turns on both the custom colour and the custom opacity.
        return this.prefs.getBoolean("pref_enable_custom_drawer_background", false) ? this.prefs.getInt("pref_custom_drawer_background_color", scrimColor) : scrimColor;
    }

    public final int getQsbBackgroundColor() {
        int colorRes;
        // A theme without a colour here throws instead of falling back.
        switch (ThemeHelper.getTheme(this.context)) {
            case DEFAULT:
                colorRes = R.color.qsb_background_hotseat_default;
                break;
            case DARK:
                colorRes = R.color.qsb_background_hotseat_dark;
                break;
            case BLACK:
                colorRes = R.color.qsb_background_hotseat_black;
                break;
            case TRANSPARENT:
                colorRes = R.color.qsb_background_hotseat_transparent;
                break;
            default:
                throw new UnhandledBranchException();
        }
        // This theme colour is the result unless the QSB colour toggle is on and a custom colour
        // is stored.
        int defaultColor = ContextHelper.getColor(this.context, colorRes);
        return this.prefs.getBoolean("pref_drawer_qsb_color_toggle", false) ? this.prefs.getInt("pref_drawer_qsb_color", defaultColor) : defaultColor;
    }

    public final float getNotificationDotScale() {
        // The size is stored as a whole percentage. Example: 150 gives 1.5f, and 1.0f is returned
        // while the toggle is off.
        return this.prefs.getBoolean("pref_enable_custom_notification_dot_size", false) ? this.prefs.getInt("pref_notification_dot_size", 100) / 100.0f : 1.0f;
    }

    public final int getTextStyle() {
        String string = this.prefs.getString("pref_text_style", "0");
        // The value is stored as a string; Integer.parseInt throws NumberFormatException if it is
        // not a decimal integer.
        return Integer.parseInt(string);
    }

    public final int getDockHeight() {
        // The stored height, default 100, goes through AppSorter.clamp with the dock_height_min
        // and dock_height_max resource integers.
        return AppSorter.clamp(this.prefs.getInt("dock_height", 100), this.context.getResources().getInteger(R.integer.dock_height_min), this.context.getResources().getInteger(R.integer.dock_height_max));
    }

    public final float getCustomDockIconScale() {
        // Gated by pref_enable_custom_dock_icon_text_color, not by a size-specific toggle. The
        // stored percentage goes through AppSorter.clamp with the iconography bounds and is
        // divided by 100, so 120 within bounds gives 1.2f.
        return isCustomDockIconTextColorEnabled() ? AppSorter.clamp(this.prefs.getInt("pref_custom_dock_icon_size", 100), getIconographySizeMin(), getIconographySizeMax()) / 100.0f : 1.0f;
    }

    public final float getCustomDockIconTextScale() {
        return isCustomDockIconTextColorEnabled() ? AppSorter.clamp(this.prefs.getInt("pref_custom_dock_icon_text_scale", 100), getIconographySizeMin(), getIconographySizeMax()) / 100.0f : 1.0f;
    }

    public final float getCustomIconScale() {
        // Same percentage-to-scale conversion; each of these scale getters returns 1.0f while its
        // gate toggle is off.
        return isCustomIconTextColorEnabled() ? AppSorter.clamp(this.prefs.getInt("pref_custom_icon_size", 100), getIconographySizeMin(), getIconographySizeMax()) / 100.0f : 1.0f;
    }

    public final float getCustomIconTextScale() {
        return isCustomIconTextColorEnabled() ? AppSorter.clamp(this.prefs.getInt("pref_custom_icon_text_scale", 100), getIconographySizeMin(), getIconographySizeMax()) / 100.0f : 1.0f;
    }

    public final float getCustomWorkspaceIconScale() {
        return isWorkspaceIconTextColorEnabled() ? AppSorter.clamp(this.prefs.getInt("pref_custom_workspace_icon_size", 100), getIconographySizeMin(), getIconographySizeMax()) / 100.0f : 1.0f;
    }

    public final float getCustomFolderIconScale() {
        // Both folder scales share pref_enable_custom_folder_tweaks as their gate.
        return isCustomFolderTweaksEnabled() ? AppSorter.clamp(this.prefs.getInt("pref_custom_folder_icon_size", 100), getIconographySizeMin(), getIconographySizeMax()) / 100.0f : 1.0f;
    }

    public final float getCustomFolderIconTextScale() {
        return isCustomFolderTweaksEnabled() ? AppSorter.clamp(this.prefs.getInt("pref_custom_folder_icon_text_scale", 100), getIconographySizeMin(), getIconographySizeMax()) / 100.0f : 1.0f;
    }

    public final int getIconographySizeMin() {
        // These bounds are read from resources on each call, so every scale getter above does two
        // resource lookups.
        return this.context.getResources().getInteger(R.integer.iconography_size_min);
    }

    public final int getIconographySizeMax() {
        return this.context.getResources().getInteger(R.integer.iconography_size_max);
    }

    public final InvariantDeviceProfile getDeviceProfile() {
        return LauncherAppState.getInstanceNoCreate().getInvariantDeviceProfile();
    }

    public final int getDesktopColumns(int defaultValue) {
        // The first call stores defaultValue, and later calls ignore their argument. Example: a
        // first call with 5 stores 5, so a later call with 4 still returns 5.
        if (!this.prefs.contains("pref_desktop_columns")) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("pref_desktop_columns", defaultValue);
            editor.commit();
        }
        return this.prefs.getInt("pref_desktop_columns", defaultValue);
    }

    public final int getDefaultDesktopColumns() {
        // The device profile's column count is only a first-time default, because
        // getDesktopColumns keeps whatever it stored on its first call.
        return getDesktopColumns(getDeviceProfile().numColumns);
    }

    public final int getDesktopRows(int defaultValue) {
        if (!this.prefs.contains("pref_desktop_rows")) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("pref_desktop_rows", defaultValue);
            editor.commit();
        }
        return this.prefs.getInt("pref_desktop_rows", defaultValue);
    }

    public final int getDrawerColumns(int defaultValue) {
        if (!this.prefs.contains("pref_drawer_columns")) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("pref_drawer_columns", defaultValue);
            editor.commit();
        }
        return this.prefs.getInt("pref_drawer_columns", defaultValue);
    }

    public final int getDefaultDrawerColumns() {
        // Drawer columns fall back to the same numColumns as desktop columns but are stored under
        // their own key.
        return getDrawerColumns(getDeviceProfile().numColumns);
    }

    public final int getDrawerRows(int defaultValue) {
        // Same store-on-first-read behaviour as getDesktopColumns.
        if (!this.prefs.contains("pref_drawer_rows")) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("pref_drawer_rows", defaultValue);
            editor.commit();
        }
        return this.prefs.getInt("pref_drawer_rows", defaultValue);
    }

    public final void setDrawerTabs(String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("drawer_tabs", value);
        // commit writes synchronously and notifies registered listeners of the change.
        editor.commit();
    }

    public final void setDrawerFolders(String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("drawer_folders", value);
        editor.commit();
    }

    public final String getSwipeUpAction() {
        return this.prefs.getString("pref_swipe_up_action", "all_apps");
    }

    public final String getIconPack() {
        return this.prefs.getString("pref_icon_pack", "");
    }

    public final void setIconPack(String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("pref_icon_pack", value);
        editor.commit();
    }

    public final String getIconShapeOverride() {
        // When no override is stored, the default shape is the value checked against the list
        // below.
        String string = this.prefs.getString("pref_override_icon_shape", getDefaultIconShape());
        String[] stringArray = this.context.getResources().getStringArray(R.array.icon_shape_override_paths_values);
        // Reset a stored shape that is no longer among the available ones
        if (AppSorter.indexOf(stringArray, string) == -1) {
            // The key is removed rather than overwritten, so later calls go back to the default
            // shape until a new value is stored.
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.remove("pref_override_icon_shape");
            editor.commit();
            // Returned even if the default shape is itself not among the listed values.
            string = getDefaultIconShape();
        }
        return string;
    }

    public final String getIconShape() {
        String iconShapeOverride = getIconShapeOverride();
        // An empty override is returned by getIconShapeOverride only when it is among the listed
        // values, and here it is replaced by the default shape.
        return iconShapeOverride.isEmpty() ? getDefaultIconShape() : iconShapeOverride;
    }

    public final String getDefaultIconShape() {
        // Prefer the system icon mask, fall back to the bundled round shape
        int identifier = this.context.getResources().getIdentifier("config_icon_mask", "string", "android");
        // getIdentifier returns 0 when the platform has no config_icon_mask string resource.
        if (identifier == 0) {
            identifier = R.string.round_icon_shape_path;
        }
        // Resolves the platform mask path or, when it is missing, the bundled round shape path.
        return this.context.getString(identifier);
    }
}
