/*
 * A straight segment between two points that touch events create, reshape by either end or drag
 * whole, and that can be saved to and restored from a key-value record. onPress begins creation on
 * a fresh shape and otherwise hit-tests, choosing between changing an end, moving, or unselecting;
 * onMove acts on that state and onRelease turns active states into ShapeSelected.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.lanreno.overlay2.OverlayTypes.ShapeState;

import java.util.HashMap;
import java.util.Map;

public class LineShape extends ShapeBase {

    private  PointF m_ptChange; // 改變頂點

    public LineShape(){

        m_nPtSize = 2;
        m_ptPoints = new PointF[m_nPtSize];
        for (int i =0;i<m_nPtSize;i++)
            m_ptPoints[i] = new PointF(0,0);
        m_ptChange = new PointF();
    }

@Override
    public int draw(Canvas canvas,Paint p){
        if (m_eDraw == ShapeState.ShapeDrawNone || !isLineValid()){
            return PAINT_FAILURE;
        }

        // Draws with the passed paint, not m_paint, and logs that paint's stroke width on every
        // draw.
        canvas.drawLine(m_ptPoints[0].x,m_ptPoints[0].y,m_ptPoints[1].x,m_ptPoints[1].y,p);

        Log.d("line","width"+p.getStrokeWidth());

        if (m_eDraw != ShapeState.ShapeUnSelect ){
            for (int i=0;i<m_nPtSize;i++){
                drawAnchor(canvas,m_ptPoints[i],p);
            }
        }

        return PAINT_SUCCESS;
    }
    @Override
    public Boolean onPress(float x,float y){
        if (m_eDraw == ShapeState.ShapeDrawNone){
            m_eDraw = ShapeState.ShapeCreating;
            m_ptPoints[0].x = x;
            m_ptPoints[0].y = y;
            return true ;
        }

        return  hitSelect(x,y);
    }
    @Override
    public void onMove(float x,float y){
        if (m_eDraw == ShapeState.ShapeCreating){
            m_ptPoints[1].x = x;
            m_ptPoints[1].y = y;
        }
        if (m_eDraw == ShapeState.ShapeChanging){
            m_ptChange.x = x;
            m_ptChange.y = y;
        }

        if (m_eDraw == ShapeState.ShapeMoving){


            PointF ptCur = new PointF();
            ptCur.x=x;
            ptCur.y=y;

            float fdiffX = ptCur.x - m_ptMoveStart.x;
            float fdiffY = ptCur.y - m_ptMoveStart.y;

            m_ptMoveStart = ptCur;

            translate(fdiffX,fdiffY);
        }
    }
    @Override
    public void onRelease(float x,float y){
        if (m_eDraw == ShapeState.ShapeDrawNone){

        }else if (m_eDraw == ShapeState.ShapeUnSelect){

        }else {
            m_eDraw = ShapeState.ShapeSelected;
        }
    }

    protected Boolean hitSelect(float x,float y){

        PointF ptcur = new PointF();
        ptcur.x = x;
        ptcur.y = y;
        // End handles are squares reaching 36 pixels either way and are checked before the segment
        // body; on a match m_ptChange becomes that very point object, so onMove's writes through
        // it move the end.
        for (int i=0;i<2;i++){
            if (ptcur.x >= m_ptPoints[i].x-36.0F && ptcur.x <= m_ptPoints[i].x+36.0F
                    && ptcur.y >= m_ptPoints[i].y-36.0F && ptcur.y <= m_ptPoints[i].y+36.0F){
                m_ptChange = m_ptPoints[i];
                m_eDraw = ShapeState.ShapeChanging;
                return true;
            }
        }

        if (isHit(ptcur)){
            m_ptMoveStart = ptcur;
            m_eDraw = ShapeState.ShapeMoving;
            return true;
        }
        m_eDraw = ShapeState.ShapeUnSelect;

        return false;
    }

    protected Boolean isHit(PointF ptHit){
        Boolean bHit = false;
        // A press hits when it lies inside the ends' box grown by 36 pixels and is under 36 pixels
        // from the line through them. The box keeps out points on the line's extension: for ends
        // (0,0) and (100,0), the point (200,0) is 0 from the line but beyond x 136, so it misses.
        float fLeftLimit 	= (m_ptPoints[0].x > m_ptPoints[1].x) ? m_ptPoints[1].x : m_ptPoints[0].x;
        float fRightLimit 	= (m_ptPoints[0].x > m_ptPoints[1].x) ? m_ptPoints[0].x : m_ptPoints[1].x;

        float fTopLimit		= (m_ptPoints[0].y > m_ptPoints[1].y) ? m_ptPoints[1].y	: m_ptPoints[0].y;
        float fBottomLimit 	= (m_ptPoints[0].y > m_ptPoints[1].y) ? m_ptPoints[0].y	: m_ptPoints[1].y;

        if (!(ptHit.x < fLeftLimit-36.0F || ptHit.x > fRightLimit+36.0F
                || ptHit.y < fTopLimit-36.0F || ptHit.y > fBottomLimit+36.0F))
        {

            float d = distanceToLine(m_ptPoints[0],m_ptPoints[1],ptHit);
            if (d < 36.0F){
                bHit = true;
            }
        }

        return bHit;
    }
    /**
     * Builds the line a*x + b*y + c = 0 through p0 and p1, where c reduces to -(a*p0.x + b*p0.y),
     * and divides |a*p.x + b*p.y + c| by sqrt(a*a + b*b). For p0 (0,0), p1 (10,0) and p (5,3): a =
     * 0, b = 10, c = 0, giving 30 / 10 = 3. Coinciding ends give 0, so any press in the grown box
     * then hits.
     */
    private float distanceToLine(PointF p0, PointF p1, PointF p)
    {
        float a = p0.y - p1.y;
        float b = p1.x - p0.x;
        float c = (p0.x - b) * p0.y - p0.x * (p0.y + a);
        if (a == 0 && b == 0) return 0;
        return (float) (Math.abs(a * p.x + b * p.y + c) / Math.sqrt(a * a + b * b));
    }
    @Override
    protected void translate(float cxOffset, float cyOffset){
        m_ptPoints[0].x += cxOffset;
        m_ptPoints[0].y += cyOffset;
        m_ptPoints[1].x += cxOffset;
        m_ptPoints[1].y += cyOffset;
    }

    @Override
    public Map<String, Object> toRecord()
    {
        // A fresh map is built on each call; the state is stored as the ShapeState value itself
        // and the coordinates as boxed floats, the types fromRecord casts back.
        m_recordObj = new HashMap<String, Object>();
        m_recordObj.put("type", this.getClass().getName());
        m_recordObj.put("startx", m_ptPoints[0].x);
        m_recordObj.put("starty", m_ptPoints[0].y);
        m_recordObj.put("endx", m_ptPoints[1].x);
        m_recordObj.put("endy", m_ptPoints[1].y);
        m_recordObj.put("drawtype", m_eDraw);

        return super.toRecord();
    }
    @Override
    public void fromRecord(HashMap<String, Object> record)
    {
        // Each cast unboxes a Float, so a missing key throws NullPointerException and a value
        // stored as another number type, such as Double, throws ClassCastException.
        m_ptPoints[0].x = (float)record.get("startx");
        m_ptPoints[0].y = (float)record.get("starty");
        m_ptPoints[1].x = (float)record.get("endx");
        m_ptPoints[1].y = (float)record.get("endy");
        m_eDraw = (ShapeState)record.get("drawtype");

        super.fromRecord(record);
    }
}
