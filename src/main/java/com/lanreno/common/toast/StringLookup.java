/*
 * Resolves a resource name to the app's string at run time, returning null rather than throwing
 * for empty, non-identifier or unknown names.
 */
package com.lanreno.common.toast;

import android.content.Context;
import android.text.TextUtils;

public class StringLookup {

    /** The app's string resource named key, or null when there is none. */
    public static String getString(Context context, String key) {
        // resource names start like Java names; getIdentifier would take a number as an id
        if (TextUtils.isEmpty(key) || !Character.isJavaIdentifierStart(key.charAt(0))) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier answers 0 when the package has no string resource with that name.
        return id != 0 ? context.getString(id) : null;
    }
}
