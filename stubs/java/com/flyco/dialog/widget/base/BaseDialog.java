/*
 * Stand-in for FlycoDialog's BaseDialog under its plain names (onCreateView, setUiBeforeShow,
 * widthScale, dp2px); it is the obfuscated com.flyco.dialog.d.a.a_2 under those names.
 */
package com.flyco.dialog.widget.base;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.d.a.a_2;

public abstract class BaseDialog<T> extends a_2<T> {
    public BaseDialog(Context context) {
        super(context);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    public final View zL() {
        return onCreateView();
    }

    @Override
    public final void zM() {
        setUiBeforeShow();
    }

    public T widthScale(float widthScale) {
        return H(widthScale);
    }

    public int dp2px(float dp) {
        return I(dp);
    }
}
