/*
 * Measures a quadratic Bezier curve running from point 0 to point 1 with point 2 as its control
 * point. updateMeasure computes both the straight endpoint distance and the curve length, each
 * scaled per axis by m_scalebar and by m_nSizeFromSrc. It hands both values to the owned
 * MeasureShape label, which draw anchors at point 0. Move, release, setCoords and fromRecord rerun
 * that computation, while toRecord and fromRecord carry the three points and the draw state
 * through a string-keyed map.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lanreno.overlay2.ArcShape;
import com.lanreno.overlay2.OverlayTypes.ShapeState;

import java.util.HashMap;
import java.util.Map;

public class CurveMeasure extends ArcShape {
	
	/**
	 * Per-axis scale factors, x then y, multiplied into every coordinate difference; 1 and 1 leave
	 * pixel distances unchanged.
	 */
	float[] m_scalebar = {1, 1};
	
	public CurveMeasure(Context context) {
		m_measureShape = new MeasureShape(context);
	}
	
	@Override
	public int draw(Canvas canvas, Paint pPaint) {
		super.draw(canvas, pPaint);
		if ((m_ptPoints[1].x == m_ptPoints[0].x && m_ptPoints[1].y == m_ptPoints[0].y))
		    return PAINT_FAILURE;
		if (MeasureSettings.isShowMeasure()) {
			m_measureShape.setShapeState(m_eDraw);
			m_measureShape.setAnchor(m_ptPoints[0]);
			m_measureShape.draw(canvas, pPaint);
		}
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
		// super.onMove runs first, so the measurement uses the points after this move.
		super.onMove(px, py);
		if(m_eDraw == ShapeState.ShapeChanging){
			updateMeasure();
			m_measureShape.setAnchor(m_ptPoints[0]);
		}
	}
	
	@Override
	public void onRelease(float px, float py) {
		m_measureShape.setShapeState(m_eDraw);
		super.onRelease(px, py);
		if (m_eDraw != ShapeState.ShapeUnSelect){
			updateMeasure();
			if (m_eDraw != ShapeState.ShapeUnSelect)
				m_measureShape.setAnchor(m_ptPoints[0]);
		}
	}
	
	private void updateMeasure(){
		float x = Math.abs((m_ptPoints[1].x - m_ptPoints[0].x) * m_scalebar[0] * m_nSizeFromSrc);
		float y = Math.abs((m_ptPoints[1].y - m_ptPoints[0].y) * m_scalebar[1] * m_nSizeFromSrc);
		float len = computeArcLength();
		// The variable named arc holds the straight chord between the endpoints and is sent as the
		// length; len holds the curve length.
		float arc = (float)Math.hypot(x, y);
		m_measureShape.setMeasureLength(arc);
		m_measureShape.setMeasureArcLength(len);
		
	}
	
	@Override
	public Boolean setUnit(int unit) {
		if (m_measureShape != null) 
			m_measureShape.setUnit(unit);
		super.setUnit(unit);
		return true;
	}
	
	@Override
	public void setRate(float rate) {
		if (m_measureShape != null)
			m_measureShape.setRate(rate);
		super.setRate(rate);
	}
	
	@Override
	public void setCali(float[] scalebar) {
		if (m_measureShape != null) {
			m_measureShape.setCali(scalebar);
			// The caller's array is shared, not copied, so later writes to it change future
			// measurements. Unlike setCoords, nothing is recomputed here.
			m_scalebar = scalebar;
		}
		super.setCali(scalebar);
	}
	
	@Override
	public void setCoords(float[] scalebar) {
		m_scalebar = scalebar;
		updateMeasure();
	}
	
	@Override
	public void setTextSize(float fSize) {
		if (m_measureShape != null)
			m_measureShape.setTextSize(fSize);
		super.setTextSize(fSize);
	}
	
	@Override
	public Map<String, Object> toRecord() {
		m_recordObj = new HashMap<String, Object>();
		// m_recordObj is replaced with a fresh map holding the points and state before
		// super.toRecord() is called.
		m_recordObj.put("type", this.getClass().getName());
		m_recordObj.put("startx", m_ptPoints[0].x);
		m_recordObj.put("starty", m_ptPoints[0].y);
		m_recordObj.put("endx", m_ptPoints[1].x);
		m_recordObj.put("endy", m_ptPoints[1].y);
		m_recordObj.put("midx", m_ptPoints[2].x);
		m_recordObj.put("midy", m_ptPoints[2].y);
		m_recordObj.put("drawtype", m_eDraw);
		return super.toRecord();
	}
	
	@Override
	public void fromRecord(HashMap<String, Object> hmValue) {
		// Each value is cast straight to float, so the map must hold Float entries, as toRecord
		// writes them. Another boxed type throws ClassCastException, and a missing key throws
		// NullPointerException.
		m_ptPoints[0].x = (float) hmValue.get("startx");
		m_ptPoints[0].y = (float) hmValue.get("starty");
		m_ptPoints[1].x = (float) hmValue.get("endx");
		m_ptPoints[1].y = (float) hmValue.get("endy");
		m_ptPoints[2].x = (float) hmValue.get("midx");
		m_ptPoints[2].y = (float) hmValue.get("midy");
		m_eDraw = (ShapeState) hmValue.get("drawtype");
		super.fromRecord(hmValue);
		updateMeasure();
	}
	
	@Override
	public void setVisible(boolean bJudge) {
		m_measureShape.setVisible(bJudge);
		super.setVisible(bJudge);
	}
	
	@Override
	public void setName(String strName) {
		m_measureShape.setName(strName);
		super.setName(strName);
	}
	
	// Closed-form length of the quadratic Bezier curve from point 0 to point 1 with control point 2
	public float computeArcLength() {
		PointF pt0 = new PointF(0, 0);
		PointF pt1 = new PointF(0, 0);
		pt0.x = (m_ptPoints[0].x - 2*m_ptPoints[2].x + m_ptPoints[1].x)
				* m_scalebar[0] * m_nSizeFromSrc;
		pt0.y = (m_ptPoints[0].y - 2*m_ptPoints[2].y + m_ptPoints[1].y)
				* m_scalebar[1] * m_nSizeFromSrc;
		pt1.x = (2*m_ptPoints[2].x - 2*m_ptPoints[0].x) * m_scalebar[0]
				* m_nSizeFromSrc;
		pt1.y = (2*m_ptPoints[2].y - 2*m_ptPoints[0].y) * m_scalebar[1]
				* m_nSizeFromSrc;
		// The curve's derivative is 2*pt0*t + pt1, so its squared speed is a t^2 + b t + c. The
		// length is the integral of that expression's square root for t from 0 to 1.
		float a = 4 * (pt0.x * pt0.x + pt0.y * pt0.y);
		float b = 4 * (pt0.x * pt1.x + pt0.y * pt1.y);
		float c = (pt1.x * pt1.x + pt1.y * pt1.y);
		// The closed form divides by a and by sqrt(a); when the control point is the midpoint of a
		// straight line a is 0, so the straight length sqrt(c) is returned instead.
		if (a == 0)
			return (float) Math.sqrt(c);
		// Endpoints (0,0) and (10,0) with control (5,5) and unit scales give a=400, b=-400 and
		// c=200. The result is a length of about 11.48, against a chord of 10.
		float sum = 2 * (float) Math.sqrt(a + b + c);
		return (2 * a * (float) Math.sqrt(a) * sum + b * (float) Math.sqrt(a)
				* (sum - 2 * (float) Math.sqrt(c))
				+ (4 * a * c - b * b)
				* (float) Math.log((2 * (float) Math.sqrt(a) + b / (float) Math.sqrt(a)
						+ sum)
						/ (b / (float) Math.sqrt(a) + 2 * (float) Math.sqrt(c))))
				/ (8 * a * (float) Math.sqrt(a));
	}
}
