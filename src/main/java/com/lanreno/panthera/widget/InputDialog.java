/*
 * Shows a text field with OK and Cancel buttons. OK passes the text to the OnConfirmListener and
 * closes the dialog only if it returns true, or if no listener is set. Cancel always closes it. zM
 * uses the views that zL looks up, so zL must run first.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanreno.panthera.R;

public class InputDialog extends com.flyco.dialog.d.a.d<InputDialog> {
    private String inputHint = null;
    private EditText editText = null;
    private Button okBtn = null;
    private Button cancelBtn = null;
    private OnConfirmListener callback = null;
    /**
     * Applied to the field when zM runs.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;

    /**
     * Gets the raw text, which may be empty, and returns whether the dialog may close.
     */
    public interface OnConfirmListener {
        public boolean validate(String input);
    }

    public InputDialog(Context context) {
        super(context);
    }

    /**
     * Does the same as calling setCallback after the one-argument constructor.
     */
    public InputDialog(Context context, OnConfirmListener listener) {
        super(context);
        this.callback = listener;
    }

    @Override
    public View zL() {
        View inflate = View.inflate(mContext, R.layout.dialog_edit, null);
        // Sets a plain white background on the dialog layout.
        inflate.setBackground(com.flyco.dialog.c.a_2.e(Color.parseColor("#ffffff"), I(5)));

        editText = (EditText) inflate.findViewById(R.id.edit);
        okBtn = (Button) inflate.findViewById(R.id.ok);
        cancelBtn = (Button) inflate.findViewById(R.id.cancel);
        return inflate;
    }

    @Override
    public void zM() {
        editText.setInputType(inputType);
        // An empty hint is not set, so the layout's own hint stays.
        if (!TextUtils.isEmpty(inputHint)) {
            editText.setHint(inputHint);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = editText.getText().toString();
                // When the text is empty and a hint exists, the field shows the hint as its error.
                // The dialog still closes if valid comes out true.
                if (TextUtils.isEmpty(input) && !TextUtils.isEmpty(inputHint)) {
                    editText.setError(inputHint);
                }

                // without a callback the dialog always closes
                boolean valid = true;
                if (callback != null) {
                    // A false result keeps the dialog open with the text unchanged.
                    valid = callback.validate(input);
                }

                if (valid) {
                    dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The hint is read by zM, but the error text is read on each OK tap, so a later call only
     * changes the error.
     */
    public void setDescription(String hint) {
        this.inputHint = hint;
    }

    public void setCallback(OnConfirmListener listener) {
        this.callback = listener;
    }
}
