package com.android.launcher3;

import com.google.android.material.textfield.TextInputLayout;

public class ClearTextEndIconDelegate extends EndIconDelegate {
    public ClearTextEndIconDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    /**
     * Passes null to three methods of the layout; this delegate sets nothing else of its own.
     */
    @Override // com.android.launcher3.EndIconDelegate
    public void setUp() {
        textInputLayout.FQh0tdL9zLyYuMwDoo9oeduGVtf(null);
        textInputLayout.QDqlw2CyHroeaF(null);
        textInputLayout.ViRaJehG80vEWrIG9(null);
    }
}
