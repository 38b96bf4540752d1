/*
 * Draws a centred square aiming frame with the area around it shaded, and a yellow dot at each
 * candidate point. Points are added from the scanning side through addPossibleResultPoint, held in
 * a list that locks on itself, and each addition triggers a redraw. onDraw maps the points from
 * preview-frame coordinates to the view, using the size and rotation given to setFrame. Until
 * setFrame gives a non-zero size, only the frame is drawn.
 */
package com.lanreno.scann.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: a square frame to aim at, the rest shaded, and the candidate
 * points ZXing finds while decoding.
 */
public final class ViewfinderView extends View {

    /**
     * Only the newest 20 points are kept; adding a 21st drops the oldest.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * The degrees the preview is turned on screen; only 90, 180 and 270 change the mapping.
     */
    private int rotation = 0;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size of the preview frames the points come from, and how the preview is turned on screen. */
    public void setFrame(int width, int height, int rotation) {
        this.frameWidth = width;
        this.frameHeight = height;
        this.rotation = rotation;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        // The list is shared with onDraw, so adding and reading both lock it. postInvalidate may
        // be called from any thread.
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square is 5/8 of the smaller side: a 1080×1920 view gets side 675, with left 202 and
        // top 622.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // Four bands shade everything outside the square: above it, to its left, to its right and
        // below it.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(left, top, left + side, top + side, paint);

        if (frameWidth == 0 || frameHeight == 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        // At 90 or 270 degrees the frame's width runs down the view, so the two axes swap in the
        // scale.
        boolean turned = rotation == 90 || rotation == 270;
        float scaleX = (float) width / (turned ? frameHeight : frameWidth);
        float scaleY = (float) height / (turned ? frameWidth : frameHeight);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                float x = point.getX();
                float y = point.getY();
                float viewX, viewY;
                switch (rotation) {
                    // Turns a frame point into the upright picture. With a 640×480 frame at 90
                    // degrees, (100, 50) becomes (430, 100), and that is then scaled to the view.
                    case 90: viewX = frameHeight - y; viewY = x; break;
                    case 180: viewX = frameWidth - x; viewY = frameHeight - y; break;
                    case 270: viewX = y; viewY = frameWidth - x; break;
                    default: viewX = x; viewY = y; break;
                }
                canvas.drawCircle(viewX * scaleX, viewY * scaleY, 6, paint);
            }
        }
    }
}
