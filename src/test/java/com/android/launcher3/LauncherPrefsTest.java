/*
 * Checks how LauncherPrefs turns stored strings, booleans and ints into enums and bounded sizes.
 * Values are written straight into App.preferences and then read through App.instance.settings.
 * Its getters reflect what is stored when they are called, as the country test shows by changing
 * the country between two reads on one object. A new LauncherPrefs is built where a test checks
 * the dock-height migration that runs at construction.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.telephony.TelephonyManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import projekt.launcher.App;

@RunWith(RobolectricTestRunner.class)
public class LauncherPrefsTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.preferences;

    @Test
    public void settingsReadStoredChoices() {
        // Each stored string maps to one value: "sb_only" to HIDE_NAVIGATION_BAR,
        // "screen_lock_rooted" to ROOT and "use_kelvin" to KELVIN.
        prefs.edit().putString("status_navigation_bars", "sb_only")
                .putString("pref_lock_screen_mode", "screen_lock_rooted")
                .putString("pref_temperature_unit", "use_kelvin").commit();
        LauncherPrefs settings = App.instance.settings;
        assertEquals(ImmersiveMode.HIDE_NAVIGATION_BAR, settings.getImmersiveMode());
        assertEquals(LockScreenMode.ROOT, settings.getLockScreenMode());
        assertEquals(TemperatureUnit.KELVIN, settings.getTemperatureUnit());
    }

    @Test
    public void unknownValuesAreRemovedAndDefaulted() {
        // Unrecognised strings give the defaults, and the bad entries are also deleted from the
        // store.
        prefs.edit().putString("status_navigation_bars", "x").putString("pref_lock_screen_mode", "x")
                .putString("pref_temperature_unit", "x").commit();
        LauncherPrefs settings = App.instance.settings;
        assertEquals(ImmersiveMode.DISABLED, settings.getImmersiveMode());
        assertEquals(LockScreenMode.DEVICE_ADMIN, settings.getLockScreenMode());
        assertEquals(TemperatureUnit.CELSIUS, settings.getTemperatureUnit());
        assertFalse(prefs.contains("status_navigation_bars") || prefs.contains("pref_lock_screen_mode")
                || prefs.contains("pref_temperature_unit"));
    }

    @Test
    public void dockHeightToggleMigration() {
        // With the toggle off, the stored height is dropped at construction. With the toggle on,
        // the height (120) is kept and the toggle key itself is removed.
        prefs.edit().putBoolean("dock_height_toggle", false).putInt("dock_height", 120).commit();
        new LauncherPrefs(app);
        assertFalse(prefs.contains("dock_height"));
        prefs.edit().putBoolean("dock_height_toggle", true).putInt("dock_height", 120).commit();
        assertEquals(120, new LauncherPrefs(app).getDockHeight());
        assertFalse(prefs.contains("dock_height_toggle"));
    }

    @Test
    public void temperatureDefaultFollowsCountry() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // With no stored unit, the default follows the network country: "us" gives Fahrenheit and
        // "de" gives Celsius.
        shadowOf(telephony).setNetworkCountryIso("us");
        assertEquals(TemperatureUnit.FAHRENHEIT, App.instance.settings.getTemperatureUnit());
        shadowOf(telephony).setNetworkCountryIso("de");
        assertEquals(TemperatureUnit.CELSIUS, App.instance.settings.getTemperatureUnit());
    }

    @Test
    public void sizesAreClampedToResourceBounds() {
        // Out-of-range sizes are clamped to resource bounds: a dock height of 500 reads back as
        // 150, and an icon size of 10 reads back as scale 0.5.
        prefs.edit().putInt("dock_height", 500).putBoolean("pref_enable_custom_icon_text_color", true)
                .putInt("pref_custom_icon_size", 10).commit();
        assertEquals(150, App.instance.settings.getDockHeight());
        assertEquals(0.5f, App.instance.settings.getCustomIconScale(), 0f);
    }
}
