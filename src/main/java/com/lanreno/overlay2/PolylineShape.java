/*
 * A freehand line that stores one point per touch event while being created and draws them as
 * joined segments; afterwards it can be dragged whole or saved to and restored from a record. The
 * first press on a fresh shape stores point 0 and each move in ShapeCreating appends another to a
 * preallocated pool, with m_nPtSize as the count. draw refreshes m_rcAutoLine only in
 * ShapeSelected or ShapeMoving, and hitSelect uses that box to decide whether a press drags the
 * line.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanreno.overlay2.OverlayTypes.ShapeState;

import java.util.HashMap;
import java.util.Map;

public class PolylineShape extends ShapeBase {

    protected PointF m_ptChange;

    protected RectF m_rcAutoLine;
    protected Paint m_ptAutoLine;

    public PolylineShape(){
        m_nPtSize = 0;
        // The points are preallocated so that adding one never allocates. Move events stop
        // appending once all 4096 slots are used.
        m_ptPoints = new PointF[4096];
        for (int i = 0; i < 4096; i++)
            m_ptPoints[i] = new PointF();
        m_ptChange = new PointF();

        m_rcAutoLine = new RectF();
        m_ptAutoLine = new Paint();
        m_ptAutoLine.setColor(Color.GRAY);
        m_ptAutoLine.setStrokeWidth(2.0F);
        m_ptAutoLine.setStyle(Paint.Style.STROKE);

    }

    @Override
    public int draw(Canvas canvas,Paint p)     {
        // A single point has no segment to draw, so PAINT_FAILURE is returned just as for a shape that
        // is not drawn.
        if (m_nPtSize < 2)     {
            return PAINT_FAILURE;
        }
        if (m_eDraw == ShapeState.ShapeDrawNone || !isLineValid())     {
            return PAINT_FAILURE;
        }

        for (int i = 0; i < m_nPtSize - 1; i++)     {
            canvas.drawLine(m_ptPoints[i].x, m_ptPoints[i].y, m_ptPoints[i + 1].x, m_ptPoints[i + 1].y,p);
        }

        if (m_eDraw == ShapeState.ShapeSelected || m_eDraw == ShapeState.ShapeMoving)     {
            updateBounds();
        }

        return PAINT_SUCCESS;
    }

    /**
     * Needs at least one stored point because it starts from point 0; for points (5,5), (30,2) and
     * (12,40) the box becomes left 5, top 2, right 30, bottom 40.
     */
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
        m_rcAutoLine.top = fTop;
        m_rcAutoLine.bottom = fBottom;
        m_rcAutoLine.left = fLeft;
        m_rcAutoLine.right = fRight;
    }

    @Override
    public Boolean onPress(float x, float y)     {
        if (m_eDraw == ShapeState.ShapeDrawNone)     {
            m_eDraw = ShapeState.ShapeCreating;
            // On a fresh shape m_nPtSize is 0, so the press fills slot 0 and the count becomes 1;
            // draw needs a second point from a move before it draws anything.
            m_ptPoints[m_nPtSize].x = x;
            m_ptPoints[m_nPtSize].y = y;
            m_nPtSize++;
            return true;
        }

        return hitSelect(x, y);
    }

    @Override
    public void onMove(float x, float y){
            if (m_eDraw == ShapeState.ShapeCreating)     {
                // Each move appends a point while slots remain, so the point count grows with the
                // number of touch events, not with the distance covered.
                if (m_nPtSize < m_ptPoints.length)     {
                    m_ptPoints[m_nPtSize].x = x;
                    m_ptPoints[m_nPtSize].y = y;
                    m_nPtSize++;
                }
            }

            if (m_eDraw == ShapeState.ShapeChanging)     {
                m_ptChange.x = x;
                m_ptChange.y = y;
            }

            if (m_eDraw == ShapeState.ShapeMoving)     {
                PointF ptCur = new PointF();
                ptCur.x=x;
                ptCur.y=y;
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
     * There are no vertex handles here, so a press either starts a drag inside the box or
     * unselects; hitSelect never chooses ShapeChanging.
     */
    protected Boolean hitSelect(float ex, float ey)     {
        PointF ptcur = new PointF();
        ptcur.x=ex;
        ptcur.y=ey;
        if (isHit(ptcur))     {
            m_ptMoveStart = ptcur;
            m_eDraw = ShapeState.ShapeMoving;
            return true;
        }
        m_eDraw = ShapeState.ShapeUnSelect;

        return false;
    }

    protected Boolean isHit(PointF ptHit)     {
        Boolean bHit = false;

        // RectF.contains leaves out the right and bottom edges, and a perfectly horizontal or
        // vertical line gives an empty box, which contains no point, so such a line never
        // registers a hit.
        if (m_rcAutoLine.contains(ptHit.x,ptHit.y))     {
            bHit = true;
        }

        return bHit;
    }

    @Override
    protected void translate(float cxOffset, float cyOffset)     {
        for (int i = 0; i < m_nPtSize; i++)     {
            m_ptPoints[i].x += cxOffset;
            m_ptPoints[i].y += cyOffset;
        }
    }

    @Override
    public Map<String, Object> toRecord()
    {
        m_recordObj = new HashMap<String, Object>();
        m_recordObj.put("type", this.getClass().getName());
        // Points become keys x0, y0, x1, y1 and so on, with ptSize giving the count; three points
        // give x0 to x2, y0 to y2 and ptSize 3.
        for (int i = 0; i < m_nPtSize; ++i)
        {
            String strx = String.format("x%d", i);
            m_recordObj.put(strx, m_ptPoints[i].x);
            String stry = String.format("y%d", i);
            m_recordObj.put(stry, m_ptPoints[i].y);
        }
        m_recordObj.put("drawtype", m_eDraw);
        m_recordObj.put("ptSize", m_nPtSize);

        return super.toRecord();
    }
    @Override
    public void fromRecord(HashMap<String, Object> record)
    {
        // ptSize must not exceed the 4096 preallocated slots or indexing throws
        // ArrayIndexOutOfBoundsException, and every coordinate key below ptSize must hold a Float
        // for the unboxing casts to succeed.
        m_nPtSize = (int)record.get("ptSize");
        for (int i = 0; i < m_nPtSize; ++i)
        {
            String strx = String.format("x%d", i);
            m_ptPoints[i].x = (float)record.get(strx);
            String stry = String.format("y%d", i);
            m_ptPoints[i].y = (float)record.get(stry);
        }
        m_eDraw = (ShapeState) record.get("drawtype");

        super.fromRecord(record);
    }

    /**
     * Always true, so only the state and the point count decide whether draw proceeds.
     */
    @Override
    public boolean isLineValid() {
        return true;
    }

}
