/*
 * Reports whether any of the given permissions is denied, checking each in turn and stopping at
 * the first denial; an empty list gives false.
 */
package com.lanreno.scann.permission;

import android.content.Context;

public class PermissionChecker {

    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean hasDeniedPermission(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPermissionDenied(String permission) {
        // -1 is PackageManager.PERMISSION_DENIED.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == -1;
    }
}
