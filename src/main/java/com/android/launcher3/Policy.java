package com.android.launcher3;

/**
 * Decides whether a feature is supported, given its context.
 */
public abstract class Policy {
    public final PolicyContext context;

    public Policy(PolicyContext context) {
        this.context = context;
    }

    public abstract boolean isSupported();
}
