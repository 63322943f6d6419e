package com.android.launcher3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads a font's name from the name table of an sfnt (TrueType/OpenType) file.
 */
public final class FontInfoReader {
    private static final int TAG_NAME = 0x6E616D65; // "name"
    private static final int NAME_ID_FAMILY = 1;
    private static final int NAME_ID_FULL_NAME = 4;
    // Mac OS Roman characters 0x80 to 0xFF; 0x00 to 0x7F are ASCII
    private static final String MAC_ROMAN_HIGH =
            "\u00C4\u00C5\u00C7\u00C9\u00D1\u00D6\u00DC\u00E1\u00E0\u00E2\u00E4\u00E3\u00E5\u00E7\u00E9\u00E8"
            + "\u00EA\u00EB\u00ED\u00EC\u00EE\u00EF\u00F1\u00F3\u00F2\u00F4\u00F6\u00F5\u00FA\u00F9\u00FB\u00FC"
            + "\u2020\u00B0\u00A2\u00A3\u00A7\u2022\u00B6\u00DF\u00AE\u00A9\u2122\u00B4\u00A8\u2260\u00C6\u00D8"
            + "\u221E\u00B1\u2264\u2265\u00A5\u00B5\u2202\u2211\u220F\u03C0\u222B\u00AA\u00BA\u03A9\u00E6\u00F8"
            + "\u00BF\u00A1\u00AC\u221A\u0192\u2248\u2206\u00AB\u00BB\u2026\u00A0\u00C0\u00C3\u00D5\u0152\u0153"
            + "\u2013\u2014\u201C\u201D\u2018\u2019\u00F7\u25CA\u00FF\u0178\u2044\u20AC\u2039\u203A\uFB01\uFB02"
            + "\u2021\u00B7\u201A\u201E\u2030\u00C2\u00CA\u00C1\u00CB\u00C8\u00CD\u00CE\u00CF\u00CC\u00D3\u00D4"
            + "\uF8FF\u00D2\u00DA\u00DB\u00D9\u0131\u02C6\u02DC\u00AF\u02D8\u02D9\u02DA\u00B8\u02DD\u02DB\u02C7";

    /**
     * Reads the whole stream and closes it. The name is the full name (name id 4), else the family
     * name (1), from a Unicode, Windows or Mac Roman record; null if the font has none. Data that
     * is no sfnt font throws IOException.
     */
    public static FontInfo readInfo(InputStream stream) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = stream) {
            StreamUtils.copyTo(in, bytes);
        }
        final ByteBuffer font = ByteBuffer.wrap(bytes.toByteArray());
        try {
            final int version = font.getInt(0);
            // TrueType 1.0, "OTTO" (CFF outlines) or "true" (old Apple TrueType)
            if (version != 0x00010000 && version != 0x4F54544F && version != 0x74727565) {
                throw new IOException("Not an sfnt font");
            }
            final int numTables = font.getShort(4) & 0xFFFF;
            for (int i = 0; i < numTables; i++) {
                final int record = 12 + 16 * i;
                if (font.getInt(record) == TAG_NAME) {
                    return new FontInfo(readName(font, font.getInt(record + 8)));
                }
            }
            return new FontInfo(null);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Truncated font data", e);
        }
    }

    private static String readName(ByteBuffer font, int table) {
        final int count = font.getShort(table + 2) & 0xFFFF;
        final int strings = table + (font.getShort(table + 4) & 0xFFFF);
        int best = -1;
        int bestRank = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            final int record = table + 6 + 12 * i;
            final int platform = font.getShort(record) & 0xFFFF;
            final int encoding = font.getShort(record + 2) & 0xFFFF;
            final int nameId = font.getShort(record + 6) & 0xFFFF;
            final boolean unicode = platform == 0 || platform == 3;
            final boolean macRoman = platform == 1 && encoding == 0;
            if ((nameId != NAME_ID_FULL_NAME && nameId != NAME_ID_FAMILY) || !(unicode || macRoman)) {
                continue;
            }
            // Full name before family name, Unicode before Mac Roman, first record on a tie
            final int rank = (nameId == NAME_ID_FULL_NAME ? 0 : 2) + (unicode ? 0 : 1);
            if (rank < bestRank) {
                best = record;
                bestRank = rank;
            }
        }
        if (best < 0) {
            return null;
        }
        final byte[] text = new byte[font.getShort(best + 8) & 0xFFFF];
        final int start = strings + (font.getShort(best + 10) & 0xFFFF);
        for (int i = 0; i < text.length; i++) {
            text[i] = font.get(start + i);
        }
        if (bestRank % 2 == 0) {
            return new String(text, StandardCharsets.UTF_16BE);
        }
        final StringBuilder name = new StringBuilder(text.length);
        for (byte b : text) {
            name.append(b >= 0 ? (char) b : MAC_ROMAN_HIGH.charAt(b + 128));
        }
        return name.toString();
    }

    public static final class FontInfo {
        public final String name;

        public FontInfo(String name) {
            this.name = name;
        }
    }
}
