/*
 * Converts density-independent pixels to pixels using the display density and rounds, so at
 * density 2.0, 10 dp becomes 20.
 */
package com.lanreno.common.toast;

import android.content.Context;
import android.util.TypedValue;

public class ScreenUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
