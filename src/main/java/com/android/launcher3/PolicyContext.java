package com.android.launcher3;

/**
 * What a {@link Policy} is asked about; the policies here decide without looking at it.
 */
public final class PolicyContext {
}
