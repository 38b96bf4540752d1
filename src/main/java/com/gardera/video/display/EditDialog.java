/*
 * A bare Dialog subclass: its only constructor hands the context to Dialog, and the class adds no
 * layout, listener or state.
 */
package com.gardera.video.display;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog of the edit screen; EditMenuController only holds a field of this type.
 */
public class EditDialog extends Dialog {

    public EditDialog(Context context) {
        super(context);
    }
}
