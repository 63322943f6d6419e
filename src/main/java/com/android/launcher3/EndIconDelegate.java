package com.android.launcher3;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Sets up the end icon of a text field.
 */
public abstract class EndIconDelegate {
    public final TextInputLayout textInputLayout;

    public EndIconDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    public abstract void setUp();
}
