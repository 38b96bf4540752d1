/*
 * A dialog that shows one centred line of text built from a string resource and the stored number.
 * The number can be set before or after the dialog creates its view, and the text is kept up to
 * date in both orders.
 */
package com.lanreno.experiment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.lanreno.panthera.R;

/**
 * Shown while the teacher calls this student: the student's number and the call text.
 */
public class CallDialog extends Dialog {

    private TextView mTextView = null;
    /**
     * Starts empty, so a dialog shown before setStrNo formats the text with an empty number.
     */
    private String mStrNo = "";

    public CallDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.call_dialog_title);
        mTextView = new TextView(getContext());
        mTextView.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so the margin does not scale with screen density, while
        // setTextSize(20) is in sp.
        mTextView.setPadding(40, 40, 40, 40);
        mTextView.setTextSize(20);
        setContentView(mTextView);
        // Applies any number set before onCreate, because setStrNo could not reach the view then.
        showStrNo();
    }

    public void setStrNo(String strNo) {
        mStrNo = strNo;
        showStrNo();
    }

    private void showStrNo() {
        // mTextView is null until onCreate runs, so an early setStrNo only stores the value.
        if (mTextView != null) {
            mTextView.setText(getContext().getString(R.string.call_dialog_text, mStrNo));
        }
    }
}
