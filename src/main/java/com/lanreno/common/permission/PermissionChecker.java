/*
 * Reports whether any of a group of runtime permissions is currently denied. Each one is checked
 * through ContextCompat against the application context kept at construction.
 */
package com.lanreno.common.permission;

import android.content.Context;

public class PermissionChecker {
  private final Context context;

  public PermissionChecker(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * Returns true at the first denied permission. Called with no arguments, the loop never runs and
   * the result is false.
   */
  public boolean isAnyDenied(String... permissions) {
    for (String permission : permissions) {
      if (isDenied(permission)) {
        return true;
      }
    }
    return false;
  }

  private boolean isDenied(String permission) {
    // -1 is the "permission denied" result
    return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == -1;
  }
}
