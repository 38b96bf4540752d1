/*
 * Draws a three-point curve and lets touch events create, reshape and drag it. Points 0 and 1 are
 * the ends and point 2 is the quadratic control point. onPress starts creation on a fresh shape
 * and otherwise hit-tests, onMove edits according to the state that press chose, and onRelease
 * turns every active state into ShapeSelected. draw recomputes m_rcArc from all three points, and
 * hitSelect uses that box to decide whether a press drags the whole shape, so the box reflects the
 * last qualifying draw.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanreno.overlay2.OverlayTypes.ShapeState;

public class ArcShape extends ShapeBase {
    /**
     * After hitSelect this is the same object as the grabbed entry of m_ptPoints, so the writes
     * through it in onMove move that vertex directly.
     */
    protected PointF m_ptChange;
    protected RectF m_rcArc;
    protected Path m_path;

    protected int m_nDegree;
    protected float m_radius;

    public ArcShape()
    {
        m_nPtSize = 3;
        m_ptPoints = new PointF[m_nPtSize];
        for (int i = 0; i < m_nPtSize; i++)
            m_ptPoints[i] = new PointF();
        m_ptChange = new PointF();
        m_rcArc = new RectF();
        m_path = new Path();

    }

    @Override
    public int draw(Canvas canvas,Paint p)
    {
        if (m_eDraw == ShapeState.ShapeDrawNone || !isLineValid())
        {
            return PAINT_FAILURE;
        }

            // When the points are collinear only the two ends are joined; otherwise the curve runs
            // from point 0 to point 1 and is pulled toward point 2 without passing through it.
            if (!isCollinear(m_ptPoints[0], m_ptPoints[1], m_ptPoints[2]))
            {

                    m_path.reset();
                    m_path.moveTo(m_ptPoints[0].x, m_ptPoints[0].y);
                    m_path.quadTo(m_ptPoints[2].x, m_ptPoints[2].y, m_ptPoints[1].x, m_ptPoints[1].y);
                canvas.drawPath(m_path,p);
            }
            else
            {
                canvas.drawLine(m_ptPoints[0].x, m_ptPoints[0].y, m_ptPoints[1].x, m_ptPoints[1].y,p);
            }


        // Anchors and the bounds box are refreshed for every drawn state except ShapeUnSelect, so
        // an unselected arc keeps the box from an earlier draw.
        if (m_eDraw != ShapeState.ShapeUnSelect)
        {
            for (int i = 0; i < m_nPtSize; i++)
            {
                drawAnchor(canvas,m_ptPoints[i],p);

            }

            updateBounds();

        }

        return PAINT_SUCCESS;
    }

    @Override
    public Boolean onPress(float x, float y)     {
        if (m_eDraw == ShapeState.ShapeDrawNone)     {
            m_eDraw = ShapeState.ShapeCreating;
            m_ptPoints[0].x = x;
            m_ptPoints[0].y = y;
            return true;
        }

        return hitSelect(x, y);
    }

    @Override
    public void onMove(float x, float y){
        if (m_eDraw == ShapeState.ShapeCreating)     {
            m_ptPoints[1].x = x;
            m_ptPoints[1].y = y;


            // The control point starts at the midpoint of the ends, 20 pixels lower on screen; for
            // ends (0,0) and (100,0) it is (50,20), and the curve then peaks at (50,10), halfway
            // to it.
            m_ptPoints[2].x = (float) ((m_ptPoints[1].x + m_ptPoints[0].x) * 0.5);
            m_ptPoints[2].y = (float) ((m_ptPoints[1].y + m_ptPoints[0].y) * 0.5) + 20;

        }

        if (m_eDraw == ShapeState.ShapeChanging)     {
            m_ptChange.x = x;
            m_ptChange.y = y;
        }

        if (m_eDraw == ShapeState.ShapeMoving)     {
            PointF ptCur = new PointF();
            ptCur.x=x;
            ptCur.y=y;
            // Offsets are taken from the previous event, not from the press, because m_ptMoveStart
            // advances each time; going from (10,10) to (15,12) to (20,12) calls translate with
            // (5,2) and then (5,0).
            float fdiffX = ptCur.x - m_ptMoveStart.x;
            float fdiffY = ptCur.y - m_ptMoveStart.y;
            m_ptMoveStart = ptCur;
            translate(fdiffX, fdiffY);
        }
    }

    @Override
    public void onRelease(float x, float y){
        if (m_eDraw == ShapeState.ShapeDrawNone)     {

        }else if (m_eDraw == ShapeState.ShapeUnSelect)     {

        }else{
            m_eDraw = ShapeState.ShapeSelected;
        }
    }

    /**
     * Vertex handles are squares reaching 108 pixels either way, tested in index order before the
     * body, so where handles overlap the lower index is grabbed. A press that misses every handle
     * and the box leaves the shape ShapeUnSelect and returns false.
     */
    protected Boolean hitSelect(float ex, float ey)     {
        PointF ptcur = new PointF();
        ptcur.x=ex;
        ptcur.y=ey;
        for (int i = 0; i < m_nPtSize; i++)     {
            if (ptcur.x >= m_ptPoints[i].x - 108.0F && ptcur.x <= m_ptPoints[i].x + 108.0F && ptcur.y >= m_ptPoints[i].y - 108.0F && ptcur.y <= m_ptPoints[i].y + 108.0F)     {
                m_ptChange = m_ptPoints[i];
                m_eDraw = ShapeState.ShapeChanging;
                return true;
            }
        }

        if (isHit(ptcur))     {
            m_ptMoveStart = ptcur;
            m_eDraw = ShapeState.ShapeMoving;
            return true;
        }
        m_eDraw = ShapeState.ShapeUnSelect;

        return false;
    }

    /**
     * The box spans all three points, control point included, so a press anywhere inside it starts
     * a drag even far from the curve; before the first qualifying draw the box is empty and
     * RectF.contains finds no point in it.
     */
    protected Boolean isHit(PointF ptHit)     {
        Boolean bHit = false;

        if (m_rcArc.contains(ptHit.x,ptHit.y))     {
            bHit = true;
        }

        return bHit;
    }

    @Override
    protected void translate(float cxOffset, float cyOffset)     {
        m_ptPoints[0].x += cxOffset;
        m_ptPoints[0].y += cyOffset;
        m_ptPoints[1].x += cxOffset;
        m_ptPoints[1].y += cyOffset;
        m_ptPoints[2].x += cxOffset;
        m_ptPoints[2].y += cyOffset;
    }

    /**
     * Compares pairwise distances: the points count as collinear when the two shorter ones add up
     * to the longest within 0.01. For (0,0), (1,0) and (2,0) the distances are 1, 1 and 2, so 1 +
     * 1 - 2 = 0 and the result is true. When p0 and p1 are the same object the distances are
     * skipped and true is returned.
     */
    protected boolean isCollinear(PointF p0, PointF p1, PointF p2)     {
        Boolean bCollinear = false;

        if (!(p0 == p1 || p0 == p1 || p0 == p1))     {
            Double fEps = 0.01;
            Double fd1 = Math.sqrt((p0.x - p1.x) * (p0.x - p1.x) + (p0.y - p1.y) * (p0.y - p1.y));
            Double fd2 = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
            Double fd3 = Math.sqrt((p0.x - p2.x) * (p0.x - p2.x) + (p0.y - p2.y) * (p0.y - p2.y));

            if (Math.abs((fd1 + fd2) - fd3) < fEps)
            {
                bCollinear = true;
            }
            else if (Math.abs((fd1 + fd3) - fd2) < fEps)
            {
                bCollinear = true;
            }
            else if (Math.abs((fd2 + fd3) - fd1) < fEps)
            {
                bCollinear = true;
            }
            else
            {
                bCollinear = false;
            }
        }
        else     {
            bCollinear = true;
        }

        return bCollinear;
    }

    protected void updateBounds()     {
        float fLeft, fRight, fTop, fBottom;
        fLeft = fRight = m_ptPoints[0].x;
        fTop = fBottom = m_ptPoints[0].y;

        for (int i = 0; i < m_nPtSize; i++)     {
            if (m_ptPoints[i].x > fRight)
                fRight = m_ptPoints[i].x;
            if (m_ptPoints[i].x < fLeft)
                fLeft = m_ptPoints[i].x;

            if (m_ptPoints[i].y > fBottom)
                fBottom = m_ptPoints[i].y;
            if (m_ptPoints[i].y < fTop)
                fTop = m_ptPoints[i].y;
        }
        m_rcArc.top = fTop;
        m_rcArc.bottom = fBottom;
        m_rcArc.left = fLeft;
        m_rcArc.right = fRight;
    }
}
