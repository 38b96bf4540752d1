/*
 * Draws an axis-aligned rectangle from two opposite corners and lets the user create, resize and
 * move it by touch. The first hitTest sets corner 0 and dragTo stretches corner 1. Later taps go
 * to hitTestCorners, which picks a corner, the interior or nothing, and rearranges the stored
 * corners so the grabbed one sits at index 1, where dragTo moves it. endDrag puts any state other
 * than unset or unselected back to selected.
 */
package com.lanreno.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

public class RectShape2 extends Shape {
	public RectShape2() {
		m_nPtSize = 2;
		m_ptPoints = new PointF[m_nPtSize];
		
		for (int i=0; i < m_nPtSize;i++){
			m_ptPoints[i] = new PointF();
		}
	}

	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		if(m_eDraw == DrawState.ShapeDrawNone || !isLineValid()) return PAINT_FAILURE;
		canvas.drawRect(m_ptPoints[0].x, m_ptPoints[0].y, m_ptPoints[1].x, m_ptPoints[1].y, m_paint);
		if(m_eDraw != DrawState.ShapeUnSelect){
			drawAnchor(canvas, m_ptPoints[0], m_paint);
			drawAnchor(canvas, m_ptPoints[1], m_paint);		
			// The other two corners are (x0, y1) and (x1, y0), built in one reused PointF so all
			// four corners get an anchor.
			PointF pt = new PointF();
			pt.x = m_ptPoints[0].x;
			pt.y = m_ptPoints[1].y;
			drawAnchor(canvas, pt, m_paint);
			
			pt.x = m_ptPoints[1].x;
			pt.y = m_ptPoints[0].y;
			drawAnchor(canvas, pt, m_paint);
		}
		return PAINT_SUCCESS;
	}

	@Override
	public Boolean hitTest(float x, float y) {
		if (m_eDraw == DrawState.ShapeDrawNone) 
		{
				m_eDraw = DrawState.ShapeCreating;
				m_ptPoints[0].x = x;
				m_ptPoints[0].y = y;
				Log.d("Shape", "pt[0].x = " + x + "pt[0].y = " + y);
				return true;
		}
				
		return hitTestCorners(x, y);
	}

	@Override
	public void dragTo(float x, float y) {
		// Corner 0 stays fixed as the opposite corner while the finger position becomes corner 1.
		if (m_eDraw == DrawState.ShapeCreating || m_eDraw == DrawState.ShapeChanging) 
		{
				m_ptPoints[1].x = x;
				m_ptPoints[1].y = y;
				Log.d("Shape", "pt[1].x = " + x + "pt[1].y = " + y);
		}
		else if (m_eDraw == DrawState.ShapeMoving) 
		{
				// Applies only the step since the previous call, since m_ptMoveStart advances each
				// time.
				PointF pt = new PointF();
				pt.x = x ;
				pt.y = y ;
				
				float dx = pt.x - m_ptMoveStart.x;
				float dy = pt.y - m_ptMoveStart.y;
				m_ptMoveStart = pt;
				
				translate(dx, dy);
		}		
	}

	@Override
	public void endDrag(float x, float y) {
		if ((m_eDraw != DrawState.ShapeDrawNone) && (m_eDraw != DrawState.ShapeUnSelect))
		 m_eDraw = DrawState.ShapeSelected;
	}
	
	/**
	 * Corner boxes are tested in the order corner 0, (x1,y0), (x0,y1), corner 1, the first match
	 * wins, and the interior is tested last.
	 */
	protected Boolean hitTestCorners(float x, float y){
		PointF pt = new PointF();
		pt.x = x;
		pt.y = y;
		PointF[] pt1 = getCornerPoints( );	
	
		// Quick reject against the rectangle grown by const_sel_offset on every side; a tap
		// outside it deselects.
		if ((pt.x >= pt1[1].x) && (pt.x <= pt1[0].x) 
			&& (pt.y >= pt1[1].y) && (pt.y <= pt1[0].y)) 
		{
			// a grabbed corner is swapped into m_ptPoints[1], the point dragTo moves
			if ((pt.x >= m_ptPoints[0].x - const_sel_offset) && (pt.x <= m_ptPoints[0].x + const_sel_offset) 
				&& (pt.y >= m_ptPoints[0].y - const_sel_offset) && (pt.y <= m_ptPoints[0].y + const_sel_offset))
			{
						// Corners (10,10) and (50,40) with corner 0 grabbed become (50,40) and
						// (10,10).
						float dx1 = m_ptPoints[0].x;
						float dy1 = m_ptPoints[0].y;
						float dx2 = m_ptPoints[1].x;
						float dy2 = m_ptPoints[1].y;
						
						m_ptPoints[0].x = dx2;
						m_ptPoints[0].y = dy2;
						m_ptPoints[1].x = dx1;
						m_ptPoints[1].y = dy1;
					
						m_eDraw = DrawState.ShapeChanging;
						return true;
			}
	
			if ((pt.x >= m_ptPoints[1].x - const_sel_offset) && (pt.x <= m_ptPoints[1].x + const_sel_offset) 
				&& (pt.y >= m_ptPoints[0].y - const_sel_offset) && (pt.y <= m_ptPoints[0].y + const_sel_offset))
			{
						// Corners (10,10) and (50,40) become (10,40) and (50,10), so (50,10)
						// moves.
						float dx1 = m_ptPoints[0].x;
						float dy1 = m_ptPoints[0].y;
						float dx2 = m_ptPoints[1].x;
						float dy2 = m_ptPoints[1].y;
						
						m_ptPoints[0].y = dy2;
						m_ptPoints[0].x = dx1;
						m_ptPoints[1].x = dx2;
						m_ptPoints[1].y = dy1;
						
						m_eDraw = DrawState.ShapeChanging;
						return true;
			}

			if ((pt.x >= m_ptPoints[0].x - const_sel_offset) && (pt.x <= m_ptPoints[0].x + const_sel_offset) 
				&& (pt.y >= m_ptPoints[1].y - const_sel_offset) && (pt.y <= m_ptPoints[1].y + const_sel_offset))
			{
						// Corners (10,10) and (50,40) become (50,10) and (10,40), so (10,40)
						// moves.
						float dx1 = m_ptPoints[0].x;
						float dy1 = m_ptPoints[0].y;
						float dx2 = m_ptPoints[1].x;
						float dy2 = m_ptPoints[1].y;
						
						m_ptPoints[0].x = dx2;
						m_ptPoints[0].y = dy1;
						m_ptPoints[1].x = dx1;
						m_ptPoints[1].y = dy2;
						m_eDraw = DrawState.ShapeChanging;
						return true;
			}
	
			if ((pt.x >= m_ptPoints[1].x - const_sel_offset) && (pt.x <= m_ptPoints[1].x + const_sel_offset) 
				&& (pt.y >= m_ptPoints[1].y - const_sel_offset) && (pt.y <= m_ptPoints[1].y + const_sel_offset))
			{
					// Corner 1 is already the point dragTo moves, so no swap is needed.
					m_eDraw = DrawState.ShapeChanging;
					return true;
			}
			
			if (isInsideRect(pt, pt1[1], pt1[0])) 
			{
					m_ptMoveStart = pt;
					m_eDraw = DrawState.ShapeMoving;
					return true;
			}
		}	
	
		m_eDraw = DrawState.ShapeUnSelect;
		return false;
	}
	
	/**
	 * Index 0 gets the larger x and y plus the offset, index 1 the smaller minus it; with an
	 * offset of 8, corners (50,5) and (10,20) give (58,28) and (2,-3).
	 */
	protected PointF[] getCornerPoints(){
		PointF pt[] = new PointF[2];		
		PointF pt1 = new PointF();
		PointF pt2 = new PointF();
		
		if (m_ptPoints[0].x > m_ptPoints[1].x) 
		{
			pt1.x = m_ptPoints[0].x + const_sel_offset;
			pt2.x = m_ptPoints[1].x - const_sel_offset;
		} 
		else 
		{
			pt1.x = m_ptPoints[1].x + const_sel_offset;
			pt2.x = m_ptPoints[0].x - const_sel_offset;
		}
		
		if (m_ptPoints[0].y > m_ptPoints[1].y) 
		{
			pt1.y = m_ptPoints[0].y + const_sel_offset;
			pt2.y = m_ptPoints[1].y - const_sel_offset;
		} 
		else 
		{
			pt1.y = m_ptPoints[1].y + const_sel_offset;
			pt2.y = m_ptPoints[0].y - const_sel_offset;
		}
		
		pt[0] = pt1;
		pt[1] = pt2;
		return pt;
	}
	
	protected Boolean isInsideRect(PointF pt, PointF pt1, PointF pt2){
		// Needs pt1 as top-left and pt2 as bottom-right, since RectF.contains is false for an
		// inverted rectangle.
		RectF rc = new RectF(pt1.x, pt1.y, pt2.x, pt2.y);
		
		if(rc.contains(pt.x, pt.y)) return true;
        return false;		
	}
	
	protected void translate(float dx, float dy){
		m_ptPoints[0].x += dx;
		m_ptPoints[0].y += dy;
		m_ptPoints[1].x += dx;
		m_ptPoints[1].y += dy;
	}
}
