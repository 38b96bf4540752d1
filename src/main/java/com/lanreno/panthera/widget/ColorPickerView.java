/*
 * Draws a hue-saturation wheel and keeps the picked colour as an HSV triple whose value stays at
 * 1. onSizeChanged builds the two shaders from the view size, and onDraw paints the wheel and a
 * ring at the current colour. Touches turn a point back into hue and saturation, then redraw and
 * notify the listener.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle picks the hue and the distance from the centre the saturation, at full
 * brightness. Touching it reports the colour under the finger.
 */
public class ColorPickerView extends View {
    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees from 0 to 360, saturation from 0 to 1, and value held at full brightness.
     */
    private final float[] mHsv = new float[] {0f, 0f, 1f};
    private OnColorChangedListener mListener = null;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(3f);
        mMarkPaint.setColor(Color.BLACK);
    }

    /** Shows the given colour without reporting it. */
    public void init(int argb) {
        Color.colorToHSV(argb, mHsv);
        // Brightness is dropped: a dark red such as 0xFF800000 is shown, and later reported, as
        // pure red.
        mHsv[2] = 1f;
        invalidate();
    }

    public void setOnColorChangedListenner(OnColorChangedListener listener) {
        mListener = listener;
    }

    /** Shows the given colour and reports it. */
    public void setDefaultColor(int argb) {
        init(argb);
        notifyColor();
    }

    private int currentColor() {
        return Color.HSVToColor(255, mHsv);
    }

    private void notifyColor() {
        if (mListener != null) {
            mListener.onColorChanged(currentColor());
        }
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f;
        float cy = h / 2f;
        // Seven stops, the last at 360 % 360 = 0, so the sweep ends on red where it began and
        // leaves no seam.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] {i * 60f % 360f, 1f, 1f});
        }
        mWheelPaint.setShader(new SweepGradient(cx, cy, hues, null));
        // RadialGradient rejects a radius of zero or less, which radius() gives for an empty view.
        if (radius() > 0) {
            // White at the centre fading to transparent white at the rim lowers the shown
            // saturation toward the middle.
            mCenterPaint.setShader(new RadialGradient(cx, cy, radius(), Color.WHITE, 0x00FFFFFF,
                    Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawCircle(cx, cy, r, mWheelPaint);
        canvas.drawCircle(cx, cy, r, mCenterPaint);
        double angle = Math.toRadians(mHsv[0]);
        // Uses the same angle convention as the touch code, 0 degrees pointing right and angles
        // growing clockwise on screen, so the ring lands where the colour was picked.
        float mx = cx + (float) (Math.cos(angle) * mHsv[1] * r);
        float my = cy + (float) (Math.sin(angle) * mHsv[1] * r);
        canvas.drawCircle(mx, my, 8f, mMarkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float r = radius();
                if (r <= 0) {
                    return true;
                }
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                // atan2 returns -180 to 180 degrees. A touch straight above the centre has dx 0
                // and a negative dy, giving -90, which is stored as 270.
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                mHsv[0] = hue < 0 ? hue + 360f : hue;
                // Touches outside the wheel are clamped to full saturation rather than ignored.
                mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / r);
                mHsv[2] = 1f;
                invalidate();
                // The listener is called on down, on every move and on up, so one drag can report
                // many colours.
                notifyColor();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
