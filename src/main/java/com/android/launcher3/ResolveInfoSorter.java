/*
 * Sorts a ResolveInfo list in place with the given comparator and returns that same list, so the
 * list must be mutable.
 */
package com.android.launcher3;

import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ResolveInfoSorter {

    private ResolveInfoSorter() {
    }

    public static List<ResolveInfo> sort(List<ResolveInfo> list, Comparator<? super ResolveInfo> comparator) {
        Collections.sort(list, comparator);
        return list;
    }
}
