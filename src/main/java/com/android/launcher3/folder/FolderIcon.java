/*
 * Builds a folder's home-screen view: a square preview at the launcher's large icon size above the
 * folder's title. The preview loads up to four app icons once at construction. On each draw it
 * shows the folder's custom bitmap if one is set, else a translucent white circle with those icons
 * in a 2x2 grid.
 */
package com.android.launcher3.folder;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.FolderInfo;

import java.util.ArrayList;
import java.util.List;

public class FolderIcon extends LinearLayout {
    public final TextView mFolderName;
    // Set while the edit sheet renders this view into a bitmap
    public boolean isRendering;

    public FolderIcon(Context context, FolderInfo info) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The preview's width and height both use the system's launcher large icon size in pixels.
        int size = context.getSystemService(ActivityManager.class).getLauncherLargeIconSize();
        addView(new Preview(context, info), new LayoutParams(size, size));
        this.mFolderName = new TextView(context);
        this.mFolderName.setGravity(Gravity.CENTER);
        this.mFolderName.setText(info.title);
        addView(this.mFolderName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The folder's custom icon, or a circle holding the icons of its first four apps.
     */
    private static final class Preview extends View {
        private final FolderInfo info;
        private final List<Drawable> icons = new ArrayList<>();
        private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect bounds = new Rect();

        Preview(Context context, FolderInfo info) {
            super(context);
            this.info = info;
            // An alpha of 0x99 is 153 of 255, a white about 60 percent opaque.
            this.background.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
            PackageManager pm = context.getPackageManager();
            for (ComponentName cn : info.contents) {
                // Loading stops at four icons, and removed apps are skipped, so a folder can show
                // fewer icons than it has contents. Icons are not reloaded after construction.
                if (this.icons.size() == 4) {
                    break;
                }
                try {
                    this.icons.add(pm.getActivityIcon(cn));
                } catch (PackageManager.NameNotFoundException e) {
                    // An app removed since the folder was made is left out of the preview.
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Using the smaller side keeps the drawing square in a view that is not square.
            int size = Math.min(getWidth(), getHeight());
            // Read at draw time, so a cleared custom icon shows the default look again.
            if (this.info.folderIcon != null) {
                this.bounds.set(0, 0, size, size);
                canvas.drawBitmap(this.info.folderIcon, null, this.bounds, null);
                return;
            }
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, this.background);
            // A 2x2 grid inside the circle
            int cell = size * 3 / 10;
            int start = size / 2 - cell;
            for (int i = 0; i < this.icons.size(); i++) {
                // Indexes 0 to 3 map to column i%2 and row i/2, filling left to right, then top to
                // bottom.
                int left = start + (i % 2) * cell;
                int top = start + (i / 2) * cell;
                Drawable icon = this.icons.get(i);
                icon.setBounds(left, top, left + cell, top + cell);
                icon.draw(canvas);
            }
        }
    }
}
