/*
 * Models an open path of two joined segments, from point 0 to point 1 and then to an optional
 * point 2. Creation takes two gestures: a press sets point 0, dragging sets point 1, and endDrag
 * leaves ShapeMidCreating, where the next press places point 2 and its endDrag selects the shape.
 * After that, a press grabs a handle (ShapeChanging), grabs an edge (ShapeMoving) or misses.
 * drawShape rewrites m_nPtSize, which sets how many handles are drawn and tested.
 */
package com.lanreno.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MeasureShape extends Shape {

	protected float m_Degree = 0.0f;
	
	/**
	 * hitTestHandles points this at the grabbed point, so dragTo moves that point in place.
	 */
	private PointF m_ptChange;
	
	public MeasureShape()
	{
		m_nPtSize = 3;
		m_ptPoints = new PointF[m_nPtSize];
		for(int i=0; i<m_nPtSize; i++)
		{
			m_ptPoints[i] = new PointF(0,0);
		}
		m_ptChange = new PointF();
	}
	
	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		
		// Returns PAINT_FAILURE when nothing is drawn and PAINT_SUCCESS after drawing.
		if(m_eDraw == ShapeBase.DrawState.ShapeDrawNone || !isLineValid()) 
		{
			return PAINT_FAILURE;
		}
		
		Path path = new Path();
		path.moveTo(m_ptPoints[0].x, m_ptPoints[0].y);
		path.lineTo(m_ptPoints[1].x, m_ptPoints[1].y);
		
		// the third point counts only when both coordinates are non-zero
		if(m_ptPoints[2] == null || (m_ptPoints[2].x==0||m_ptPoints[2].y==0) )
		{
			m_nPtSize = 2;
		}
		else 
		{
			path.lineTo(m_ptPoints[2].x, m_ptPoints[2].y);			
			m_nPtSize = 3;
		}
		canvas.drawPath(path, m_paint);
		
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
			//draw start
			m_eDraw = ShapeBase.DrawState.ShapeCreating;
			m_ptPoints[0].x = x;
			m_ptPoints[0].y = y;
			Log.d("Shape", "pt[0].x = "+x+"pt[0].y = "+ y);
			return true;
		}
		else if(m_eDraw == ShapeBase.DrawState.ShapeMidCreating)
		{
			// set the third point
			m_ptPoints[2].x = x;
			m_ptPoints[2].y = y;
			Log.d("Shape", "pt[2].x = "+x+"pt[2].y = "+ y);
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
			Log.d("Shape", "pt[1].x = "+x+"pt[1].y = "+ y);
		}
		if(m_eDraw == ShapeBase.DrawState.ShapeChanging) {
			m_ptChange.x = x;
			m_ptChange.y = y;
		}
		else if (m_eDraw == ShapeBase.DrawState.ShapeMoving) {
			PointF newPt = new PointF();
			newPt.x = x;
			newPt.y = y;
			
			float dx = newPt.x - m_ptMoveStart.x;
			float dy = newPt.y - m_ptMoveStart.y;
			
			m_ptMoveStart = newPt;
			
			translate(dx,dy);
		}
	}

	@Override
	public void endDrag(float x, float y) {
		// The end of the first drag waits for the third point instead of selecting the shape.
		if(m_eDraw == ShapeBase.DrawState.ShapeCreating) 
		{
			m_eDraw = ShapeBase.DrawState.ShapeMidCreating;
		}
		else if(m_eDraw != ShapeBase.DrawState.ShapeDrawNone && m_eDraw != ShapeBase.DrawState.ShapeUnSelect)
		{
			 m_eDraw = ShapeBase.DrawState.ShapeSelected;
		}
	}

	private Boolean hitTestHandles(float x, float y) 
	{
		PointF point = new PointF();
		point.x = x;
		point.y = y;
		// m_nPtSize is 3 before the first draw and 2 or 3 after it.
		for(int i=0; i<m_nPtSize; i++)
		{
			if(point.x >= m_ptPoints[i].x-const_sel_offset && point.x <= m_ptPoints[i].x+const_sel_offset &&
					point.y >= m_ptPoints[i].y-const_sel_offset && point.y <= m_ptPoints[i].y+const_sel_offset)
			{
				m_ptChange=m_ptPoints[i];
				m_eDraw = ShapeBase.DrawState.ShapeChanging;
				return true;
			}
		}
		if(hitTestEdges(point)) 
		{
			m_ptMoveStart = point;
			m_eDraw = ShapeBase.DrawState.ShapeMoving;
			return true;
		}
		
		// A miss returns the shape to ShapeMidCreating rather than ShapeUnSelect, so anchors still
		// draw and the next press moves point 2 to that spot.
		m_eDraw = ShapeBase.DrawState.ShapeMidCreating;
		return false;
	}
	
	private boolean hitTestEdges(PointF point) {
		// Edge 0-1 is tested first, then edge 1-2, using point 2 wherever it currently stands.
		if(isNearSegment(point, m_ptPoints[0], m_ptPoints[1]))
			return true;
		else if(isNearSegment(point, m_ptPoints[1], m_ptPoints[2]))
			return true;
		else
			return false;
	}
	
	protected Boolean isNearSegment(PointF pt, PointF start, PointF end) {
		// The widened bounding box rejects presses beyond either end of the segment before the
		// distance test runs.
		float minx = start.x > end.x ? end.x : start.x;
		float maxx = start.x > end.x ? start.x : end.x;
		
		float miny = start.y > end.y ? end.y : start.y;
		float maxy = start.y > end.y ? start.y : end.y;
		
		if(pt.x < minx - const_sel_offset || 
		   pt.x > maxx + const_sel_offset ||
		   pt.y < miny - const_sel_offset ||
		   pt.y > maxy + const_sel_offset ) {
			return false;
		}
		
		if(distanceToLine(start, end, pt) < const_sel_offset) {
			return true;
		}
		
		return false;
	}
	
	// distance from point to the line through pt1 and pt2
	private float distanceToLine(PointF pt1, PointF pt2, PointF point){ 
		float a = pt1.y - pt2.y; 
		float b = pt2.x - pt1.x; 
		// This has the same form as c = -(a*pt1.x + b*pt1.y); for start (0,0), end (0,10) and
		// point (4,5) the values are a=-10, b=0, c=0, giving a distance of |-40|/10 = 4.
		float c = (pt1.x - b) * pt1.y - pt1.x * (pt1.y + a);
		
		// A zero-length segment has no direction, so 0 is returned instead of dividing by zero.
		if(a == 0 && b == 0) 
			return 0;
		
		return (float) (Math.abs((a * point.x + b * point.y + c)) / Math.sqrt(a * a + b * b)); 
	}
	
	protected double angleBetween(PointF startPoint, PointF endPoint) {
		// Gives the angle in degrees of the direction from endPoint to startPoint, in the range
		// (-180, 180]; start (0,0) and end (10,0) give atan2(0,-10), about 180.
		return Math.atan2( (double)(startPoint.y - endPoint.y), (double)(startPoint.x - endPoint.x) ) * 180 / 3.1415926;
	}
	
	/**
	 * All three points shift by the same offset.
	 */
	private void translate(float xOffset, float yOffset) 
	{
		m_ptPoints[0].x += xOffset;
		m_ptPoints[0].y += yOffset;
		
		m_ptPoints[1].x += xOffset;
		m_ptPoints[1].y += yOffset;
		
		m_ptPoints[2].x += xOffset;
		m_ptPoints[2].y += yOffset;
	}
	
	
	@Override
	public Map<String, Object> toRecord() {
		// Point 2 is saved under endx_2 and endy_2, alongside the keys LineShape uses.
		m_recordObj = new HashMap<String, Object>();
		m_recordObj.put("type", getClass().getName());
		m_recordObj.put("startx", m_ptPoints[0].x);
		m_recordObj.put("starty", m_ptPoints[0].y);
		m_recordObj.put("endx", m_ptPoints[1].x);
		m_recordObj.put("endy", m_ptPoints[1].y);
		m_recordObj.put("endx_2", m_ptPoints[2].x);
		m_recordObj.put("endy_2", m_ptPoints[2].y);
		m_recordObj.put("drawtype", m_eDraw);
		return super.toRecord();
	}

	@Override
	public void fromRecord(HashMap<String, Object> record) {
		// All six coordinates must be present as Floats, or unboxing null throws
		// NullPointerException.
		m_ptPoints[0].x = (Float) record.get("startx");
		m_ptPoints[0].y = (Float) record.get("starty");
		m_ptPoints[1].x = (Float) record.get("endx");
		m_ptPoints[1].y = (Float) record.get("endy");
		m_ptPoints[2].x = (Float) record.get("endx_2");
		m_ptPoints[2].y = (Float) record.get("endy_2");
		m_eDraw = (ShapeBase.DrawState) record.get("drawtype");
		super.fromRecord(record);
	}
}
