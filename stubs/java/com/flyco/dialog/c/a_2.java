/*
 * Stand-in for FlycoDialog's CornerUtils (obfuscated com.flyco.dialog.c.a_2): e(color, radius) is a
 * solid rounded-rectangle background.
 */
package com.flyco.dialog.c;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class a_2 {
    public static Drawable e(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
