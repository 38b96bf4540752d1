/*
 * Keeps the picture fitted and centred in the view, and enlarges it about the pinch point. Every
 * touch goes to two detectors. The scale detector updates the zoom and the focus, and the gesture
 * detector reports a confirmed single tap to the listener. The image matrix is always rebuilt from
 * the fit plus the current zoom, so a new picture, a size change and a pinch all take the same
 * path through updateMatrix.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture fitted to the view; pinching zooms it (1x to 4x) and a single tap is reported.
 */
public class ZoomImageView extends AppCompatImageView {
    /**
     * Null means taps are ignored.
     */
    private OnSingleTapListener mOnSingleTapListener = null;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * onScale keeps this between 1 and 4; at 1 the picture is shown as fitted.
     */
    private float mZoom = 1f;
    /**
     * The last pinch focus, in view pixels; the zoom is applied about this point.
     */
    private float mFocusX = 0f;
    private float mFocusY = 0f;

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view place the picture by the matrix given to setImageMatrix; other
        // scale types would ignore it.
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnSingleTapListener != null) {
                    mOnSingleTapListener.onSingleTap();
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies in this step's factor and then clamps. A zoom of 3.5 with a factor of
                // 1.5 gives 5.25, which is held at 4.
                mZoom = Math.max(1f, Math.min(4f, mZoom * detector.getScaleFactor()));
                // Only the latest focus is kept, because the matrix is rebuilt from scratch on
                // every step.
                mFocusX = detector.getFocusX();
                mFocusY = detector.getFocusY();
                updateMatrix();
                return true;
            }
        });
    }

    public void setonSingleTapListener(OnSingleTapListener listener) {
        mOnSingleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts fitted. The old focus stays set but has no effect at zoom 1.
        mZoom = 1f;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so it is redone whenever the size changes.
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // With no picture, a view not yet laid out, or no intrinsic size (some drawables report
        // -1), there is nothing to fit, and the current matrix is left as it is.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // Fits and centres the picture: a 400×200 picture in an 800×800 view is scaled by 2 to
        // 800×400 and moved down by 200.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Then scales the fitted picture about the focus point.
        matrix.postScale(mZoom, mZoom, mFocusX, mFocusY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the whole gesture coming to this
        // view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
