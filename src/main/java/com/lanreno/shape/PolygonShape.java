/*
 * Builds a polygon from successive taps and lets it be edited afterwards. While creating, each
 * hitTest call adds one vertex; a tap near the first vertex, once more than two exist, closes the
 * outline and selects it. Later hitTest calls decide whether a tap grabs a vertex, moves the whole
 * shape or deselects it, and dragTo and endDrag act on the state left in m_eDraw. Closing and each
 * later edit recompute the bounding box used for move hits and the measurement anchor, and
 * toRecord and fromRecord map vertices and state to flat keys.
 */
package com.lanreno.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PolygonShape extends Shape {
	/**
	 * Capacity of m_ptPoints, fixed when the constructor allocates the array; hitTest stops adding
	 * vertices once m_nPtSize reaches it.
	 */
	protected int MAX_COUNT = 512;
	/**
	 * Refers to the vertex grabbed by hitTestVertices rather than holding a copy.
	 */
	protected PointF m_ptChange;
	protected RectF m_rcAutoLine;
	protected PointF m_ptMeasure;
	protected boolean m_isFinish;
	
	public PolygonShape(){
		m_nPtSize = 0;
		// Every PointF is created up front, so taps overwrite existing points and m_ptChange can
		// point at one of them.
		m_ptPoints = new PointF[MAX_COUNT];
		
		for (int i=0; i < MAX_COUNT;i++){
			m_ptPoints[i] = new PointF();
		}
		
		m_ptChange = new PointF();		
		m_rcAutoLine = new RectF();
		
		m_isFinish = false;
		
		m_ptMeasure = new PointF();
	}
	
	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		// Returns PAINT_FAILURE when nothing has been placed yet and PAINT_SUCCESS after drawing.
		if(m_eDraw == DrawState.ShapeDrawNone) return PAINT_FAILURE;
		// Draws an open chain, so n vertices give n-1 segments; a single vertex draws no line,
		// only its anchor.
		for(int i = 0; i < m_nPtSize - 1; i++){
			canvas.drawLine(m_ptPoints[i].x, m_ptPoints[i].y, m_ptPoints[i+1].x, m_ptPoints[i+1].y, m_paint);
		}
		if(m_isFinish){
			canvas.drawLine(m_ptPoints[m_nPtSize-1].x, m_ptPoints[m_nPtSize-1].y, m_ptPoints[0].x, m_ptPoints[0].y, m_paint);
		}
		
		if ((m_eDraw == DrawState.ShapeSelected) 
			|| (m_eDraw == DrawState.ShapeMoving) 
			|| (m_eDraw == DrawState.ShapeMidCreating) 
			|| (m_eDraw == DrawState.ShapeChanging))
		{
			for(int i =0 ; i < m_nPtSize; i++) {
				drawAnchor(canvas, m_ptPoints[i], m_paint);
			}
		}
		return PAINT_SUCCESS;
	}
	
	protected void updateBounds(){
		// Min and max start from vertex 0; for example vertices (0,0), (30,10), (5,40) give left
		// 0, top 0, right 30, bottom 40.
		float dRight = m_ptPoints[0].x;
		float dLeft = m_ptPoints[0].x;
		float dTop = m_ptPoints[0].y;
		float dBottom = m_ptPoints[0].y;
		for(int i = 0; i < m_nPtSize; i++){
			if(m_ptPoints[i].x > dRight) dRight = m_ptPoints[i].x;
			if(m_ptPoints[i].x < dLeft) dLeft = m_ptPoints[i].x;
			if(m_ptPoints[i].y > dBottom) dBottom = m_ptPoints[i].y;
			if(m_ptPoints[i].y < dTop) dTop = m_ptPoints[i].y;
		}
		m_rcAutoLine.top = dTop;
		m_rcAutoLine.bottom = dBottom;
		m_rcAutoLine.left = dLeft;
		m_rcAutoLine.right = dRight;
		
		// measurement anchor at the bottom-right corner of the bounds
		m_ptMeasure.x = dRight;
		m_ptMeasure.y = dBottom;
	}
	
	@Override
	public Boolean hitTest(float x, float y) {
		// Sizes above MAX_COUNT are rejected here; the creating branch below also refuses a new
		// vertex once the array is full.
		if(m_nPtSize > MAX_COUNT) return false;
		
		if(m_eDraw == DrawState.ShapeDrawNone){
			m_eDraw = DrawState.ShapeMidCreating;
			m_ptPoints[m_nPtSize].x = x;
			m_ptPoints[m_nPtSize].y = y;
			m_nPtSize++;
			Log.d("Shape", "pt:" + m_nPtSize);
			return true;
		}
		else if(m_eDraw == DrawState.ShapeMidCreating){
			// Needs at least three vertices; with only two, a tap on the first vertex is added as
			// a third vertex instead of closing.
			if((m_nPtSize > 2) && isNearFirstPoint(x, y)){
				m_isFinish = true;
				m_eDraw = DrawState.ShapeSelected;
				updateBounds();
				return true;
			}
			else{
				if(m_nPtSize >= MAX_COUNT) return false;
				m_ptPoints[m_nPtSize].x = x;
				m_ptPoints[m_nPtSize].y = y;
				m_nPtSize++;
				Log.d("Shape", "pt:" + m_nPtSize);
				return true;
			}			
		}
		
		return hitTestVertices(x, y);
	}

	@Override
	public void dragTo(float x, float y) {
		// m_ptChange is aliased to a vertex by hitTestVertices, so writing it moves that vertex.
		if (m_eDraw == DrawState.ShapeChanging){
			m_ptChange.x = x;
			m_ptChange.y = y;
			updateBounds();
		}
		
		if (m_eDraw == DrawState.ShapeMoving) {
			PointF pt = new PointF();
			pt.x = x;
			pt.y = y;
			
			// Step since the previous dragTo call; for example going from (100,100) to (104,97)
			// moves every vertex by (4,-3).
			float dx = pt.x - m_ptMoveStart.x;
			float dy = pt.y - m_ptMoveStart.y;
			m_ptMoveStart = pt;
			
			translate(dx, dy);
		}
	}

	@Override
	public void endDrag(float x, float y) {
		// Lifting the finger while creating keeps that state, so the next tap adds another vertex.
		if (m_eDraw == DrawState.ShapeMidCreating)
			return;
		
		if ((m_eDraw != DrawState.ShapeDrawNone) && (m_eDraw != DrawState.ShapeUnSelect))
			 m_eDraw = DrawState.ShapeSelected;	
	}
	
	protected Boolean hitTestVertices(float x, float y){
		PointF pt = new PointF();
		pt.x = x;
		pt.y = y;
		// Vertex boxes are checked in index order and the first match wins, so overlapping
		// vertices resolve to the lower index.
		for(int i = 0; i < m_nPtSize; i++){
			if ((pt.x >= m_ptPoints[i].x - const_sel_offset) && (pt.x <= m_ptPoints[i].x + const_sel_offset) 
					&& (pt.y >= m_ptPoints[i].y - const_sel_offset) && (pt.y <= m_ptPoints[i].y + const_sel_offset))
				{
					// m_ptChange refers to the vertex itself, so dragTo moves that vertex
					m_ptChange = m_ptPoints[i];
					m_eDraw = DrawState.ShapeChanging;
					return true;
				}
		}
		// The move test uses the bounding rectangle, so any tap inside that box but outside the
		// outline also starts a move.
		if (containsPoint(pt))
		{
			m_ptMoveStart = pt;
			m_eDraw = DrawState.ShapeMoving;
			return true;
		}

		m_eDraw = DrawState.ShapeUnSelect;
		return false;
	}
	
	protected Boolean containsPoint(PointF pt){
		if(m_rcAutoLine.contains(pt.x, pt.y)) return true;
        return false;
	}
	
	private Boolean isNearFirstPoint(float x, float y){
		PointF pt = new PointF();
		pt.x = x;
		pt.y = y;
		
		if ((pt.x >= m_ptPoints[0].x - const_sel_offset) && (pt.x <= m_ptPoints[0].x + const_sel_offset) 
			&& (pt.y >= m_ptPoints[0].y - const_sel_offset) && (pt.y <= m_ptPoints[0].y + const_sel_offset))
			{
				return true;
			}
        return false;		
	}
	
	protected void translate(float dx, float dy){
		for(int i = 0; i < m_nPtSize; i++){
			m_ptPoints[i].x += dx;
			m_ptPoints[i].y += dy;
		}
		updateBounds();
	}

	@Override
	public Map<String, Object> toRecord() {
		// A new map replaces any earlier record; vertices go under x0, y0, x1, y1 and so on, so
		// three vertices fill x0 through y2.
		m_recordObj = new HashMap<String, Object>();
		
		m_recordObj.put("type", getClass().getName());
		
		for (int i = 0; i < m_nPtSize; i++){
			String keyX = String.format("x%d", i);
			m_recordObj.put(keyX, m_ptPoints[i].x);
			String keyY = String.format("y%d", i);
			m_recordObj.put(keyY, m_ptPoints[i].y);
		}
		m_recordObj.put("draw_x", m_ptMeasure.x);
		m_recordObj.put("draw_y", m_ptMeasure.y);
		m_recordObj.put("drawtype", m_eDraw);
		m_recordObj.put("ptSize", m_nPtSize);
		m_recordObj.put("isfinish", m_isFinish);
		
		return super.toRecord();
	}

	@Override
	public void fromRecord(HashMap<String, Object> dictRecord) {
		m_nPtSize = (Integer)dictRecord.get("ptSize");
		
		for (int i = 0; i < m_nPtSize; i++){
			String keyX = String.format("x%d", i);
			m_ptPoints[i].x = (Float)dictRecord.get(keyX);
			String keyY = String.format("y%d", i);
			m_ptPoints[i].y = (Float)dictRecord.get(keyY);
		}
		// updateBounds also sets m_ptMeasure, but the stored draw_x and draw_y read below
		// overwrite it.
		updateBounds();
		m_eDraw = (DrawState)dictRecord.get("drawtype");
		m_isFinish = (Boolean)dictRecord.get("isfinish");
		m_ptMeasure.x = (Float)dictRecord.get("draw_x");
		m_ptMeasure.y = (Float)dictRecord.get("draw_y");
		
		super.fromRecord(dictRecord);
	}
}
