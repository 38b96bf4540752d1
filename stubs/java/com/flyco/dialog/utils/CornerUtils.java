/*
 * Stand-in for FlycoDialog's CornerUtils under its plain name; the same as com.flyco.dialog.c.a_2.
 */
package com.flyco.dialog.utils;

import android.graphics.drawable.Drawable;

public class CornerUtils {
    public static Drawable cornerDrawable(int color, float radius) {
        return com.flyco.dialog.c.a_2.e(color, radius);
    }
}
