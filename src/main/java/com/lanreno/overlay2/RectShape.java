/*
 * Represents a rectangle by two opposite corners and handles creating it by dragging, resizing it
 * by any corner and moving it whole. The first press fixes corner 0 and each move sets corner 1;
 * later presses go through hitTest, which reorders the corners so the grabbed one is always
 * m_ptPoints[1], letting onMove use one path for creating and resizing. onRelease returns to
 * selected, and toRecord and fromRecord store the two corners and the state.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.lanreno.overlay2.OverlayTypes.ShapeState;

import java.util.HashMap;
import java.util.Map;

public class RectShape extends ShapeBase {	
	
	public RectShape() {
		// m_ptPoints[0] is the fixed corner and m_ptPoints[1] the corner that follows the pointer.
		m_nPtSize = 2;
		m_ptPoints = new PointF[m_nPtSize];
		for (int i = 0; i < m_nPtSize; i++) 
			m_ptPoints[i] = new PointF();
	}

	@Override
	public int draw(Canvas canvas, Paint paint) {
		if ((m_eDraw == ShapeState.ShapeDrawNone) || (!isLineValid()))  return PAINT_FAILURE;
		
		// Edges are built from both corners' coordinates, so the outline is right whichever corner
		// is top-left.
		canvas.drawLine(m_ptPoints[0].x, m_ptPoints[0].y, m_ptPoints[0].x, m_ptPoints[1].y, paint);
       	canvas.drawLine(m_ptPoints[1].x, m_ptPoints[0].y, m_ptPoints[1].x, m_ptPoints[1].y, paint);
       	canvas.drawLine(m_ptPoints[0].x, m_ptPoints[0].y, m_ptPoints[1].x, m_ptPoints[0].y, paint);
       	canvas.drawLine(m_ptPoints[0].x, m_ptPoints[1].y, m_ptPoints[1].x, m_ptPoints[1].y, paint);
		// Unselected rectangles show only the outline, without anchors.
		if (m_eDraw == ShapeState.ShapeUnSelect) return PAINT_SUCCESS;
		
		// draw control point
		drawAnchor(canvas, m_ptPoints[0], paint);
		drawAnchor(canvas, m_ptPoints[1], paint);
		// The other two corners are formed as (x0,y1) and (x1,y0) so all four get anchors.
		PointF pt = new PointF();
		pt.x = m_ptPoints[0].x;
		pt.y = m_ptPoints[1].y;
		drawAnchor(canvas, pt, paint);
		pt.x = m_ptPoints[1].x;
		pt.y = m_ptPoints[0].y;
		drawAnchor(canvas, pt, paint);
		return PAINT_SUCCESS;
	}

	
	@Override
	public Boolean onPress(float x, float y)
	{
		// The first press fixes only corner 0; corner 1 keeps its old value until onMove runs.
		if (m_eDraw == ShapeState.ShapeDrawNone) {
			m_eDraw = ShapeState.ShapeCreating;	
			m_ptPoints[0].x = x;
			m_ptPoints[0].y = y;
			Log.d("Shape", "pt[0].x = "+x+"pt[0].y = " + y);
			return true;
		}
		return hitTest(x, y);
	}
	
	@Override
	public void onMove(float x, float y) {		
		// Creating and resizing share this path because hitTest leaves the grabbed corner in
		// m_ptPoints[1].
		if ((m_eDraw == ShapeState.ShapeCreating) || (m_eDraw == ShapeState.ShapeChanging)) {
			// move the second corner
			m_ptPoints[1].x = x;
			m_ptPoints[1].y = y;
			Log.d("Shape", "pt[1].x = "+x+"pt[1].y = " + y);	
		}
		
		if (m_eDraw == ShapeState.ShapeMoving) {
			PointF pt = new PointF();
			pt.x = x;
			pt.y = y;
			// Moves by the delta since the last event, then resets the reference point.
			float dx = pt.x - m_ptMoveStart.x;
			float dy = pt.y - m_ptMoveStart.y;
			m_ptMoveStart = pt;
			translate(dx, dy);
		}
	}
	
	@Override
	public void onRelease(float x, float y){
		if ((m_eDraw == ShapeState.ShapeDrawNone) || (m_eDraw == ShapeState.ShapeUnSelect)) {
			return;
		} else m_eDraw = ShapeState.ShapeSelected;
	}
	
	protected Boolean hitTest(float x, float y) {
		PointF pt = new PointF();
		pt.x = x;
		pt.y = y;		
		// Presses outside the corner bounds widened by 36 units on every side miss outright and
		// deselect.
		PointF[] ret = computeHitRegion();
		if ((pt.x >= ret[1].x) && (pt.x <= ret[0].x) &&
			(pt.y >= ret[1].y) && (pt.y <= ret[0].y)	)
		{
			// Corner 0 grabbed: swap the corners so it becomes the moving one.
			if ((pt.x >= m_ptPoints[0].x - 36.0F) && (pt.x <= m_ptPoints[0].x + 36.0F) &&
		  			(pt.y >= m_ptPoints[0].y - 36.0F) && (pt.y <= m_ptPoints[0].y + 36.0F)	) {
				float tx = m_ptPoints[0].x;
				float ty = m_ptPoints[0].y;
				float x1 = m_ptPoints[1].x;
				float y1 = m_ptPoints[1].y;
				
				m_ptPoints[0].x  = x1;
				m_ptPoints[0].y  = y1;
				m_ptPoints[1].x  = tx;
				m_ptPoints[1].y  = ty;
				m_eDraw = ShapeState.ShapeChanging;					
				return true;
			} else if ((pt.x >= m_ptPoints[1].x - 36.0F) && (pt.x <= m_ptPoints[1].x + 36.0F) &&
		  			(pt.y >= m_ptPoints[0].y - 36.0F) && (pt.y <= m_ptPoints[0].y + 36.0F)	) {
				// Corner (x1,y0) grabbed: m_ptPoints[1] becomes that corner and m_ptPoints[0] its
				// opposite (x0,y1). Example: (0,0) and (100,50) with a press at (95,5) become
				// (0,50) and (100,0).
				float tx = m_ptPoints[0].x;
				float ty = m_ptPoints[0].y;
				float x1 = m_ptPoints[1].x;
				float y1 = m_ptPoints[1].y;
				
				m_ptPoints[0].y  = y1;
				m_ptPoints[0].x  = tx;
				m_ptPoints[1].x  = x1;
				m_ptPoints[1].y  = ty;
				m_eDraw = ShapeState.ShapeChanging;					
				return true;
			} else if ((pt.x >= m_ptPoints[0].x - 36.0F) && (pt.x <= m_ptPoints[0].x + 36.0F) &&
		  			(pt.y >= m_ptPoints[1].y - 36.0F) && (pt.y <= m_ptPoints[1].y + 36.0F)	) {
				// Corner (x0,y1) grabbed: m_ptPoints[1] becomes (x0,y1) and m_ptPoints[0] becomes
				// (x1,y0).
				float tx = m_ptPoints[0].x;
				float ty = m_ptPoints[0].y;
				float x1 = m_ptPoints[1].x;
				float y1 = m_ptPoints[1].y;
				
				m_ptPoints[0].x  = x1;
				m_ptPoints[0].y  = ty;
				m_ptPoints[1].x  = tx;
				m_ptPoints[1].y  = y1;
				m_eDraw = ShapeState.ShapeChanging;					
				return true;
			} else if ((pt.x >= m_ptPoints[1].x - 36.0F) && (pt.x <= m_ptPoints[1].x + 36.0F) &&
		  			(pt.y >= m_ptPoints[1].y - 36.0F) && (pt.y <= m_ptPoints[1].y + 36.0F)	) {
				// Corner 1 is already the moving corner, so nothing is reordered.
				m_eDraw = ShapeState.ShapeChanging;
				return true;
			} else if (isInsideRect(pt, ret[1], ret[0])) {
				m_ptMoveStart = pt;
				m_eDraw = ShapeState.ShapeMoving;					
				return true;
			}	
		}

		
		m_eDraw = ShapeState.ShapeUnSelect;
		return false;
	}
	
	protected PointF[] computeHitRegion()
	{
		PointF[] ret = new PointF[2];
		PointF maxpt = new PointF();
		PointF minpt = new PointF();
		
		// compute max and min point
		if (m_ptPoints[0].x > m_ptPoints[1].x) {
			// Returns {max, min}. Example: corners (100,50) and (20,80) give max (136,116) and min
			// (-16,14).
			maxpt.x = m_ptPoints[0].x + 36.0F;
			minpt.x = m_ptPoints[1].x - 36.0F;
		} else {
			maxpt.x = m_ptPoints[1].x + 36.0F;
			minpt.x = m_ptPoints[0].x - 36.0F;
		}

		if (m_ptPoints[0].y > m_ptPoints[1].y) {
			maxpt.y = m_ptPoints[0].y + 36.0F;
			minpt.y = m_ptPoints[1].y - 36.0F;
		} else {
			maxpt.y = m_ptPoints[1].y + 36.0F;
			minpt.y = m_ptPoints[0].y - 36.0F;
		}

		ret[0] = maxpt;
		ret[1] = minpt;

		return ret;
	}
	
	protected Boolean isInsideRect(PointF pt, PointF min, PointF max) {
		// RectF.contains excludes the right and bottom edges.
		RectF rc = new RectF(min.x, min.y, max.x, max.y);
		if (rc.contains(pt.x, pt.y)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void translate(float x, float y){
		m_ptPoints[0].x += x;
		m_ptPoints[0].y += y;
		m_ptPoints[1].x += x;
		m_ptPoints[1].y += y;
	}

	@Override
	public Map<String, Object> toRecord() {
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
		// Values must be boxed Floats and a ShapeState, as toRecord stores them.
		m_ptPoints[0].x = (Float) record.get("startx");
		m_ptPoints[0].y = (Float) record.get("starty");
		m_ptPoints[1].x = (Float) record.get("endx");
		m_ptPoints[1].y = (Float) record.get("endy");
		m_eDraw = (ShapeState) record.get("drawtype");
		super.fromRecord(record);
	}
}
