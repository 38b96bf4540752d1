/*
 * Draws a scale bar whose on-screen length follows the view's zoom, so a fixed width in μm keeps
 * its true size. setCoords stores the current scale factors; on each draw, when shown,
 * computePoints derives the endpoints from the view size in info and the scale, then the bottom
 * and/or side axis is drawn according to mPostion. Drawing uses its own m_paint, set through
 * setPaintColor and setTextSize, not the paint passed to draw.
 */
package com.lanreno.overlay2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.GestureDetector;

import com.lanreno.overlay2.view.MeasureViewInfo;

/******************************************************
 *function: to draw a ruler in the view
 *and the ruler will change following the view scaled
 *******************************************************/

public class ScaleRuler extends ShapeBase {


    public MeasureViewInfo info;
    protected boolean show = false;

    public ScaleRuler()
    {
        // Field initializers run before this body, so mPointts is already allocated though
        // declared further down.
        for (int i = 0 ; i < 4;i ++) {
            mPointts[i]  = new PointF();
        }
        m_paint.setTextSize(16);
        m_paint.setStrokeWidth(2.0f);
        m_paint.setAntiAlias(true);
        scale = new float[2];
        scale[0]=1f;
        scale[1]=1f;
    }

    public void setShow(boolean state) {
        show = state;
    }

    public void setPaintColor(int color) {
        m_paint.setColor(color);
    }

    public void setTextSize(int s) {
        m_paint.setTextSize(s*1.0f);
    }
    /*******************************
     * default padding is zero
     * units is um
     *******************************/
    public int mScaleWith=100;
    private int m_leftPadding = 0;
    private int m_topPadding = 0;

    /**
     * Default left inset, and the gap between the bottom bar and the start of the side axis.
     */
    private int mOffset=100;
    private int mTextOffset=10;
    private int mShowWidth,mShowHeight;
    private int mSideOffset=5;
    private GestureDetector mGestureDetector;
    private Context mContext;
    private int mColor;
    private String mUnit="μm";
    public int mPostion=0;//0 bottom_and_side  1 bottom_only 2 side_only

    private PointF[] mPointts = new PointF[4]  ;
    /**
     * the scale of the scale ruler
     * index:0 ->x scale
     * index:1 ->y scale
     */
    public float[] scale ;

    @Override
    public void setCoords(float[] coord)
    {
        // coord needs at least two entries: index 0 is the x scale, index 1 the y scale.
        scale[0] = coord[0];
        scale[1] = coord[1];
    }

    @Override
    public int draw(Canvas canvas, Paint paint)
    {
        // When shown, info must be set first or computePoints throws a NullPointerException.
        if(!show)
            return PAINT_SUCCESS;

        computePoints();
        if(mPostion==0)
        {
            drawBottomAxis(canvas, m_paint);
            drawSideAxis(canvas, m_paint);
        }
        else if(mPostion==1)
            drawBottomAxis(canvas, m_paint);
        else if(mPostion==2)
            drawSideAxis(canvas,m_paint);
        return PAINT_SUCCESS;
    }

    private boolean computePoints()
    {
        // Both axes use this length, taken from the x scale. Example: mScaleWith 100 at scale 2
        // gives 50 pixels; an 800-high view with zero paddings puts the bottom bar from (100,660)
        // to (150,660) and the side axis from (100,560) up to (100,510).
        float scaleLen=mScaleWith/scale[0];
        mShowWidth = info.getShowWidth();
        mShowHeight = info.getShowHeight();
        /**************************
         * mPointts[0] start point of the X axis
         * mPointts[1] end of the X axis, scaleLen to the right
         * mPointts[2] start of the Y axis, mOffset above mPointts[0]
         * mPointts[3] end of the Y axis, scaleLen above mPointts[2]
         **************************/
        mPointts[0].x=m_leftPadding==0?mOffset:m_leftPadding;
        // A left padding of 0 falls back to mOffset for x; y sits mOffset plus 40 above the bottom
        // of the shown area.
        mPointts[0].y=mShowHeight+m_topPadding-mOffset-40;

        mPointts[1].x=mPointts[0].x+scaleLen;
        mPointts[1].y=mPointts[0].y;

        mPointts[2].x=mPointts[0].x;
        mPointts[2].y=mPointts[0].y-mOffset;

        mPointts[3].x=mPointts[2].x;
        mPointts[3].y=mPointts[2].y-scaleLen;

        return true;
    }

    /**
     * When both axes are drawn, topOff shifts the bottom bar right past the side ticks: 3 pixels
     * for widths under 11 (integer 5/3 is 1, plus 2), otherwise 7; bottom-only mode uses 0.
     */
    private void drawBottomAxis(Canvas canvas, Paint paint)
    {
        // draw x axis
        int topOff= mPostion == 1 ?0:(mScaleWith<11?mSideOffset/3:mSideOffset)+2;
        // The label sits 30 pixels below the bar's start.
        canvas.drawText(mScaleWith+mUnit, mPointts[0].x, mPointts[0].y+30, paint);


        // Widths under 11 use 1-pixel ticks (integer 5/3), others 5; each branch draws two ticks
        // below the axis and joins their lower ends.
        if(mScaleWith<11)
        {
            canvas.drawLine(mPointts[0].x+topOff,mPointts[0].y+mSideOffset/3, mPointts[0].x+topOff, mPointts[0].y, paint);
            canvas.drawLine(mPointts[1].x+topOff,mPointts[1].y+mSideOffset/3, mPointts[1].x+topOff, mPointts[1].y, paint);
            canvas.drawLine(mPointts[0].x+topOff,mPointts[0].y+mSideOffset/3, mPointts[1].x+topOff, mPointts[1].y+mSideOffset/3, paint);
        }
        else
        {
            canvas.drawLine(mPointts[0].x+topOff,mPointts[0].y+mSideOffset, mPointts[0].x+topOff, mPointts[0].y, paint);
            canvas.drawLine(mPointts[1].x+topOff,mPointts[1].y+mSideOffset, mPointts[1].x+topOff, mPointts[1].y, paint);
            canvas.drawLine(mPointts[0].x+topOff,mPointts[0].y+mSideOffset, mPointts[1].x+topOff, mPointts[1].y+mSideOffset, paint);
        }
    }

    private void drawSideAxis(Canvas canvas, Paint paint)
    {
        // draw y axis
        canvas.drawLine(mPointts[2].x, mPointts[2].y, mPointts[3].x, mPointts[3].y, paint);
        String title=mScaleWith+mUnit;
        // Only side-only mode labels here, since drawBottomAxis draws the label otherwise.
        if(mPostion==2)
            canvas.drawText(title, mPointts[0].x, mPointts[0].y+15, paint);

        // Ticks point right from both ends, 1 pixel long for widths under 11 and 5 otherwise.
        if(mScaleWith<11)
        {
            canvas.drawLine(mPointts[2].x,mPointts[2].y,mPointts[2].x+mSideOffset/3, mPointts[2].y, paint);
            canvas.drawLine(mPointts[3].x,mPointts[3].y,mPointts[3].x+mSideOffset/3, mPointts[3].y, paint);
        }
        else
        {
            canvas.drawLine(mPointts[2].x,mPointts[2].y,mPointts[2].x+mSideOffset, mPointts[2].y, paint);
            canvas.drawLine(mPointts[3].x,mPointts[3].y,mPointts[3].x+mSideOffset, mPointts[3].y, paint);
        }

    }

}
