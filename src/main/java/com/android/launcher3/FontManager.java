package com.android.launcher3;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import projekt.launcher.App;
import projekt.launcher.R;

/**
 * Holds the cached typefaces for the primary, secondary and smartspace text. A null field means
 * "not loaded yet", so the next load call reads from disk again; the install methods null them to
 * force that.
 */
public final class FontManager {
    public static Typeface primaryFallbackTypeface;
    public static Typeface secondaryTypeface;
    public static Typeface primaryTypeface;
    public static Typeface secondaryFallbackTypeface;
    public static Typeface smartspaceTypeface;

    /**
     * Load the primary font.
     */
    public static synchronized void loadPrimaryTypeface(TypefaceCallback callback) {
        if (primaryTypeface != null) {
            callback.onTypefaceLoaded(primaryTypeface);
            return;
        } else {
            final LauncherPrefs prefs = App.appHost.getLauncherPrefs();

            final int pref = prefs.getTextStyle();
            // Text style 2 or 3 turns on the condensed headline, which makes the sans-serif
            // fallback BOLD_ITALIC instead of BOLD. The custom font file is used as loaded,
            // whatever the style.
            final boolean condenseHeadline = pref == 2 || pref == 3;

            // Fall back to sans-serif (condensed if enabled) if the custom primary font is missing or broken
            final File fontFile = getPrimaryFontFile();
            if (fontFile.exists()) {
                try {
                    // Any exception from parsing the file is logged and handled by falling back,
                    // so a corrupt file never leaves primaryTypeface null.
                    primaryTypeface = Typeface.createFromFile(fontFile);
                } catch (Exception e) {
                    ErrorLogger.getInstance().logError(e);
                    if (prefs.isCondensedTextEnabled()) {
                        primaryTypeface = Typeface.create("sans-serif-condensed", condenseHeadline ? Typeface.BOLD_ITALIC : Typeface.BOLD);
                    } else {
                        primaryTypeface = Typeface.create(Typeface.SANS_SERIF, condenseHeadline ? Typeface.BOLD_ITALIC : Typeface.BOLD);
                    }
                }
            } else {
                if (prefs.isCondensedTextEnabled()) {
                    primaryTypeface = Typeface.create("sans-serif-condensed", condenseHeadline ? Typeface.BOLD_ITALIC : Typeface.BOLD);
                } else {
                    primaryTypeface = Typeface.create(Typeface.SANS_SERIF, condenseHeadline ? Typeface.BOLD_ITALIC : Typeface.BOLD);
                }
            }
            callback.onTypefaceLoaded(primaryTypeface);
        }
    }

    /**
     * Order is primary, secondary, smartspace, the same three files the install methods write.
     */
    public static File[] getFontFiles() {
        return new File[]{getPrimaryFontFile(),
                getSecondaryFontFile(),
                getSmartspaceFontFile()
        };
    }

    public static File getSmartspaceFontFile() {
        return new File(AppContextHolder.getContext().getFilesDir(), "smartspace_font.ttf");
    }

    public static synchronized void loadSecondaryTypeface(TypefaceCallback callback) {
        if (secondaryTypeface != null) {
            callback.onTypefaceLoaded(secondaryTypeface);
            return;
        } else {
            final LauncherPrefs prefs = App.appHost.getLauncherPrefs();
            final int textStyle = prefs.getTextStyle();
            final boolean bold = textStyle == 1 || textStyle == 3;
            final boolean condenseHeadline = textStyle == 2 || textStyle == 3;
            // Worked values for text style: 0 gives NORMAL, 1 gives BOLD, 2 gives ITALIC, 3 gives
            // BOLD_ITALIC.
            final int typeface = bold && condenseHeadline ? Typeface.BOLD_ITALIC : (bold ? Typeface.BOLD : (condenseHeadline ? Typeface.ITALIC : Typeface.NORMAL));

            // Fall back to sans-serif (condensed if enabled) if the custom secondary font is missing or broken
            final File fontFile = getSecondaryFontFile();
            if (fontFile.exists()) {
                try {
                    secondaryTypeface = Typeface.createFromFile(fontFile);
                } catch (Exception e) {
                    ErrorLogger.getInstance().logError(e);
                    if (prefs.isCondensedTextEnabled()) {
                        secondaryTypeface = Typeface.create("sans-serif-condensed", typeface);
                    } else {
                        secondaryTypeface = Typeface.create(Typeface.SANS_SERIF, typeface);
                    }
                }
            } else {
                if (prefs.isCondensedTextEnabled()) {
                    secondaryTypeface = Typeface.create("sans-serif-condensed", typeface);
                } else {
                    secondaryTypeface = Typeface.create(Typeface.SANS_SERIF, typeface);
                }
            }
            callback.onTypefaceLoaded(secondaryTypeface);
        }
    }

