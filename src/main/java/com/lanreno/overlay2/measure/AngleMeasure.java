/*
 * Measures the angle at vertex point 1 between the rays to points 0 and 2, building on the angle
 * shape it extends. Move, release and record loading call computeAngle, which stores the result in
 * m_Degree and passes it to the owned MeasureShape label. draw uses m_Degree to sweep an arc
 * around the vertex and anchors the label there. Unit, rate, calibration, text size and visibility
 * settings are forwarded to the label.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lanreno.overlay2.AngleShape;
import com.lanreno.overlay2.OverlayTypes.ShapeState;

import java.util.HashMap;

public class AngleMeasure extends AngleShape{
	
	public AngleMeasure(Context ctx) {
		m_measureShape = new MeasureShape(ctx);
	}
	
	@Override
	public int draw(Canvas canvas, Paint pPaint) {
		// Returns PAINT_FAILURE without drawing anything while the vertex coincides with the first
		// point or still sits at the origin, which is taken to mean it has not been placed yet.
		if ((m_ptPoints[1].x == m_ptPoints[0].x && m_ptPoints[1].y == m_ptPoints[0].y)
			|| (m_ptPoints[1].x == 0 && m_ptPoints[1].y == 0))
		    return PAINT_FAILURE;
		// The label is painted first, so the arc and the shape's own lines land on top of it.
		if (MeasureSettings.isShowMeasure()) {
			m_measureShape.setShapeState(m_eDraw);
			m_measureShape.setAnchor(m_ptPoints[1]);
			m_measureShape.draw(canvas, pPaint);
		}	
		// The arc needs three points and a nonzero angle. It sweeps m_Degree degrees, clockwise on
		// an Android canvas, starting from angleBetween(point 0, point 1), inside a 144 by 144 box
		// centred on the vertex.
		if (m_nPtSize == 3 && m_Degree != 0) {
			float angleStart = (float) angleBetween(m_ptPoints[0], m_ptPoints[1]);
			float Width = 72.0F;
			RectF rectF = new RectF(m_ptPoints[1].x - Width, m_ptPoints[1].y - Width, 
					m_ptPoints[1].x + Width, m_ptPoints[1].y + Width);
			canvas.drawArc(rectF, angleStart, m_Degree, false, pPaint);
		}
		super.draw(canvas, pPaint);
		return PAINT_SUCCESS;
	}
	
	@Override
	public Boolean onPress(float px, float py) {
		if (super.onPress(px, py)) {
			m_measureShape.setShapeState(m_eDraw);
			return true;
		}
		return false;
	}
	
	@Override
	public void onMove(float px, float py) {
		if (m_eDraw == ShapeState.ShapeChanging) {
			computeAngle();
			m_measureShape.setAnchor(m_ptPoints[1]);
		}
		super.onMove(px, py);
	}
	
	@Override
	public void onRelease(float px, float py) {
		// The label takes the state from before super.onRelease runs. The angle is recomputed only
		// when the shape is neither unselected nor mid-creation.
		m_measureShape.setShapeState(m_eDraw);
		super.onRelease(px, py);	
		if (m_eDraw != ShapeState.ShapeUnSelect && m_eDraw != ShapeState.ShapeMidCreating) {
			computeAngle();
			if (m_eDraw != ShapeState.ShapeUnSelect)
				m_measureShape.setAnchor(m_ptPoints[1]);
		}
	}
	
	// Angle at vertex point 1 between the rays to points 0 and 2, in degrees (0..360)
	private void computeAngle() {
		Vector2 vecA = new Vector2();
		vecA.x = m_ptPoints[0].x - m_ptPoints[1].x;
		vecA.y = m_ptPoints[0].y - m_ptPoints[1].y;	
		Vector2 vecB = new Vector2();
		vecB.x = m_ptPoints[2].x - m_ptPoints[1].x;
		vecB.y = m_ptPoints[2].y - m_ptPoints[1].y;
		
		float point = vecA.x * vecB.x + vecA.y * vecB.y;
		double tempA = Math.pow(vecA.x, 2) + Math.pow(vecA.y, 2);
		// Squared lengths are raised to at least 1, so nothing is divided by zero when point 0 or
		// 2 sits on the vertex. The dot product is then 0, acos gives 90 degrees, and the zero
		// cross product turns m_Degree into 270.
		tempA = tempA <= 1 ? 1 : tempA;
		double tempB = Math.pow(vecB.x, 2) + Math.pow(vecB.y, 2);
		tempB = tempB <= 1 ? 1 : tempB;
		float radian = (float) Math.acos(point / ((float) Math.sqrt(tempA) * (float) Math.sqrt(tempB)));
		
		// sign of the cross product tells on which side point 2 lies
		float isLeft = (m_ptPoints[2].x - m_ptPoints[0].x) * (m_ptPoints[1].y - m_ptPoints[0].y)
				- (m_ptPoints[1].x - m_ptPoints[0].x) * (m_ptPoints[2].y - m_ptPoints[0].y);
		// acos yields 0 to 180 degrees; a positive cross product keeps that value, and otherwise
		// it is mirrored to 360 minus it. With vertex (100,100), point 0 at (110,100) and point 2
		// at (100,110), isLeft is 100 and m_Degree is 90. Moving point 2 to (100,90) makes isLeft
		// -100 and m_Degree 270.
		if (isLeft > 0) {
			m_Degree = (float) (radian/3.1415926*180);
		} else {
			m_Degree = (float) (360 - radian/3.1415926*180);
		}
		m_measureShape.setMeasureAngle(m_Degree);
	}
	
	@Override
	public Boolean setUnit(int unit) {
		if (m_measureShape != null)
			m_measureShape.setUnit(unit);
		return true;
	}
	
	@Override
	public void setRate(float rate) {
		if (m_measureShape != null)
			m_measureShape.setRate(rate);
	}
	
	@Override
	public void setCali(float[] fObjs) {
		if (m_measureShape != null)
			m_measureShape.setCali(fObjs);
	}
	
	@Override
	public void setTextSize(float fSize) {
		if (m_measureShape != null)
			m_measureShape.setTextSize(fSize);
		super.setTextSize(fSize);
	}
	
	@Override
	public void setVisible(boolean bJudge) {
		m_measureShape.setVisible(bJudge);
		super.setVisible(bJudge);
	}
	
	@Override
	public void fromRecord(HashMap<String, Object> hmValue) {
		super.fromRecord(hmValue);
		if (m_eDraw != ShapeState.ShapeUnSelect && m_eDraw != ShapeState.ShapeMidCreating)
			m_measureShape.setAnchor(m_ptPoints[1]);
		computeAngle();
	}
	
	public class Vector2 {
		float x;
		float y;
	}
}
