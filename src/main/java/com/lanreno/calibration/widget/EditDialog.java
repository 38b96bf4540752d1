/*
 * A one-field input dialog whose OK button hands the text to a callback, and the callback decides
 * whether the dialog closes. Returning false keeps the dialog open with the typed text, so the
 * caller can reject a value and let the user correct it. Cancel always closes without calling
 * back.
 */
package com.lanreno.calibration.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanreno.calibration.R;

/**
 * Asks for one value; the dialog closes when the callback accepts it, or on cancel.
 */
public class EditDialog extends Dialog {

    public interface InputCallback {
        boolean onConfirm(String value);
    }

    private final InputCallback mCallback;

    public EditDialog(Context context, InputCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calibration_edit);
        final EditText input = findViewById(R.id.edit_dialog_input);
        findViewById(R.id.edit_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null callback makes OK close the dialog just as cancel does. The text is read
                // at click time, not when the dialog is built.
                if (mCallback == null || mCallback.onConfirm(input.getText().toString())) {
                    dismiss();
                }
            }
        });
        findViewById(R.id.edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
