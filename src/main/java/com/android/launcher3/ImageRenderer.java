/*
 * Draws a view into a new ARGB bitmap of the view's own size, measuring and laying it out first
 * when it has no size yet.
 */
package com.android.launcher3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class ImageRenderer {
    private ImageRenderer() {
    }

    public static Bitmap createBitmap(View view) {
        // A view that was never laid out is measured at its wanted size first.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // UNSPECIFIED in both directions puts no parent limit on the view, so it measures to
            // the size it wants.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
