/*
 * Stand-in for FlycoDialog's BaseDialog (com.flyco.dialog.widget.base.BaseDialog), under the
 * obfuscated names the app calls: zL() builds the content view, zM() sets it up before it shows,
 * H(float) is the width as a fraction of the screen and I(float) turns dp into pixels.
 */
package com.flyco.dialog.d.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class a_2<T> extends Dialog {
    protected Context mContext;
    protected DisplayMetrics mDisplayMetrics;
    /** 0 leaves the width to the content. */
    private float mWidthScale;

    public a_2(Context context) {
        super(context);
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract View zL();

    public abstract void zM();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(zL());
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        applyWidth();
        zM();
    }

    private void applyWidth() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        int width = mWidthScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (mDisplayMetrics.widthPixels * mWidthScale);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SuppressWarnings("unchecked")
    public T H(float widthScale) {
        mWidthScale = widthScale;
        if (isShowing()) {
            applyWidth();
        }
        return (T) this;
    }

    public int I(float dp) {
        return (int) (dp * mDisplayMetrics.density + 0.5f);
    }
}
