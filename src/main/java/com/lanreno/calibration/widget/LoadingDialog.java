/*
 * A progress dialog that spins without a percentage and cannot be dismissed with back or a touch
 * outside, so code must dismiss it.
 */
package com.lanreno.calibration.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning "loading" dialog of the calibration screens.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }
}
