/*
 * Holds two fixed arrays of integer resource attribute IDs as public shared constants.
 */
package com.android.launcher3;

public final class AttrIds {
    public static final int[] viewIds = {16842931, 2130969115, 2130969116, 2130969117, 2130969162, 2130969172, 2130969173};
    public static final int[] pairIds = {2130969102, 2130969473};
}