    /**
     * Install primary font to the app.
     * <p>
     * This function copies the font to the app's files directory, from where it is loaded by
     * {@link #loadPrimaryTypeface}. A null stream removes the custom font. Returns false if the
     * given data is not a valid font.
     */
    public static boolean installPrimaryFont(final InputStream stream) {
        try {
            // Clear any leftover temporary copy
            if (stream != null) {
                // All three install methods stage through the same cache file. A failed copy
                // leaves it behind, so each install deletes it first.
                getCustomFontFile().delete();

                // Copy the file
                final FileOutputStream outputStream = new FileOutputStream(getCustomFontFile());
                try {
                    // On failure the output stream is closed with the error attached, then
                    // rethrown. It reaches the caller unchecked through sneakyThrow.
                    StreamUtils.copyTo(stream, outputStream);
                } catch (Throwable e) {
                    StreamUtils.closeFinally(outputStream, e);
                    throw e;
                }
                StreamUtils.closeFinally(outputStream, null);

                // Check if the file is actually valid
                if (!isCustomFontValid()) {
                    // File is not a font
                    getCustomFontFile().delete();
                    return false;
                }

                // Only data that passed validation reaches the files directory. An invalid stream
                // returns false above and keeps the existing font.
                FileCopier.copyFile(getCustomFontFile(), getPrimaryFontFile(), true);
                getCustomFontFile().delete();
            } else {
                // Remove the existing custom font
                getPrimaryFontFile().delete();
            }

            // Clearing the cache makes the next load read the new file, or fall back after a
            // removal.
            primaryTypeface = null;
            primaryFallbackTypeface = null;

            // Bump the stored font id
            final LauncherPrefs prefs = App.appHost.getLauncherPrefs();
            final SharedPreferences.Editor editor = prefs.prefs.edit();
            // The counter starts from 0 when the key is absent, so the first install stores 1. It
            // changes on every successful install or removal.
            editor.putInt("primary_font_id", prefs.prefs.getInt("primary_font_id", 0) + 1);
            editor.apply();
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Unlike loadSecondaryTypeface, this fallback never uses the condensed family. It only picks
     * the style from the text-style preference.
     */
    public static synchronized void loadFallbackSecondaryTypeface(TypefaceCallback callback) {
        if (secondaryFallbackTypeface != null) {
            callback.onTypefaceLoaded(secondaryFallbackTypeface);
            return;
        } else {
            final LauncherPrefs prefs = App.appHost.getLauncherPrefs();
            final int textStyle = prefs.getTextStyle();
            final boolean bold = textStyle == 1 || textStyle == 3;
            final boolean condenseHeadline = textStyle == 2 || textStyle == 3;
            final int typeface = bold && condenseHeadline ? Typeface.BOLD_ITALIC : (bold ? Typeface.BOLD : (condenseHeadline ? Typeface.ITALIC : Typeface.NORMAL));

            // Return with sans-serif if custom secondary font was not found
            if (getSecondaryFontFile().exists()) {
                try {
                    secondaryFallbackTypeface = Typeface.createFromFile(getSecondaryFontFile());
                } catch (Exception e) {
                    ErrorLogger.getInstance().logError(e);
                    secondaryFallbackTypeface = Typeface.create(Typeface.SANS_SERIF, typeface);
                }
            } else {
                secondaryFallbackTypeface = Typeface.create(Typeface.SANS_SERIF, typeface);
            }
            callback.onTypefaceLoaded(secondaryFallbackTypeface);
        }
    }

    /**
     * The staging file lives in the cache directory, not the files directory, so it is never
     * picked up by a load call.
     */
    public static File getCustomFontFile() {
        return new File(AppContextHolder.getContext().getCacheDir(), "custom_font.ttf");
    }

    /**
     * Install secondary font to the app.
     * <p>
     * This function copies the font to the app's files directory, from where it is loaded by
     * {@link #loadSecondaryTypeface}. A null stream removes the custom font. Returns false if the
     * given data is not a valid font.
     */
    public static boolean installSecondaryFont(InputStream stream) {
        try {
            // Clear any leftover temporary copy
            if (stream != null) {
                getCustomFontFile().delete();

                // Copy the file
                final FileOutputStream outputStream = new FileOutputStream(getCustomFontFile());
                try {
                    StreamUtils.copyTo(stream, outputStream);
                } catch (Throwable e) {
                    StreamUtils.closeFinally(outputStream, e);
                    throw e;
                }
                StreamUtils.closeFinally(outputStream, null);

                // Check if the file is actually valid
                if (!isCustomFontValid()) {
                    // File is not a font
                    getCustomFontFile().delete();
                    return false;
                }

                FileCopier.copyFile(getCustomFontFile(), getSecondaryFontFile(), true);
                getCustomFontFile().delete();
            } else {
                // Remove the existing custom font
                getSecondaryFontFile().delete();
            }

            secondaryTypeface = null;
            secondaryFallbackTypeface = null;

            // Bump the stored font id
            final LauncherPrefs prefs = App.appHost.getLauncherPrefs();
            final SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.putInt("secondary_font_id", prefs.prefs.getInt("secondary_font_id", 0) + 1);
            editor.apply();
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * With no custom file the request is asynchronous and the method returns before the callback
     * runs. smartspaceTypeface stays null until then, so calls made in between start their own
     * request.
     */
    public static synchronized void loadSmartspaceTypeface(final TypefaceCallback callback) {
        if (smartspaceTypeface != null) {
            callback.onTypefaceLoaded(smartspaceTypeface);
            return;
        } else {
            // Without a custom smartspace font, asynchronously fetch Product Sans
            // and fall back to sans-serif if that fails
            if (!getSmartspaceFontFile().exists()) {
                final FontLoadCallback fontCallback = new FontLoadCallback() {
                    @Override
                    public void onFontLoadFailed(int reason) {
                        // Failure caches this fallback, so the request is not repeated.
                        Typeface created = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                        smartspaceTypeface = created;
                        callback.onTypefaceLoaded(created);
                    }

                    @Override
                    public void onFontLoaded(Typeface typeface) {
                        smartspaceTypeface = typeface;
                        callback.onTypefaceLoaded(typeface);
                    }
                };
                FontRequester.requestFont(AppContextHolder.getContext(), R.font.prod_sans, fontCallback, null);
                return;
            } else {
                try {
                    smartspaceTypeface = Typeface.createFromFile(getSmartspaceFontFile());
                } catch (Exception e) {
                    ErrorLogger.getInstance().logError(e);
                    smartspaceTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                }
                // Only report a typeface that was actually created
                if (smartspaceTypeface != null) {
                    callback.onTypefaceLoaded(smartspaceTypeface);
                }
            }
        }
    }

    /**
     * Only an IOException counts as invalid here; other exceptions from reading propagate. The
     * staging file must already be fully written and closed.
     */
    public static boolean isCustomFontValid() {
        if (!getCustomFontFile().exists()) {
            return false;
        } else {
            try {
                // A font without a readable name is treated as invalid
                return FontInfoReader.readInfo(new FileInputStream(getCustomFontFile())).name != null;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public static boolean installSmartspaceFont(InputStream stream) {
        try {
            // Clear any leftover temporary copy
            if (stream != null) {
                getCustomFontFile().delete();

                // Copy the file
                final FileOutputStream outputStream = new FileOutputStream(getCustomFontFile());
                try {
                    StreamUtils.copyTo(stream, outputStream);
                } catch (Throwable e) {
                    StreamUtils.closeFinally(outputStream, e);
                    throw e;
                }
                StreamUtils.closeFinally(outputStream, null);

                // Check if the file is actually valid
                if (!isCustomFontValid()) {
                    // File is not a font
                    getCustomFontFile().delete();
                    return false;
                }

                FileCopier.copyFile(getCustomFontFile(), getSmartspaceFontFile(), true);
                getCustomFontFile().delete();
            } else {
                // Remove the existing custom font
                getSmartspaceFontFile().delete();
            }

            // There is no separate fallback field for smartspace, so only this cache is cleared.
            smartspaceTypeface = null;

            // Bump the stored font id
            final LauncherPrefs prefs = App.appHost.getLauncherPrefs();
            final SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.putInt("smartspace_font_id", prefs.prefs.getInt("smartspace_font_id", 0) + 1);
            editor.apply();
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static File getPrimaryFontFile() {
        return new File(AppContextHolder.getContext().getFilesDir(), "primary_font.ttf");
    }

    public static File getSecondaryFontFile() {
        return new File(AppContextHolder.getContext().getFilesDir(), "secondary_font.ttf");
    }

    // Rethrows any throwable without having to declare checked exceptions
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Receives the resolved typeface, which may be a sans-serif fallback rather than the custom
     * font.
     */
    public interface TypefaceCallback {
        void onTypefaceLoaded(Typeface typeface);
    }
}
