package com.android.launcher3;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog that explains a permission. It cannot be dismissed without a button, so a pending
 * permission token is always continued or cancelled.
 */
public final class PermissionDialogBuilder extends AlertDialog.Builder {

    public PermissionDialogBuilder(Context context) {
        super(context);
        setCancelable(false);
    }
}
