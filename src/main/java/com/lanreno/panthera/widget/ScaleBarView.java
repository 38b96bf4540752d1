/*
 * Draws a measurement scale bar over a centred preview area, labelled with a length followed by
 * "µm". draw() calls drawScale with the stored preview size. drawScale works out a scale factor
 * and the preview's top-left offset inside the view, and builds one Paint. It then picks the
 * horizontal bar, the vertical bar or both by orientation. Each of those dispatches on location to
 * one of eight corner routines that draw the bar, two end ticks and the label. Most setters
 * trigger a redraw; setPreviewSize does not.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class ScaleBarView extends View {
    /**
     * Orientation values: 0 draws both bars, 1 only the vertical one, and any other value only the
     * horizontal one.
     */
    private static final int ORIENTATION_VERTICAL_HORIZONTAL = 0;
    private static final int ORIENTATION_VERTICAL = 1;
    private static final int ORIENTATION_HORIZONTAL = 2;

    /**
     * Spacing in preview pixels, multiplied by the scale factor in each corner routine:
     * MARGIN_SIZE is the gap from the preview edge, TEXT_MARGIN the label offset, and PADDING_SIZE
     * the tick length.
     */
    private static final int MARGIN_SIZE = 60;
    private static final int TEXT_MARGIN = 10;
    private static final int PADDING_SIZE = 5;
    /**
     * Location values matched by the corner dispatchers. Any other value draws nothing.
     */
    private static final int POSITION_TOP_LEFT_CORNER = 0;
    private static final int POSITION_BOTTOM_LEFT_CORNER = 1;
    private static final int POSITION_TOP_RIGHT_CORNER = 2;
    private static final int POSITION_BOTTOM_RIGHT_CORNER = 3;

    /**
     * Divisors that turn mScaleSize into pixels, one per axis. For example, mScaleSize 100 with
     * adjX 0.5 gives a horizontal bar of 200 px at scale 1.
     */
    private float adjX = 1;
    private float adjY = 1;
    /**
     * Length shown on the label, and the numerator of the bar's pixel length.
     */
    private int mScaleSize = 100 ;
    private int orientation = ORIENTATION_VERTICAL_HORIZONTAL;
    private int location = POSITION_BOTTOM_LEFT_CORNER;
    /**
     * Paint colour as an ARGB int. The default 0 is fully transparent, so nothing shows until
     * setColor is given a visible colour.
     */
    private int color = 0;
    private int fontSize = 16;
    /**
     * Size of the preview area the bar is placed on. Both are divisors in drawScale, so they must
     * be set to non-zero values before the view draws.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    public ScaleBarView(Context context) {
        super(context);
    }

    public ScaleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);
        // Passes the preview size itself as the frame size, so both scale factors are 1 on this
        // path.
        drawScale(canvas, previewWidth, previewHeight);
    }

    /**
     * frameWidth and frameHeight let a caller draw the bar for a frame of a different size. Every
     * length is multiplied by frame size over preview size on each axis, so the bar keeps its
     * proportion to the image.
     */
    public void drawScale(Canvas canvas, int frameWidth, int frameHeight){
        float btmLeftX = 0;
        float btmLeftY = 0;
        float scaleX = (float)frameWidth / this.previewWidth;
        float scaleY = (float)frameHeight / this.previewHeight;
        PointF video_size = new PointF(previewWidth, previewHeight);
        PointF screen_size = new PointF();
        // screen_size equals the frame size. The corner routines measure their right and bottom
        // edges from it.
        screen_size.x = video_size.x * scaleX;
        screen_size.y = video_size.y * scaleY;
        // Offset that centres the preview inside the view. For example, a view 1080 wide with a
        // 960 wide preview gives (1080 - 960) / 2 = 60 at scale 1.
        btmLeftX = (((float)getWidth() - previewWidth) / 2) * scaleX;
        btmLeftY = (((float)getHeight() - previewHeight) / 2) * scaleY;

        Paint paint = new Paint();
        // Text size and stroke width scale with the horizontal factor only, even for the vertical
        // bar.
        paint.setTextSize(fontSize * scaleX);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2 * scaleX);

        // In the both-bars mode, the vertical corner routines sit one extra margin further in than
        // the horizontal ones, so the two bars do not overlap.
        if(orientation == ORIENTATION_VERTICAL_HORIZONTAL){
            drawHorizontalBar(canvas, paint, screen_size, scaleX, btmLeftX, btmLeftY);
            drawVerticalBar(canvas, paint, screen_size, scaleY, btmLeftX, btmLeftY);
        }else if(orientation == ORIENTATION_VERTICAL){
            drawVerticalBar(canvas, paint, screen_size, scaleY, btmLeftX, btmLeftY);
        }else{
            drawHorizontalBar(canvas, paint, screen_size, scaleX, btmLeftX, btmLeftY);
        }

    }

    /**
     * Sets the per-axis divisors; a value of 0 would make the bar length infinite.
     */
    public void setAdjust(float x, float y){
        adjX = x;
        adjY = y;
        invalidate();
    }

    public void setLength(int length){
        mScaleSize = length;
        invalidate();
    }

    public void setOrientation(int orientation){
        this.orientation = orientation;
        invalidate();
    }

    public void setColor(int color){
        this.color = color;
        invalidate();
    }

    public void setFontSize(int size){
        this.fontSize = size;
        invalidate();
    }

    /**
     * Does not call invalidate, so a new size is only used on the next redraw triggered elsewhere.
     */
    public void setPreviewSize(int width, int height){
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public void setLocation(int location){
        this.location = location;
        invalidate();
    }

    /**
     * The scale passed here is the horizontal factor. A location value that matches no case draws
     * no horizontal bar.
     */
    private void drawHorizontalBar(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        switch(this.location){
            case POSITION_TOP_LEFT_CORNER:
                drawTopLeftHorizontal(canvas, paint, screen_size, scale, startx, starty);
                break;
            case POSITION_BOTTOM_LEFT_CORNER:
                drawBottomLeftHorizontal(canvas, paint, screen_size, scale, startx, starty);
                break;
            case POSITION_TOP_RIGHT_CORNER:
                drawTopRightHorizontal(canvas, paint, screen_size, scale, startx, starty);
                break;
            case POSITION_BOTTOM_RIGHT_CORNER:
                drawBottomRightHorizontal(canvas, paint, screen_size, scale, startx, starty);
                break;
        }
    }

    /**
     * Same dispatch for the vertical bar, which is given the vertical scale factor.
     */
    private void drawVerticalBar(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        switch(this.location){
            case POSITION_TOP_LEFT_CORNER:
                drawTopLeftVertical(canvas, paint, screen_size, scale, startx, starty);
                break;
            case POSITION_BOTTOM_LEFT_CORNER:
                drawBottomLeftVertical(canvas, paint, screen_size, scale, startx, starty);
                break;
            case POSITION_TOP_RIGHT_CORNER:
                drawTopRightVertical(canvas, paint, screen_size, scale, startx, starty);
                break;
            case POSITION_BOTTOM_RIGHT_CORNER:
                drawBottomRightVertical(canvas, paint, screen_size, scale, startx, starty);
                break;
        }
    }

    /**
     * The bar runs rightward from one margin inside the bottom-left corner. End ticks rise by
     * padding, and the label sits textMargin above the bar, starting textMargin right of its left
     * end.
     */
    private void drawBottomLeftHorizontal(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        float distance = (mScaleSize/adjX) * scale;
        float margin = MARGIN_SIZE * scale;
        float padding = PADDING_SIZE * scale;
        float textMargin = TEXT_MARGIN * scale;

        // Uses a y value of preview bottom minus margin. With scale 1, starty 0 and a preview 540
        // tall, that is 540 - 60 = 480.
        canvas.drawLine(startx + margin, screen_size.y + starty - margin, startx + margin + distance, screen_size.y + starty - margin, paint);
        canvas.drawLine(startx + margin, screen_size.y + starty - margin, startx + margin, screen_size.y + starty - margin - padding, paint);
        canvas.drawLine(startx + margin + distance, screen_size.y + starty - margin, startx + Math.abs(margin) + distance, screen_size.y + starty - margin - padding, paint);
        canvas.drawText(String.format("%d\u00b5m", mScaleSize ), startx + margin + textMargin, screen_size.y + starty - margin - textMargin, paint);
    }

    /**
     * The bar rises from two margins above the preview bottom, with ticks pointing right. The
     * label is rotated 90 degrees about a point just inside the bar's top end.
     */
    private void drawBottomLeftVertical(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        float distance = (mScaleSize/adjY) * scale;
        float margin = MARGIN_SIZE * scale;
        float padding = PADDING_SIZE * scale;
        float textMargin = TEXT_MARGIN * scale;

        canvas.drawLine(startx + margin, screen_size.y + starty - margin  - margin, startx + margin, screen_size.y + starty - margin - margin - distance, paint);
        canvas.drawLine(startx + margin, screen_size.y + starty - margin  - margin, startx + margin + padding, screen_size.y + starty - margin - margin, paint);
        canvas.drawLine(startx + margin, screen_size.y + starty - margin  - margin - distance, startx + margin + padding, screen_size.y + starty - margin - margin - distance, paint);
        String strVal = String.format("%d\u00b5m", mScaleSize );
        // save and restore limit the rotation to this label, so later drawing on the same canvas
        // is not rotated.
        canvas.save();
        canvas.rotate(90, startx + margin + textMargin, screen_size.y + starty - margin  - margin - distance + textMargin);
        canvas.drawText(strVal, startx + margin + textMargin, screen_size.y + starty - margin  - margin - distance + textMargin, paint);
        canvas.restore();
    }

    /**
     * Mirrors the bottom-left bar one margin below the preview top. The ticks and label still rise
     * above the bar, into the margin.
     */
    private void drawTopLeftHorizontal(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        float distance = (mScaleSize/adjX) * scale;
        float margin = MARGIN_SIZE * scale;
        float padding = PADDING_SIZE * scale;
        float textMargin = TEXT_MARGIN * scale;

        canvas.drawLine(startx + margin, starty + margin , startx + margin + distance, starty + margin, paint);
        canvas.drawLine(startx + margin, starty + margin, startx + margin, starty + margin - padding, paint);
        canvas.drawLine(startx + margin + distance, starty + margin, startx + margin + distance, starty + margin - padding, paint);
        canvas.drawText(String.format("%d\u00b5m", mScaleSize), startx + margin + textMargin, starty + margin - textMargin, paint);
    }

    /**
     * The bar hangs down from two margins below the preview top, and the rotated label is anchored
     * just inside its upper end.
     */
    private void drawTopLeftVertical(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        float distance = (mScaleSize/adjY) * scale;
        float margin = MARGIN_SIZE * scale;
        float padding = PADDING_SIZE * scale;
        float textMargin = TEXT_MARGIN * scale;

        canvas.drawLine(startx + margin, starty + margin + margin, startx + margin, starty + margin + margin + distance, paint);
        canvas.drawLine(startx + margin, starty + margin + margin, startx + margin + padding, starty + margin + margin, paint);
        canvas.drawLine(startx + margin, starty + margin + margin + distance, startx + margin + padding, starty + margin + margin + distance, paint);
        String strVal = String.format("%d\u00b5m", mScaleSize );
        canvas.save();
        canvas.rotate(90, startx + margin + textMargin, starty + margin + margin + textMargin);
        canvas.drawText(strVal, startx + margin + textMargin, starty + margin + margin + textMargin, paint);
        canvas.restore();
    }

    /**
     * The bar runs leftward from one margin inside the right edge. The label starts textMargin
     * right of the bar's left end, so it reads over the bar.
     */
    private void drawTopRightHorizontal(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        float distance = (mScaleSize/adjX) * scale;
        float margin = MARGIN_SIZE * scale;
        float padding = PADDING_SIZE * scale;
        float textMargin = TEXT_MARGIN * scale;

        canvas.drawLine(startx + screen_size.x - margin, starty + margin, startx + screen_size.x - margin - distance, starty + margin, paint);
        canvas.drawLine(startx + screen_size.x - margin, starty + margin, startx + screen_size.x - margin, starty + margin - padding, paint);
        canvas.drawLine(startx + screen_size.x - margin - distance, starty + margin, startx + screen_size.x - margin - distance, starty + margin - padding, paint);
        canvas.drawText(String.format("%d\u00b5m", mScaleSize), startx + screen_size.x - margin - distance + textMargin, starty + margin - textMargin, paint);
    }

    /**
     * Vertical bar one margin inside the right edge. The ticks point right, toward the edge, and
     * the label is rotated about a point near its top end.
     */
    private void drawTopRightVertical(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        float distance = (mScaleSize/adjY) * scale;
        float margin = MARGIN_SIZE * scale;
        float padding = PADDING_SIZE * scale;
        float textMargin = TEXT_MARGIN * scale;

        canvas.drawLine(startx + screen_size.x - margin, starty + margin  + margin, startx + screen_size.x - margin, starty + margin + margin + distance, paint);
        canvas.drawLine(startx + screen_size.x - margin, starty + margin  + margin, startx + screen_size.x - margin + padding, starty + margin + margin, paint);
        canvas.drawLine(startx + screen_size.x - margin, starty + margin  + margin + distance, startx + screen_size.x - margin + padding, starty + margin + margin + distance, paint);
        String strVal = String.format("%d\u00b5m", mScaleSize );
        canvas.save();
        canvas.rotate(90, startx + screen_size.x - margin + textMargin, starty + margin  + margin + textMargin);
        canvas.drawText(strVal, startx + screen_size.x - margin + textMargin, starty + margin  + margin + textMargin, paint);
        canvas.restore();
    }

    /**
     * Right-side version of the bottom horizontal bar. It ends one margin inside the right edge
     * and extends leftward by the scaled length.
     */
    private void drawBottomRightHorizontal(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        float distance = (mScaleSize/adjX) * scale;
        float margin = MARGIN_SIZE * scale;
        float padding = PADDING_SIZE * scale;
        float textMargin = TEXT_MARGIN * scale;

        canvas.drawLine(startx + screen_size.x - margin, screen_size.y + starty - margin, startx + screen_size.x - margin - distance, screen_size.y + starty - margin, paint);
        canvas.drawLine(startx + screen_size.x - margin, screen_size.y + starty - margin, startx + screen_size.x - margin, screen_size.y + starty - margin - padding, paint);
        canvas.drawLine(startx + screen_size.x - margin - distance, screen_size.y + starty - margin, startx + screen_size.x - margin - distance, screen_size.y + starty - margin - padding, paint);
        canvas.drawText(String.format("%d\u00b5m", mScaleSize), startx + screen_size.x - margin - distance + textMargin, screen_size.y + starty - margin - textMargin, paint);
    }

    /**
     * Rises from two margins above the preview bottom at one margin inside the right edge. The
     * rotated label is anchored just inside the bar's top end.
     */
    private void drawBottomRightVertical(Canvas canvas, Paint paint, PointF screen_size, float scale, float startx, float starty){
        float distance = (mScaleSize/adjY) * scale;
        float margin = MARGIN_SIZE * scale;
        float padding = PADDING_SIZE * scale;
        float textMargin = TEXT_MARGIN * scale;

        canvas.drawLine(startx + screen_size.x - margin, screen_size.y + starty - margin - margin, startx + screen_size.x - margin, screen_size.y + starty - margin - margin - distance, paint);
        canvas.drawLine(startx + screen_size.x - margin, screen_size.y + starty - margin - margin, startx + screen_size.x - margin + padding, screen_size.y + starty - margin - margin, paint);
        canvas.drawLine(startx + screen_size.x - margin, screen_size.y + starty - margin - margin - distance, startx + screen_size.x - margin + padding, screen_size.y + starty - margin - margin - distance, paint);
        String strVal = String.format("%d\u00b5m", mScaleSize );
        canvas.save();
        canvas.rotate(90, startx + screen_size.x - margin + textMargin, screen_size.y + starty - margin - margin - distance + textMargin);
        canvas.drawText(strVal, startx + screen_size.x - margin + textMargin, screen_size.y + starty - margin - margin - distance + textMargin, paint);
        canvas.restore();
    }

}
