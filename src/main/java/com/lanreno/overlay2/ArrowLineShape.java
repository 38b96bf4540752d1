/*
 * Draws an arrow: a line from the first stored point to the second, two short head strokes at the
 * second point, and anchor crosses on the points unless the shape is unselected. It returns
 * PAINT_FAILURE when the state is ShapeDrawNone or isLineValid rejects the points.
 */
package com.lanreno.overlay2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class ArrowLineShape extends LineShape {
	double PI =  3.1415926;
	PointF arrow = new PointF();

	public ArrowLineShape(Context context) {

	}

	@Override
	public int draw(Canvas canvas, Paint paint) {
		if (m_eDraw == OverlayTypes.ShapeState.ShapeDrawNone) return PAINT_FAILURE;
		
		// 画像の有効
		if (!isLineValid()) return PAINT_FAILURE;
		
		double h_add;
		//矢印を描画すること
		h_add = Math.atan2(m_ptPoints[1].y - m_ptPoints[0].y, m_ptPoints[1].x - m_ptPoints[0].x);
		
		canvas.drawLine(
				m_ptPoints[0].x, m_ptPoints[0].y,
				m_ptPoints[1].x, m_ptPoints[1].y, paint);
		
		// Each head stroke is 20 pixels long at 135 degrees either side of the line's direction,
		// so it points back along the line: from (0,0) to (100,0) the angle is 0 and the ends land
		// near (85.86, 14.14) and (85.86, -14.14).
		arrow.x = (float)(m_ptPoints[1].x + 20 * Math.cos(PI * 135.0 / 180.0 + h_add));
		arrow.y = (float)(m_ptPoints[1].y + 20 * Math.sin(PI * 135.0 / 180.0 + h_add)); 
		canvas.drawLine(
				m_ptPoints[1].x, m_ptPoints[1].y,
				arrow.x, arrow.y, paint);
		arrow.x = (float)(m_ptPoints[1].x + 20 * Math.cos(h_add - PI * 135.0 / 180.0)); 
		arrow.y = (float)(m_ptPoints[1].y + 20 * Math.sin(h_add - PI * 135.0 / 180.0));
		canvas.drawLine(
				m_ptPoints[1].x, m_ptPoints[1].y,
				arrow.x, arrow.y, paint);
		
		if (m_eDraw != OverlayTypes.ShapeState.ShapeUnSelect) {
		//アンカーポイントを描画すること
			for (int i = 0; i < m_nPtSize; ++i) {
				drawAnchor(canvas, m_ptPoints[i], paint);
			}
		}
		
		return PAINT_SUCCESS;
	}
}
