/*
 * Draws an ellipse inscribed in the rectangle spanned by the two corner points kept by RectShape2,
 * and marks all four corners with anchors unless the shape is unselected. It also overrides
 * isInsideRect with a test that counts the edges as inside.
 */
package com.lanreno.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class RectShape extends RectShape2 {

	private Paint m_paintEllipse;
	
	public RectShape() 
	{
		m_paintEllipse = new Paint();
		m_paintEllipse.setColor(Color.WHITE);
		m_paintEllipse.setStrokeWidth(2);
		m_paintEllipse.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		if(m_eDraw == ShapeBase.DrawState.ShapeDrawNone || !isLineValid()) 
		{
			return PAINT_FAILURE;
		}
		RectF rect = new RectF();				
		
		// The two corners can be in any order and are normalised here; (50,10) and (20,40) give
		// left 20, right 50, top 10 and bottom 40.
		rect.left = ((m_ptPoints[0].x < m_ptPoints[1].x) ?
				m_ptPoints[0] : m_ptPoints[1]).x;
		rect.right = ((m_ptPoints[0].x > m_ptPoints[1].x) ?
				m_ptPoints[0] : m_ptPoints[1]).x;
		rect.top = ((m_ptPoints[0].y < m_ptPoints[1].y) ?
				m_ptPoints[0] : m_ptPoints[1]).y;				
		rect.bottom = ((m_ptPoints[0].y > m_ptPoints[1].y) ?
				m_ptPoints[0] : m_ptPoints[1]).y;
	
		canvas.drawOval(rect, m_paint);
		
		if(m_eDraw != ShapeBase.DrawState.ShapeUnSelect) 
		{
			drawAnchor(canvas, m_ptPoints[0], m_paint);
			drawAnchor(canvas, m_ptPoints[1], m_paint);
			
			// The other two corners each combine one point's x with the other point's y, and one
			// PointF is reused for both.
			PointF ptLTrans = new PointF();
			ptLTrans.x = m_ptPoints[0].x;
			ptLTrans.y = m_ptPoints[1].y;
			drawAnchor(canvas, ptLTrans, m_paint);
			
			ptLTrans.x = m_ptPoints[1].x;
			ptLTrans.y = m_ptPoints[0].y;
			drawAnchor(canvas, ptLTrans, m_paint);
		}
		
		return PAINT_SUCCESS;
	}
	
	/**
	 * Edges count as inside; topLeft must hold the smaller x and y, or the test always fails.
	 */
	@Override
	protected Boolean isInsideRect(PointF ptHit, PointF topLeft, PointF bottomRight)
	{
		if(ptHit.x >= topLeft.x && ptHit.x <= bottomRight.x &&
			ptHit.y >= topLeft.y && ptHit.y <= bottomRight.y)
			return true;
		return false;
	}
}
