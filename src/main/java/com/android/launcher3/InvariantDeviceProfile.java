/*
 * Picks the column and row counts from the screen's short and long sides, so the grid is the same
 * in portrait and landscape.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The launcher grid, from the screen size in dp.
 */
public final class InvariantDeviceProfile {
    public final int numColumns;
    public final int numRows;

    public InvariantDeviceProfile(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int shortDp = Math.min(config.screenWidthDp, config.screenHeightDp);
        int longDp = Math.max(config.screenWidthDp, config.screenHeightDp);
        // For example, a 411 x 891 dp screen gives 5 columns and 6 rows, and 360 x 640 gives 4 and
        // 5.
        this.numColumns = shortDp >= 400 ? 5 : 4;
        this.numRows = longDp >= 700 ? 6 : 5;
    }
}
