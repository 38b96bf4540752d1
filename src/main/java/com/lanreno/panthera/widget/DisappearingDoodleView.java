/*
 * Records touch points with the time they were made, and draws a line between consecutive points
 * of a stroke, each line faded by its age. onDraw drops points older than LIFETIME_MS and keeps
 * scheduling redraws every 30 ms until the list is empty.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A laser pointer over the preview: the finger leaves a red trail that fades away about a second
 * after it was drawn.
 */
public class DisappearingDoodleView extends View {
    private static final long LIFETIME_MS = 1000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Each point: x, y, time drawn, and whether it starts a new stroke. */
    private final List<float[]> mPoints = new ArrayList<>();

    public DisappearingDoodleView(Context context) {
        this(context, null);
    }

    public DisappearingDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(6f);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // ACTION_UP adds no point; the next ACTION_DOWN is flagged so it is not joined to the
            // previous stroke.
            mPoints.add(new float[] {event.getX(), event.getY(), SystemClock.uptimeMillis(),
                    action == MotionEvent.ACTION_DOWN ? 1 : 0});
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // Points are added in time order, so expired ones are always at the head of the list.
        while (!mPoints.isEmpty() && now - (long) mPoints.get(0)[2] > LIFETIME_MS) {
            mPoints.remove(0);
        }
        for (int i = 1; i < mPoints.size(); i++) {
            float[] a = mPoints.get(i - 1);
            float[] b = mPoints.get(i);
            // A stroke's first point would only end a line from the previous stroke, so that
            // segment is skipped.
            if (b[3] == 1) {
                continue;
            }
            // Alpha comes from the later point's age: a point 250 ms old gives 255 * 0.75 = 191,
            // and it falls to 0 at one second.
            mPaint.setAlpha((int) (255 * (1f - (now - (long) b[2]) / (float) LIFETIME_MS)));
            canvas.drawLine(a[0], a[1], b[0], b[1], mPaint);
        }
        if (!mPoints.isEmpty()) {
            // Keeps the fade running while any point is left; once the list is empty, redrawing
            // stops until the next touch.
            postInvalidateDelayed(30);
        }
    }
}
