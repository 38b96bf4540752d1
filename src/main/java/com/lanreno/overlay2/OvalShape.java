/*
 * Draws an ellipse inscribed in the box spanned by two corner points, with anchors at all four box
 * corners while selected; touch handling comes from RectShape, and the class overrides the inside
 * test and translation.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanreno.overlay2.OverlayTypes.ShapeState;

public class OvalShape extends RectShape {

    private Paint m_paintEllipse;

    public OvalShape(){
        m_paintEllipse = new Paint();
        m_paintEllipse.setColor(Color.WHITE);
        m_paintEllipse.setStrokeWidth(2.0F);
        m_paintEllipse.setStyle(Paint.Style.STROKE);
    }

    @Override
    public int draw(Canvas canvas, Paint p)
    {
        if (m_eDraw == ShapeState.ShapeDrawNone
                || isLineValid() == false )
            return PAINT_FAILURE;

        RectF r = new RectF();
        // Corners are sorted per axis so the box is valid whichever way the drag went; (80,10) and
        // (20,60) give left 20, top 10, right 80, bottom 60.
        r.left = m_ptPoints[0].x < m_ptPoints[1].x ? m_ptPoints[0].x : m_ptPoints[1].x;
        r.right = m_ptPoints[0].x > m_ptPoints[1].x ? m_ptPoints[0].x : m_ptPoints[1].x;
        r.top = m_ptPoints[0].y < m_ptPoints[1].y ? m_ptPoints[0].y : m_ptPoints[1].y;
        r.bottom = m_ptPoints[0].y > m_ptPoints[1].y ? m_ptPoints[0].y : m_ptPoints[1].y;
        canvas.drawOval(r, p);
        if (m_eDraw != ShapeState.ShapeUnSelect)
        {
            drawAnchor(canvas,m_ptPoints[0],p);
            drawAnchor(canvas,m_ptPoints[1],p);
            // One PointF serves both off-diagonal anchors; it is changed only after the first
            // drawAnchor call has returned.
            PointF pt = new PointF();
            pt.x = m_ptPoints[0].x;
            pt.y = m_ptPoints[1].y;
            drawAnchor(canvas,pt,p);
            pt.x = m_ptPoints[1].x;
            pt.y = m_ptPoints[0].y;
            drawAnchor(canvas,pt,p);
        }

        return PAINT_SUCCESS;
    }


    /**
     * Bounds are inclusive, and ptLeftTop must hold the smaller coordinate on both axes; with the
     * corners swapped no point passes.
     */
    @Override
    protected Boolean isInsideRect(PointF ptHit, PointF ptLeftTop, PointF ptRightBottom)
    {
        Boolean bInside = false;

        if (ptHit.x >= ptLeftTop.x && ptHit.x <= ptRightBottom.x &&
                ptHit.y >= ptLeftTop.y && ptHit.y <= ptRightBottom.y)
        {
            bInside = true;
        }

        return bInside;
    }

    @Override
    protected void translate(float cxOffset, float cyOffset)
    {
        m_ptPoints[0].x += cxOffset;
        m_ptPoints[0].y += cyOffset;
        m_ptPoints[1].x += cxOffset;
        m_ptPoints[1].y += cyOffset;
    }
}
