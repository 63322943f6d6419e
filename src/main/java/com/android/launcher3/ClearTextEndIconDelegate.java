/*
 * Sets up the text field's end icon by clearing its click listener, drawable and content
 * description, which leaves the icon with no action, image or spoken label.
 */
package com.android.launcher3;

import com.google.android.material.textfield.TextInputLayout;

public class ClearTextEndIconDelegate extends EndIconDelegate {
    public ClearTextEndIconDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    @Override // com.android.launcher3.EndIconDelegate
    public void setUp() {
        textInputLayout.setEndIconOnClickListener(null);
        textInputLayout.setEndIconDrawable(null);
        textInputLayout.setEndIconContentDescription(null);
    }
}
