/*
 * A spinner progress dialog that a touch outside cannot dismiss; the back key keeps the default
 * dialog behaviour.
 */
package com.lanreno.scann.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitingDialog extends ProgressDialog {
 
    public WaitingDialog (Context context){
        super(context);
        setProgressStyle(STYLE_SPINNER);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
