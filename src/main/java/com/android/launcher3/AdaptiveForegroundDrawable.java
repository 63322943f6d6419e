/*
 * Wraps one drawable and forwards bounds, drawing, alpha and color filter to it, so it can stand
 * wherever a Drawable is expected while showing only that layer.
 */
package com.android.launcher3;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the foreground layer of an adaptive icon on its own.
 */
public class AdaptiveForegroundDrawable extends Drawable {
    public final Drawable foreground;

    public AdaptiveForegroundDrawable(Drawable foreground) {
        this.foreground = foreground;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        foreground.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        foreground.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        foreground.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        foreground.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the wrapped drawable's own opacity, so callers
        // never assume it covers its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
