/*
 * Draws a straight line with an open arrowhead at its second point, taking the two points, hit
 * testing, dragging and record handling from LineShape and replacing only drawShape.
 */
package com.lanreno.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class ArrowShapeBase extends LineShape {
	
	double PI = 3.1415926;
	/**
	 * Scratch point for the far end of each arrowhead stroke, overwritten twice on every draw.
	 */
	PointF arrow = new PointF(); 
	/**
	 * The implicit super() runs LineShape's constructor, which gives this shape its two zeroed
	 * points; the context is not kept.
	 */
	public ArrowShapeBase (Context context) {
	}
	
	@Override
	public int drawShape(Canvas canvas, Paint paint) {
			if(m_eDraw == ShapeBase.DrawState.ShapeDrawNone || !isLineValid()) 
			{
				return PAINT_FAILURE;
			}
			// Shaft direction in radians from point 0 toward point 1; for a rightward line the
			// angle is 0, so each 20-pixel stroke ends about 14.1 px left of the tip, one 14.1 px
			// below it and the other 14.1 px above.
			double angle = Math.atan2(m_ptPoints[1].y - m_ptPoints[0].y, m_ptPoints[1].x - m_ptPoints[0].x);
			canvas.drawLine(m_ptPoints[0].x, m_ptPoints[0].y, m_ptPoints[1].x, m_ptPoints[1].y, m_paint);
			// two arrowhead strokes at +/-135 degrees from the line direction
			arrow.x = (float) (m_ptPoints[1].x + 20 * Math.cos(135*PI/180 + angle));
			arrow.y = (float) (m_ptPoints[1].y + 20 * Math.sin(135*PI/180 + angle));
			canvas.drawLine(m_ptPoints[1].x, m_ptPoints[1].y, arrow.x, arrow.y, m_paint);
			arrow.x = (float) (m_ptPoints[1].x + 20 * Math.cos(angle - 135*PI/180 ));
			arrow.y = (float) (m_ptPoints[1].y + 20 * Math.sin(angle - 135*PI/180 ));
			canvas.drawLine(m_ptPoints[1].x, m_ptPoints[1].y, arrow.x, arrow.y, m_paint);
			if(m_eDraw != ShapeBase.DrawState.ShapeUnSelect) 
			{
				for(int i=0; i<m_nPtSize; i++)
				{
					drawAnchor(canvas, m_ptPoints[i], m_paint);
				}
			}
			
			return PAINT_SUCCESS;
	}
}
