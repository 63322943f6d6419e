/*
 * Tracks where a clock icon's hour, minute and second hands sit in its layers and sets their
 * drawable levels from the current time. The layerDrawable getter resolves the icon to a
 * LayerDrawable, and updateHands sets levels on that LayerDrawable's children at the three
 * indices. The caller must assign layers before updateHands, because a null layers changes
 * nothing. An index of -1 skips that hand, and copy rebuilds the layers from a fresh drawable.
 */
package com.android.launcher3

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import java.util.Calendar

/**
 * Helper class containing necessary information to render a clock icon
 */
class ClockIconHelper {

    var scale = 0f
    var hourIndex = 0
    var minuteIndex = 0
    var secondIndex = 0
    var hourOffset = 0
    var minuteOffset = 0
    var secondOffset = 0
    var icon: Drawable? = null
    var layers: LayerDrawable? = null
    val calendar: Calendar = Calendar.getInstance()

    // The layer holding the clock hands, taken from the icon itself or its foreground
    val layerDrawable: LayerDrawable?
        get() = when {
            icon is LayerDrawable -> icon as LayerDrawable?
            FeatureFlags.adaptiveIconEnabled && (icon is AdaptiveIconDrawable)
                    -> (icon as AdaptiveIconDrawable).foreground as? LayerDrawable
            icon is AdaptiveForegroundDrawable
                    -> (icon as AdaptiveForegroundDrawable).foreground as? LayerDrawable
            else -> null
        }

    // Sets the hand layers' levels to the current time; true if any level changed
    fun updateHands(): Boolean {
        calendar.timeInMillis = System.currentTimeMillis()
        // Hour level is minutes past the shifted hour on a 12-hour dial, e.g. offset 0 at 3:15
        // gives 60*3+15=195, and offset 2 at 1:00 gives 60*11=660.
        val hourLevel = (60 * ((12 - hourOffset +
                calendar[Calendar.HOUR]) % 12)) + calendar[Calendar.MINUTE]
        // Adds the unshifted hour's minutes to the offset-wrapped minute, e.g. offset 0 at 3:15
        // gives 195.
        val minuteLevel = 60 * calendar[Calendar.HOUR] +
                (60 - minuteOffset + calendar[Calendar.MINUTE]) % 60
        val secondLevel = (60 - secondOffset + calendar[Calendar.SECOND]) % 60

        // setLevel reports whether the level change altered the drawable, so this is true only
        // when a redraw is needed.
        var needsInvalidate = hourIndex != -1 &&
                layers?.getDrawable(hourIndex)?.setLevel(hourLevel) == true
        if (minuteIndex != -1 && layers
                ?.getDrawable(minuteIndex)?.setLevel(minuteLevel) == true) {
            needsInvalidate = true
        }
        if (secondIndex != -1 && layers
                ?.getDrawable(secondIndex)?.setLevel(secondLevel * 10) == true) {
            needsInvalidate = true
        }
        return needsInvalidate
    }

    fun copy(): ClockIconHelper {
        val result = ClockIconHelper()

        result.scale = scale
        result.hourIndex = hourIndex
        result.minuteIndex = minuteIndex
        result.secondIndex = secondIndex
        result.hourOffset = hourOffset
        result.minuteOffset = minuteOffset
        result.secondOffset = secondOffset
        // A new drawable from the constant state keeps the copy's hand levels apart from the
        // original's; with no constant state the icon stays null.
        result.icon = icon?.constantState?.newDrawable()

        // Resolved from the new icon so updateHands on the copy moves its own hands.
        result.layers = result.layerDrawable
        return result
    }
}
