/*
 * Provides a camera preview surface that sizes itself to a set aspect ratio and hands its Surface
 * to the UVC engine. Mirror, flip and pinch zoom are all applied through one transform matrix.
 * setAspectRatio triggers a new measure, and onMeasure fits the largest box of that ratio into the
 * space offered. The flip flags and zoom factor are shared state that applyTransform turns into a
 * scale around the view's centre, so it is rerun whenever any of them or the view size changes.
 * Touches always go to a tap detector, and to a scale detector only while touch is allowed.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;

import com.serenegiant.usb.widget.CameraViewInterface;

/**
 * The camera preview: a TextureView that measures itself to the width:height ratio it is given,
 * draws bitmaps it is handed, mirrors or flips its picture, reports a tap and, when touch is
 * allowed, zooms by pinching. The UVC engine draws into it as its CameraViewInterface.
 */
public class AutoFitTextureView extends TextureView implements CameraViewInterface {
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;
    private boolean mFlipHorizontal = false;
    private boolean mFlipVertical = false;
    /**
     * Pinch zoom factor, kept between 1 and 4 by onScale and reset to 1 when touch is turned off.
     */
    private float mZoom = 1f;
    private boolean mIsCanTouch = false;
    private TapClickListener mTapClickListener = null;
    private final GestureDetector mTapDetector;
    private final ScaleGestureDetector mScaleDetector;

    public interface TapClickListener {
        void onClick();
    }

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector keep following the gesture; without it,
                // single taps would not be reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mTapClickListener != null) {
                    mTapClickListener.onClick();
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor builds up over the pinch and is clamped: at zoom 3.5, a step of 1.2
                // gives 4.2, which is stored as 4.
                mZoom = Math.max(1f, Math.min(4f, mZoom * detector.getScaleFactor()));
                applyTransform();
                return true;
            }
        });
    }

    public void setAspectRatio(int width, int height) {
        // Zero is allowed and means no ratio; onMeasure then uses the offered size as is.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For a 4:3 ratio in a 1000 by 1000 space, 1000 < 1000 * 4 / 3 = 1333, so the view is 1000
        // by 750. In a 2000 by 1000 space it is 1333 by 1000. Integer division truncates
        // fractions.
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * mRatioWidth / mRatioHeight) {
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        } else {
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scale pivot is the view's centre, so the matrix must be rebuilt once the size is
        // known or changes.
        applyTransform();
    }

    /** The width the preview takes on screen, in pixels. */
    public float getPreviewWidth() {
        return getWidth();
    }

    public float getPreviewHeight() {
        return getHeight();
    }

    public void setTapClickListener(TapClickListener listener) {
        mTapClickListener = listener;
    }

    /** Allows pinch zoom; a tap is reported either way. Turning it off drops the zoom. */
    public void setIsCanTouch(boolean canTouch) {
        mIsCanTouch = canTouch;
        if (!canTouch) {
            mZoom = 1f;
            applyTransform();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsCanTouch) {
            mScaleDetector.onTouchEvent(event);
        }
        mTapDetector.onTouchEvent(event);
        // Every touch is consumed, so views underneath the preview never receive them.
        return true;
    }

    public void flipVertical() {
        setFlips(false, true);
    }

    public void flipHorizontal() {
        setFlips(true, false);
    }

    public void flipBoth() {
        setFlips(true, true);
    }

    /** Back to the picture as the camera sends it. */
    public void reset() {
        setFlips(false, false);
    }

    /**
     * Sets both flags outright rather than toggling them, so calling flipHorizontal twice still
     * leaves the picture mirrored once, and each call clears the other flag.
     */
    private void setFlips(boolean horizontal, boolean vertical) {
        mFlipHorizontal = horizontal;
        mFlipVertical = vertical;
        applyTransform();
    }

    private void applyTransform() {
        Matrix matrix = new Matrix();
        // A negative scale mirrors about the centre, and the zoom multiplies in: a horizontal flip
        // at zoom 2 gives a scale of (-2, 2).
        matrix.setScale((mFlipHorizontal ? -1f : 1f) * mZoom, (mFlipVertical ? -1f : 1f) * mZoom,
                getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    /** Draws the bitmap over the whole preview; does nothing before the surface exists. */
    public void drawBitmap(Bitmap bitmap) {
        if (bitmap == null || !isAvailable()) {
            return;
        }
        Canvas canvas = lockCanvas();
        // lockCanvas can return null when the surface cannot be locked; the frame is then skipped.
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            // The bitmap is stretched to the view's bounds; its own aspect ratio is not kept.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } finally {
            // Posting in finally always unlocks the canvas, even if drawing throws, so the surface
            // is never left locked.
            unlockCanvasAndPost(canvas);
        }
    }

    /** Reports the surface's life to the UVC engine's callback. */
    @Override
    public void setCallback(final Callback callback) {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            // One Surface per SurfaceTexture: it is created when the texture appears and released
            // when the texture goes.
            private Surface mSurface = null;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                mSurface = new Surface(texture);
                callback.onSurfaceCreated(AutoFitTextureView.this, mSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                // Passes the Surface made in onSurfaceTextureAvailable, so the engine sees the
                // same object for the whole life of the texture.
                callback.onSurfaceChanged(AutoFitTextureView.this, mSurface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                callback.onSurfaceDestroy(AutoFitTextureView.this, mSurface);
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself after this
                // callback.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void showBitmap(Bitmap bitmap) {
        // Delegates to drawBitmap, so it behaves the same and likewise ignores null or a missing
        // surface.
        drawBitmap(bitmap);
    }
}
