/*
 * Static helpers that show a Toast. String resources are shown short and plain text is shown long,
 * and both go through one method that silently does nothing when the context is null.
 */
package com.lanreno.common.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
  /**
   * @param resId
   *          the resource identifier of the string resource to be displayed
   */
  public static void showMessageRes(final Context ctx, final int resId) {
    showMessageWithDuration(ctx, ctx.getResources().getText(resId), Toast.LENGTH_SHORT);
  }

  public static void showMessage(final Context ctx, final CharSequence msg) {
    showMessageWithDuration(ctx, msg, Toast.LENGTH_LONG);
  }

  public static void showMessageWithDuration(final Context ctx, final CharSequence msg, int duration) {
    if (ctx != null) {
      Toast.makeText(ctx, msg, duration).show();
    }
  }
}
