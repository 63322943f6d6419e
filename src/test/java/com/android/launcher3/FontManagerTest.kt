/*
 * Exercises FontManager's install and load paths for the primary, secondary and smartspace slots,
 * using the prod_sans raw resource as a valid font. Loads report through a callback rather than a
 * return value. FontManager keeps its cached typefaces in static fields, so each test clears all
 * four first to keep one test's fonts out of the next. The assertions read each slot's id counter
 * in launcher prefs, which rises by one per successful install or removal.
 */
package com.android.launcher3

import android.graphics.Typeface
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import projekt.launcher.App
import projekt.launcher.R

@RunWith(RobolectricTestRunner::class)
class FontManagerTest {
    private val prefs get() = App.appHost.launcherPrefs.prefs

    // The committed prod_sans resource is a copy of a TTF font from this machine
    private fun font() = AppContextHolder.getContext().resources.openRawResource(R.font.prod_sans)

    /**
     * The callback stores into a local, so the result is only seen if the loader calls back before
     * returning. The smartspace test shows a case where it does not.
     */
    private fun load(loader: (FontManager.TypefaceCallback) -> Unit): Typeface? {
        var loaded: Typeface? = null
        loader { loaded = it }
        return loaded
    }

    @Before
    fun clearCache() {
        FontManager.primaryTypeface = null
        FontManager.secondaryTypeface = null
        FontManager.secondaryFallbackTypeface = null
        FontManager.smartspaceTypeface = null
    }

    @Test
    fun installPrimaryFont_copiesFontBumpsIdAndLoadsIt() {
        // With no file installed, the primary load falls back to a bold typeface, which the later
        // NORMAL check tells apart from the installed file.
        assertEquals(Typeface.BOLD, load(FontManager::loadPrimaryTypeface)!!.style)

        assertTrue(FontManager.installPrimaryFont(font()))

        // font() opens a new stream each time because install consumed the first one. The copy
        // matches the source's byte length, and no custom font file is left behind.
        assertEquals(font().use { it.readBytes().size }.toLong(), FontManager.getPrimaryFontFile().length())
        assertFalse(FontManager.getCustomFontFile().exists())
        assertEquals(1, prefs.getInt("primary_font_id", 0))
        // The cache was cleared: the file's plain font replaces the bold fallback
        assertEquals(Typeface.NORMAL, load(FontManager::loadPrimaryTypeface)!!.style)
    }

    @Test
    fun installSecondaryFont_rejectsDataThatIsNoFont() {
        FontManager.installSecondaryFont(font())
        val installed = FontManager.getSecondaryFontFile().length()

        // Text bytes are not a font, so install returns false. The earlier file's length and the
        // id (1) stay as they were.
        assertFalse(FontManager.installSecondaryFont("no font at all".byteInputStream()))

        assertEquals(installed, FontManager.getSecondaryFontFile().length())
        assertFalse(FontManager.getCustomFontFile().exists())
        assertEquals(1, prefs.getInt("secondary_font_id", 0))
    }

    @Test
    fun installSmartspaceFont_nullRemovesFont() {
        FontManager.installSmartspaceFont(font())
        assertNotNull(load(FontManager::loadSmartspaceTypeface))

        // Null means removal: it returns true, deletes the file, drops the cached typeface and
        // still raises the id, here from 1 to 2.
        assertTrue(FontManager.installSmartspaceFont(null))

        assertFalse(FontManager.getSmartspaceFontFile().exists())
        assertNull(FontManager.smartspaceTypeface)
        assertEquals(2, prefs.getInt("smartspace_font_id", 0))
    }

    @Test
    fun fallbacks_followTextStyleAndCondensedSetting() {
        // Text style "2" gives a bold-italic condensed primary fallback but only an italic
        // secondary fallback. Condensed applies without being set here.
        prefs.edit().putString("pref_text_style", "2").commit()
        val primary = load(FontManager::loadPrimaryTypeface)!!
        assertEquals(Typeface.BOLD_ITALIC, primary.style)
        assertEquals("sans-serif-condensed", shadowOf(primary).fontDescription.familyName)
        assertEquals(Typeface.ITALIC, load(FontManager::loadFallbackSecondaryTypeface)!!.style)

        // Style "1" makes the secondary fallback bold, and turning condensed off switches the
        // family to plain sans-serif.
        prefs.edit().putString("pref_text_style", "1").putBoolean("pref_use_condensed_text", false).commit()
        val secondary = load(FontManager::loadSecondaryTypeface)!!
        assertEquals(Typeface.BOLD, secondary.style)
        assertEquals("sans-serif", shadowOf(secondary).fontDescription.familyName)
    }

    @Test
    fun loadSmartspaceTypeface_withoutFileRequestsProdSans() {
        // With no installed file nothing arrives at once. The typeface is delivered and cached
        // only after the main looper runs its queued work.
        var loaded: Typeface? = null
        FontManager.loadSmartspaceTypeface { loaded = it }
        assertNull(loaded)

        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(loaded)
        assertSame(loaded, FontManager.smartspaceTypeface)
        assertNotEquals("sans-serif", shadowOf(loaded).fontDescription.familyName) // not the fallback
    }
}
