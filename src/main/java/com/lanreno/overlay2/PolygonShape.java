/*
 * Builds a closed polygon from successive presses, then lets the user drag one vertex or move the
 * whole shape. While mid-creating, each press appends a vertex until a press lands near the first
 * vertex with at least three placed; that closes the polygon, computes its bounding box and
 * selects it. Later presses go through hitTest, which chooses vertex dragging or whole-shape
 * moving, onMove applies the drag, and onRelease returns to selected. toRecord and fromRecord
 * flatten the vertices to numbered x/y keys.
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

public class PolygonShape extends ShapeBase {
	/**
	 * Capacity of the vertex array; the constructor allocates every slot up front, so points past
	 * m_nPtSize already exist.
	 */
	protected int MAX_COUNT = 512;
	/**
	 * Bounding box of the vertices, set only by updateBounds; hitTest uses it to decide whether a
	 * press starts a whole-shape move.
	 */
	protected RectF m_rcAutoLine;
	protected boolean m_isFinish;
	/**
	 * After a vertex hit this refers to the same PointF as that vertex, so writes in onMove move
	 * the vertex itself.
	 */
	protected PointF m_ptChange;
	protected PointF m_ptMeasure;
	
	public PolygonShape() {
		m_nPtSize = 0;
		
		m_ptPoints = new PointF[MAX_COUNT];
		for (int i = 0; i < MAX_COUNT; i++) 
			m_ptPoints[i] = new PointF();

		m_ptChange = new PointF();
		m_rcAutoLine = new RectF();
		m_isFinish = false;
		m_ptMeasure = new PointF();
	}
	
	@Override
	public int draw(Canvas canvas, Paint paint) {
		// The closing edge is drawn only once finished, which onPress allows only with three or
		// more vertices, so index m_nPtSize-1 is valid there.
		if (m_eDraw == ShapeState.ShapeDrawNone) return PAINT_FAILURE;
		
		// draw the polygon edges
		for (int i = 0; i < m_nPtSize - 1; i++)
			canvas.drawLine(m_ptPoints[i].x, m_ptPoints[i].y, m_ptPoints[i+1].x, m_ptPoints[i+1].y, paint);
		
		// draw close line
		if (m_isFinish) 
		       canvas.drawLine(m_ptPoints[m_nPtSize-1].x, m_ptPoints[m_nPtSize-1].y, 
			   				   m_ptPoints[0].x, m_ptPoints[0].y, paint);
		
		// draw control point
		if ((m_eDraw == ShapeState.ShapeSelected) || 
			(m_eDraw == ShapeState.ShapeMoving) || 
			(m_eDraw == ShapeState.ShapeMidCreating) || 
			(m_eDraw == ShapeState.ShapeChanging)) {
			for (int i = 0; i < m_nPtSize; i++) {
				drawAnchor(canvas, m_ptPoints[i], paint);
			}	
		}
		return PAINT_SUCCESS;
	}
	
	protected void updateBounds() 
	{
		 // Seeds min and max from vertex 0, which exists even when m_nPtSize is 0. Example:
		 // vertices (10,20), (50,5), (30,40) give left 10, top 5, right 50, bottom 40 and
		 // m_ptMeasure (50,40).
		 float minx = m_ptPoints[0].x; 
		 float miny = m_ptPoints[0].y;
		 float maxx = minx;
		 float maxy = miny;
		 
		 for (int i = 0; i < m_nPtSize; i++) {
			 if (m_ptPoints[i].x > maxx) maxx = m_ptPoints[i].x;
			 if (m_ptPoints[i].x < minx) minx = m_ptPoints[i].x;
			 if (m_ptPoints[i].y > maxy) maxy = m_ptPoints[i].y;
			 if (m_ptPoints[i].y < miny) miny = m_ptPoints[i].y;
		 }
		 
		 m_rcAutoLine.top = miny;
		 m_rcAutoLine.bottom = maxy;
		 m_rcAutoLine.left = minx;
		 m_rcAutoLine.right = maxx;	 
		
		 m_ptMeasure.x = maxx;
		 m_ptMeasure.y = maxy;
	}
	
	@Override
	public Boolean onPress(float x, float y) {
		
		// Sizes above MAX_COUNT are rejected here; the creating branch below also refuses a new
		// point once the 512-slot array is full.
		if (m_nPtSize > MAX_COUNT) return false;
		
		// The first press places vertex 0; the mid-creating state survives releases, so later
		// presses keep adding vertices.
		if (m_eDraw == ShapeState.ShapeDrawNone) {
			m_eDraw = ShapeState.ShapeMidCreating;	
			m_ptPoints[m_nPtSize].x = x;
			m_ptPoints[m_nPtSize].y = y;
			m_nPtSize++;
			Log.d("Shape", "pt:"+m_nPtSize);
			return true;
		} else if (m_eDraw == ShapeState.ShapeMidCreating) {
			// Example: with vertex 0 at (100,100) and three points placed, a press at (130,90)
			// lies inside the 36-unit box and finishes the polygon instead of adding a point.
			if ((m_nPtSize > 2) && (isNearFirstPoint(x, y))) {
				m_isFinish = true;
				m_eDraw = ShapeState.ShapeSelected;
				updateBounds();
				return true;
			}
			
			if (m_nPtSize >= MAX_COUNT) return false;
			m_ptPoints[m_nPtSize].x = x;
			m_ptPoints[m_nPtSize].y = y;
			m_nPtSize++;
			Log.d("Shape", "pt:"+m_nPtSize);
			return true;
		}		
		
		return hitTest(x, y);
	}
	
	@Override
	public void onMove(float x, float y) {
		if (m_eDraw == ShapeState.ShapeChanging) {
				m_ptChange.x = x;
				m_ptChange.y = y;
		}
		
		if (m_eDraw == ShapeState.ShapeMoving) {
			PointF pt = new PointF();
			pt.x = x;
			pt.y = y;
			// Moves by the delta since the last event and makes this point the new reference, so
			// deltas are not counted twice.
			float dx = pt.x - m_ptMoveStart.x;
			float dy = pt.y - m_ptMoveStart.y;
			m_ptMoveStart = pt;
			translate(dx, dy);
		}
	}
	
	@Override
	public void onRelease(float x, float y) {
		if (m_eDraw == ShapeState.ShapeMidCreating) {
			return;
		} else if ((m_eDraw == ShapeState.ShapeDrawNone) || (m_eDraw == ShapeState.ShapeUnSelect)) {
			return;
		} else m_eDraw = ShapeState.ShapeSelected;
	}
	
	protected Boolean hitTest(float x, float y) {
		PointF pt = new PointF();
		pt.x = x;
		pt.y = y;		
		
		// change size
		for (int i = 0; i < m_nPtSize; i++) {
			// Vertices are tested in index order, so the first one within 36 units on both axes
			// wins, and vertex hits take priority over the interior move.
			if ((pt.x >= m_ptPoints[i].x - 36.0F) && (pt.x <= m_ptPoints[i].x + 36.0F) &&
	  				(pt.y >= m_ptPoints[i].y - 36.0F) && (pt.y <= m_ptPoints[i].y + 36.0F)	) {
				m_ptChange = m_ptPoints[i];
				m_eDraw = ShapeState.ShapeChanging;
				return true;
			}	
		}
		
		if (isInsideAutoLine(pt)) {
			m_ptMoveStart = pt;
			m_eDraw = ShapeState.ShapeMoving;
			return true;			
		}
		
		m_eDraw = ShapeState.ShapeUnSelect;
		return false;
	}
	
	protected Boolean isInsideAutoLine(PointF pt) {
		if (m_rcAutoLine.contains(pt.x, pt.y)) {
			return true;
		}
		
		return false;
	}
	
	private Boolean isNearFirstPoint(float x, float y) {
		PointF pt = new PointF();
		pt.x = x;
		pt.y = y;		
		// A square test, not a distance: the press must lie within 36 units of vertex 0 on each
		// axis separately.
		if ((pt.x >= m_ptPoints[0].x - 36.0F) && (pt.x <= m_ptPoints[0].x + 36.0F) &&
			(pt.y >= m_ptPoints[0].y - 36.0F) && (pt.y <= m_ptPoints[0].y + 36.0F)	) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void translate(float x, float y){
		for (int i = 0; i < m_nPtSize; i++) {
			m_ptPoints[i].x += x;
			m_ptPoints[i].y += y;
		}
	}
	
	@Override
	public Map<String, Object> toRecord() {
		m_recordObj = new HashMap<String, Object>();
		m_recordObj.put("type", getClass().getName());
		// Vertex i is stored under xi and yi; ptSize tells fromRecord how many to read.
		for (int i = 0; i < m_nPtSize; i++) {
			String key = String.format("x%d", i);
			m_recordObj.put(key, m_ptPoints[i].x);
			key = String.format("y%d", i);
			m_recordObj.put(key, m_ptPoints[i].y);
		}
		
		m_recordObj.put("draw_x", m_ptMeasure.x);
		m_recordObj.put("draw_y", m_ptMeasure.y);
		
		m_recordObj.put("drawtype", m_eDraw);
		m_recordObj.put("ptSize", m_nPtSize);
		m_recordObj.put("isfinish", m_isFinish);
		return super.toRecord();
	}
	
	@Override
	public void fromRecord(HashMap<String, Object> record) {
		// ptSize must be read first because it bounds the loop; each value must be stored with the
		// boxed type cast here or the cast throws.
		m_nPtSize = (Integer) record.get("ptSize");
		for (int i = 0; i < m_nPtSize; i++) {
			String key = String.format("x%d", i);
			m_ptPoints[i].x = (Float) record.get(key);
			key = String.format("y%d", i);
			m_ptPoints[i].y = (Float) record.get(key);
		}
		
		m_eDraw = (ShapeState)record.get("drawtype");
		m_isFinish = (Boolean) record.get("isfinish");		
		m_ptMeasure.x = (Float) record.get("draw_x");
		m_ptMeasure.y = (Float) record.get("draw_y");
		super.fromRecord(record);
	}
}
