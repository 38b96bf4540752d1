/*
 * An image view that always scales its image to fit inside the view, keeping proportions and
 * centring it. The one-argument constructor chains to the two-argument one, so both set the scale
 * type.
 */
package com.lanreno.calibration.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the calibration image scaled to fit the view.
 */
public class ZoomImageView extends AppCompatImageView {

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
