/*
 * Stand-in for FlycoDialog's second dialog base (obfuscated com.flyco.dialog.d.a.d), which the app
 * uses with the same members as the plain base: see a_2.
 */
package com.flyco.dialog.d.a;

import android.content.Context;

public abstract class d<T> extends a_2<T> {
    public d(Context context) {
        super(context);
    }
}
