/*
 * Static helpers for bounding an int, finding an array element, and ordering lists or strings.
 */
package com.android.launcher3;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public final class AppSorter {

    private AppSorter() {
    }

    public static int clamp(int value, int min, int max) {
        // For example, clamp(12, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0; if min exceeds max,
        // min is returned.
        return Math.max(min, Math.min(value, max));
    }

    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            // Objects.equals lets a null value be found.
            if (Objects.equals(array[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }

    /**
     * Compares by the default locale's rules, ignoring case.
     */
    public static int compareStrings(String a, String b) {
        Collator collator = Collator.getInstance();
        // SECONDARY strength ignores case differences but keeps accent differences.
        collator.setStrength(Collator.SECONDARY);
        return collator.compare(a, b);
    }
}
