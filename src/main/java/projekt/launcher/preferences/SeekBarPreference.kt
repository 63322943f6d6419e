package projekt.launcher.preferences

import android.content.Context
import android.util.AttributeSet

/**
 * The slider used in the app's preference XML; `value` is androidx's getValue/setValue.
 */
class SeekBarPreference(context: Context, attrs: AttributeSet?) :
    androidx.preference.SeekBarPreference(context, attrs)
