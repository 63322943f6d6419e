/*
 * Policy subclass that passes its context to the base and always reports itself unsupported.
 */
package com.android.launcher3;

public final class DefaultPolicy extends Policy {

    public DefaultPolicy(PolicyContext context) {
        super(context);
    }

    @Override
    public final boolean isSupported() {
        return false;
    }
}
