/*
 * Renders a drawable into a square ARGB bitmap at the system's large launcher icon size and pairs
 * it with the user's badged label. Each instance reuses one Canvas: createIcon points it at a
 * fresh bitmap and detaches it again before returning, so the returned bitmap is no longer held by
 * the factory.
 */
package com.android.launcher3;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

public final class IconBitmapFactory {
    private final Context context;
    private final int iconSize;
    private final Canvas canvas = new Canvas();

    private IconBitmapFactory(Context context) {
        this.context = context;
        this.iconSize = context.getSystemService(ActivityManager.class).getLauncherLargeIconSize();
    }

    public static IconBitmapFactory obtain(Context context) {
        return new IconBitmapFactory(context);
    }

    public final Result createIcon(Drawable drawable, UserHandle user, int targetSdk) {
        // A new bitmap is made on each call, so icons returned earlier are not drawn over by later
        // calls.
        Bitmap bitmap = Bitmap.createBitmap(this.iconSize, this.iconSize, Bitmap.Config.ARGB_8888);
        this.canvas.setBitmap(bitmap);
        // The bounds cover the whole square, so the drawable is scaled to fill the bitmap rather
        // than drawn at its intrinsic size.
        drawable.setBounds(0, 0, this.iconSize, this.iconSize);
        drawable.draw(this.canvas);
        this.canvas.setBitmap(null);
        // The label is the user's badge description ("Work ..."), empty for the main user.
        return new Result(bitmap, this.context.getPackageManager().getUserBadgedLabel("", user));
    }

    public final void close() {
        this.canvas.setBitmap(null);
    }

    public static final class Result {
        public final Bitmap icon;
        public final CharSequence label;

        public Result(Bitmap icon, CharSequence label) {
            this.icon = icon;
            this.label = label;
        }
    }
}
