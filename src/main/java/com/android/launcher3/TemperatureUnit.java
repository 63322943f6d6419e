/*
 * Three temperature units as plain constants, with no data or behaviour.
 */
package com.android.launcher3;

public enum TemperatureUnit {
    CELSIUS,
    FAHRENHEIT,
    KELVIN
}
