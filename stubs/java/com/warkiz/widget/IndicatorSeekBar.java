/*
 * Stand-in for IndicatorSeekBar (com.warkiz.widget): a horizontal slider over a float range
 * (default 0..100). As in the library, setMin keeps min <= max and setMax keeps max >= min, the
 * progress is clamped into the range, and setProgress or a drag reports onSeeking when the rounded
 * progress changes; a touch reports a() on down and b() on release.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private float mMin = 0;
    private float mMax = 100;
    private float mProgress = 0;
    private float mLastProgress = 0;
    private OnSeekChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    public synchronized void setMin(float min) {
        mMin = Math.min(mMax, min);
        clampProgress();
        invalidate();
    }

    public synchronized void setMax(float max) {
        mMax = Math.max(mMin, max);
        clampProgress();
        invalidate();
    }

    public float getMin() {
        return mMin;
    }

    public synchronized void setProgress(float progress) {
        mLastProgress = mProgress;
        mProgress = progress < mMin ? mMin : (progress > mMax ? mMax : progress);
        notifySeeking();
        invalidate();
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    private void clampProgress() {
        if (mProgress < mMin) {
            mProgress = mMin;
        }
        if (mProgress > mMax) {
            mProgress = mMax;
        }
    }

    private void notifySeeking() {
        if (mListener != null && Math.round(mLastProgress) != Math.round(mProgress)) {
            // Only the bar and the rounded progress are filled in here, while the library's
            // SeekParams also carries values such as the float progress and whether the user made
            // the change.
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            mListener.onSeeking(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + getHeight() / 4f;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - getHeight() / 4f;
    }

    /**
     * Only a track and a round thumb are drawn here, in fixed colours, while the library's bar can
     * also draw tick marks and the indicator bubble above the thumb that shows the progress,
     * styled from its attributes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float start = trackStart();
        float end = trackEnd();
        float ratio = mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0;
        float thumbX = start + (end - start) * ratio;
        mPaint.setStrokeWidth(getHeight() / 8f);
        mPaint.setColor(isEnabled() ? Color.rgb(0x1E, 0x90, 0xFF) : Color.GRAY);
        canvas.drawLine(start, y, thumbX, y, mPaint);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbX, y, end, y, mPaint);
        mPaint.setColor(isEnabled() ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(thumbX, y, getHeight() / 4f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.a(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                if (mListener != null) {
                    mListener.b(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void seekTo(float x) {
        float start = trackStart();
        float end = trackEnd();
        float ratio = end > start ? (x - start) / (end - start) : 0;
        ratio = Math.max(0, Math.min(1, ratio));
        setProgress(mMin + (mMax - mMin) * ratio);
    }
}
