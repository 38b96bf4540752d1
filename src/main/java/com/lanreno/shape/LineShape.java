/*
 * Models a two-point line whose ShapeBase.DrawState moves with input. In ShapeDrawNone the first
 * press fixes the start point, drags in ShapeCreating move the end point, and endDrag settles into
 * ShapeSelected. Later presses grab an endpoint (ShapeChanging), grab the body (ShapeMoving) or
 * miss (ShapeUnSelect), and dragTo then edits or translates the points. toRecord and fromRecord
 * copy the endpoints and state to and from a map, then hand over to Shape.
 */
package com.lanreno.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LineShape extends Shape {

	/**
	 * After hitTestHandles this refers to the grabbed endpoint object itself, so writing to it in
	 * dragTo moves that endpoint directly.
	 */
	private PointF m_ptChange;
	
	public LineShape() 
	{
		m_nPtSize = 2;
		m_ptPoints = new PointF[m_nPtSize];
		for(int i=0; i<m_nPtSize; i++)
		{
			m_ptPoints[i] = new PointF(0,0);
		}
		m_ptChange = new PointF();
	}
	
	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		if(m_eDraw == ShapeBase.DrawState.ShapeDrawNone || !isLineValid() ) 
			return PAINT_FAILURE;
		canvas.drawLine(m_ptPoints[0].x, m_ptPoints[0].y, m_ptPoints[1].x, m_ptPoints[1].y, m_paint);
		Log.d("line", "width" + m_paint.getStrokeWidth());
		if(m_eDraw != ShapeBase.DrawState.ShapeUnSelect) 
		{
			for(int i=0; i<m_nPtSize; i++)
			{
				drawAnchor(canvas, m_ptPoints[i], m_paint);
			}
		}
		return PAINT_SUCCESS;
	}

	@Override
	public Boolean hitTest(float x, float y) {
		if(m_eDraw == ShapeBase.DrawState.ShapeDrawNone)
		{			
			m_eDraw = ShapeBase.DrawState.ShapeCreating;
			m_ptPoints[0].x = x;
			m_ptPoints[0].y = y;
			return true;
		}
		else
		{
			return hitTestHandles(x,y);
		}
	}

	@Override
	public void dragTo(float x, float y) {
		if(m_eDraw == ShapeBase.DrawState.ShapeCreating)
		{
			m_ptPoints[1].x = x;
			m_ptPoints[1].y = y;
		}
		if(m_eDraw == ShapeBase.DrawState.ShapeChanging) {
			m_ptChange.x = x;
			m_ptChange.y = y;
		}
		if(m_eDraw == ShapeBase.DrawState.ShapeMoving)
		{
			PointF newPt = new PointF();
			newPt.x = x;
			newPt.y = y;
			
			// The delta is taken from the previous drag event, not from the press; a press at
			// (10,10) followed by drags to (15,12) and then (16,12) translates by (5,2) and then
			// by (1,0).
			float dx = newPt.x - m_ptMoveStart.x;
			float dy = newPt.y - m_ptMoveStart.y;
			
			m_ptMoveStart = newPt;
			
			translate(dx,dy);
		}
	}

	@Override
	public void endDrag(float x, float y) {
		// Creating, changing and moving all end as ShapeSelected; a missed press has already set
		// ShapeUnSelect, and that state is left as it is.
		if(m_eDraw != ShapeBase.DrawState.ShapeDrawNone && m_eDraw != ShapeBase.DrawState.ShapeUnSelect)
		{
			 m_eDraw = ShapeBase.DrawState.ShapeSelected;
		}
	}
	
	protected Boolean hitTestHandles(float x, float y) 
	{
		PointF point = new PointF();
		point.x = x;
		point.y = y;
		// Each endpoint box is a square of half-width const_sel_offset; point 0 is tried first, so
		// it wins where the two boxes overlap on a short line.
		for(int i=0; i<2; i++)
		{
			if(point.x >= m_ptPoints[i].x-const_sel_offset && point.x <= m_ptPoints[i].x+const_sel_offset &&
					point.y >= m_ptPoints[i].y-const_sel_offset && point.y <= m_ptPoints[i].y+const_sel_offset)
			{
				m_ptChange=m_ptPoints[i];
				m_eDraw = ShapeBase.DrawState.ShapeChanging;
				return true;
			}
		}
		if(hitTestLine(point)) 
		{

			m_ptMoveStart = point;
			m_eDraw = ShapeBase.DrawState.ShapeMoving;
			return true;
		}
		
		m_eDraw = ShapeBase.DrawState.ShapeUnSelect;
		return false;
	}
	
	protected Boolean hitTestLine(PointF pt) {
		// Widening the segment's bounding box by const_sel_offset stops presses on the line's
		// extension past either endpoint from counting.
		float minx = m_ptPoints[0].x > m_ptPoints[1].x ? m_ptPoints[1].x : m_ptPoints[0].x;
		float maxx = m_ptPoints[0].x > m_ptPoints[1].x ? m_ptPoints[0].x : m_ptPoints[1].x;
		
		float miny = m_ptPoints[0].y > m_ptPoints[1].y ? m_ptPoints[1].y : m_ptPoints[0].y;
		float maxy = m_ptPoints[0].y > m_ptPoints[1].y ? m_ptPoints[0].y : m_ptPoints[1].y;
		
		if(pt.x < minx - const_sel_offset || 
		   pt.x > maxx + const_sel_offset ||
		   pt.y < miny - const_sel_offset ||
		   pt.y > maxy + const_sel_offset ) {
			return false;
		}
		
		if(distanceToLine(m_ptPoints[0], m_ptPoints[1], pt) < const_sel_offset) {
			return true;
		}
		
		return false;
	}
	
	// distance from point to the line through pt1 and pt2
	private float distanceToLine(PointF pt1, PointF pt2, PointF point){ 
		float a = pt1.y - pt2.y; 
		float b = pt2.x - pt1.x; 
		// This reduces to c = -(a*pt1.x + b*pt1.y), so the line equation is zero at both points;
		// for pt1 (0,0), pt2 (10,0) and point (5,3) the values are a=0, b=10, c=0, giving a
		// distance of 30/10 = 3.
		float c = (pt1.x - b) * pt1.y - pt1.x * (pt1.y + a);
		
		// Coincident endpoints give no direction, and returning 0 avoids dividing by zero.
		if(a == 0 && b == 0) return 0; 
		
		return (float) (Math.abs((a * point.x + b * point.y + c)) / Math.sqrt(a * a + b * b)); 
	} 

	protected void translate(float xOffset, float yOffset) 
	{
		m_ptPoints[0].x += xOffset;
		m_ptPoints[0].y += yOffset;
		
		m_ptPoints[1].x += xOffset;
		m_ptPoints[1].y += yOffset;
	}
	
	
	@Override
	public Map<String, Object> toRecord() {
		// A fresh map is built on each call, and Shape.toRecord's result is what gets returned.
		m_recordObj = new HashMap<String, Object>();
		m_recordObj.put("type", getClass().getName());
		m_recordObj.put("startx", m_ptPoints[0].x);
		m_recordObj.put("starty", m_ptPoints[0].y);
		m_recordObj.put("endx", m_ptPoints[1].x);
		m_recordObj.put("endy", m_ptPoints[1].y);
		m_recordObj.put("drawtype", m_eDraw);
		return super.toRecord();
	}

	@Override
	public void fromRecord(HashMap<String, Object> record) {
		// Each key must be present and hold a Float; a missing key unboxes null and throws
		// NullPointerException.
		m_ptPoints[0].x = (Float) record.get("startx");
		m_ptPoints[0].y = (Float) record.get("starty");
		m_ptPoints[1].x = (Float) record.get("endx");
		m_ptPoints[1].y = (Float) record.get("endy");
		m_eDraw = (ShapeBase.DrawState) record.get("drawtype");
		super.fromRecord(record);
	}
}
