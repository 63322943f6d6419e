/*
 * Stand-in, not app code: for Material's com.google.android.material.textfield.TextInputLayout,
 * whose members the app calls under names the served Material library does not have. Only those
 * three members, as called; each records its argument under its own name and does nothing else.
 */
package com.google.android.material.textfield;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class TextInputLayout extends LinearLayout {
    /** Argument of each call, by member name. */
    public final Map<String, Object> received = new HashMap<>();

    public TextInputLayout(Context context) {
        super(context);
    }

    public void FQh0tdL9zLyYuMwDoo9oeduGVtf(Object value) {
        received.put("FQh0tdL9zLyYuMwDoo9oeduGVtf", value);
    }

    public void QDqlw2CyHroeaF(Object value) {
        received.put("QDqlw2CyHroeaF", value);
    }

    public void ViRaJehG80vEWrIG9(Object value) {
        received.put("ViRaJehG80vEWrIG9", value);
    }
}
