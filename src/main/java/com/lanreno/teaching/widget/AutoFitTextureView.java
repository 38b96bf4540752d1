/*
 * Adds nothing to the live screen's view: both constructors pass straight through to it, so the
 * teaching package's layouts can name this class.
 */
package com.lanreno.teaching.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The teacher's video view: the live screen's AutoFitTextureView (it measures itself to the
 * width:height ratio it is given), under the name the teaching screen uses.
 */
public class AutoFitTextureView extends com.lanreno.panthera.widget.AutoFitTextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
