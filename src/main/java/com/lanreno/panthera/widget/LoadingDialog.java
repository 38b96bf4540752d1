/*
 * A spinner progress dialog that a touch outside it does not close. onBackPressed only hands the
 * back key to ProgressDialog.
 */
package com.lanreno.panthera.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);

        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
