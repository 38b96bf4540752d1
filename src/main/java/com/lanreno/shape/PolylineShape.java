/*
 * Records a freehand polyline. The first press stores a point, and each drag event during creation
 * appends another, into a preallocated array counted by m_nPtSize. drawShape joins consecutive
 * points and, while the shape is selected or moving, recomputes their bounding box and outlines it
 * in grey. That same box is the only hit area, so a press inside it moves the whole shape and a
 * press outside unselects it.
 */
package com.lanreno.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

public class PolylineShape extends Shape {

	protected PointF m_ptChange;
	/**
	 * Holds the bounds as of the last draw in ShapeSelected or ShapeMoving; until then it is
	 * empty.
	 */
	protected RectF m_rcAutoLine;
	protected Paint m_ptAutoLine;
	
	public PolylineShape() 
	{
		m_nPtSize = 0;
		// Capacity is fixed at 4096 points, all allocated up front.
		m_ptPoints = new PointF[4096];
		for(int i=0; i<m_ptPoints.length; i++)
		{
			m_ptPoints[i] = new PointF();
		}
		
		m_ptChange = new PointF();
		m_rcAutoLine = new RectF();
		m_ptAutoLine = new Paint();
		m_ptAutoLine.setColor(Color.GRAY);
		m_ptAutoLine.setStrokeWidth(2.0f);
		m_ptAutoLine.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		// A single point has no segment to draw.
		if(m_nPtSize < 2)
			return PAINT_FAILURE;
		if(m_eDraw == ShapeBase.DrawState.ShapeDrawNone)
			return PAINT_FAILURE;
		for(int i=0; i<m_nPtSize-1; i++)
		{			
			canvas.drawLine(m_ptPoints[i].x, m_ptPoints[i].y, m_ptPoints[i+1].x, m_ptPoints[i+1].y, m_paint);
		}
		if(m_eDraw == ShapeBase.DrawState.ShapeSelected || m_eDraw == ShapeBase.DrawState.ShapeMoving)
		{
			// Recomputing here keeps the hit area in step with the points after a move.
			updateBounds();
			canvas.drawRect(m_rcAutoLine, m_ptAutoLine);
		}
		return PAINT_SUCCESS;
	}
	
	protected void updateBounds()
	{
		// The bounds are seeded from point 0, so at least one point is needed; drawShape calls
		// this only when there are two or more.
		float fMaxX = m_ptPoints[0].x;
		float fMinX = fMaxX;
		float fMaxY = m_ptPoints[0].y;
		float fMinY = fMaxY;
		
		for(int i=0; i<m_nPtSize; i++)
		{
			if(m_ptPoints[i].x > fMaxX)
				fMaxX = m_ptPoints[i].x;
			if(m_ptPoints[i].x < fMinX)
				fMinX = m_ptPoints[i].x;
			if(m_ptPoints[i].y > fMaxY)
				fMaxY = m_ptPoints[i].y;
			if(m_ptPoints[i].y < fMinY)
				fMinY = m_ptPoints[i].y;
		}
		
		m_rcAutoLine.top = fMinY;
		m_rcAutoLine.bottom = fMaxY;
		m_rcAutoLine.left = fMinX;
		m_rcAutoLine.right = fMaxX;
	}

	@Override
	public Boolean hitTest(float x, float y) {
		if(m_eDraw == ShapeBase.DrawState.ShapeDrawNone)
		{			
			m_eDraw = ShapeBase.DrawState.ShapeCreating;
			// Stores the point at index m_nPtSize, which is 0 on a fresh shape.
			m_ptPoints[m_nPtSize].x = x;
			m_ptPoints[m_nPtSize].y = y;			
			m_nPtSize++;		
			return true;
		}
		else
		{
			return hitTestBody(x, y);
		}
	}

	@Override
	public void dragTo(float x, float y) {
		// ShapeCreating adds one point per drag event, so a slow stroke gives many closely spaced
		// points; samples past the 4096th are dropped.
		if(m_eDraw == ShapeBase.DrawState.ShapeCreating && m_nPtSize < m_ptPoints.length)
		{
			m_ptPoints[m_nPtSize].x = x;
			m_ptPoints[m_nPtSize].y = y;
			m_nPtSize++;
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
			
			float dx = newPt.x - m_ptMoveStart.x;
			float dy = newPt.y - m_ptMoveStart.y;
			
			m_ptMoveStart = newPt;
			
			translate(dx,dy);
		}
	}

	@Override
	public void endDrag(float x, float y) {
		if(m_eDraw != ShapeBase.DrawState.ShapeDrawNone && m_eDraw != ShapeBase.DrawState.ShapeUnSelect) 
		{
			 m_eDraw = ShapeBase.DrawState.ShapeSelected;
		}
	}

	protected Boolean hitTestBody(float x, float y)
	{
		PointF ptHit = new PointF();
		ptHit.x = x;
		ptHit.y = y;
		
		if(isInsideBounds(ptHit)) {

			m_ptMoveStart = ptHit;
			m_eDraw = ShapeBase.DrawState.ShapeMoving;
			return true;
		}
		else
		{
			m_eDraw = ShapeBase.DrawState.ShapeUnSelect;
			return false;
		}
		
	}

	protected Boolean isInsideBounds(PointF pt)
	{
		// RectF.contains is false for an empty rect and excludes the right and bottom edges, so a
		// perfectly horizontal or vertical polyline cannot be hit.
		if(m_rcAutoLine.contains(pt.x, pt.y))
		{
			return true;
		}
		
		return false;
	}

	protected void translate(float xOffset, float yOffset) 
	{
		for(int i = 0; i < m_nPtSize; i++)
		{
			m_ptPoints[i].x += xOffset;
			m_ptPoints[i].y += yOffset;
		}
	}
	
	
	@Override
	public Map<String, Object> toRecord() {
		m_recordObj = new HashMap<String, Object>();
		m_recordObj.put("type", getClass().getName());
		
		for(int i=0; i<m_nPtSize; i++)
		{
			// Keys run x0, y0, x1, y1 and so on, one pair per stored point, with ptSize giving the
			// count.
			String strKey = String.format("x%d", i);
			m_recordObj.put(strKey, (Float)m_ptPoints[i].x);
			strKey = String.format("y%d", i);
			m_recordObj.put(strKey, (Float)m_ptPoints[i].y);
		}
		
		m_recordObj.put("drawtype", m_eDraw);
		m_recordObj.put("ptSize", (Integer)m_nPtSize);
		
		return super.toRecord();
	}

	@Override
	public void fromRecord(HashMap<String, Object> record) {
		// ptSize is read first because it bounds the loop, and each x and y key up to that count
		// must be present.
		m_nPtSize = (Integer)record.get("ptSize");
		
		for(int i=0; i<m_nPtSize; i++)
		{
			String strKey = String.format("x%d", i);
			m_ptPoints[i].x = (Float)record.get(strKey);
			strKey = String.format("y%d", i);
			m_ptPoints[i].y = (Float)record.get(strKey);
		}
		
		m_eDraw = (ShapeBase.DrawState)record.get("drawtype");
		
		super.fromRecord(record);
	}


}
