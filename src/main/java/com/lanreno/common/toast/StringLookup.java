package com.lanreno.common.toast;

import android.content.Context;

public class StringLookup {

    /** The app's string resource named key, or null when there is none. */
    public static String getString(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }
}
