/*
 * Measures the total length of a polyline drawn by the extended shape. computeLength sums the
 * scaled length of each segment between consecutive points and passes the total to the owned
 * MeasureShape label, which draw anchors at the first point. Move, release, setCoords and
 * fromRecord rerun that computation. Unit, rate, calibration, text size, visibility and name are
 * forwarded to both the label and the base class.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.overlay2.OverlayTypes.ShapeState;
import com.lanreno.overlay2.PolylineShape;

import java.util.HashMap;

public class PolylineMeasure extends PolylineShape{	
	/**
	 * Per-axis scale factors, x then y; setCali and setCoords replace this with the caller's array
	 * without copying it.
	 */
	float[] m_scalebar = {1, 1};
	
	public PolylineMeasure(Context ctx) {
		super();
		m_measureShape = new MeasureShape(ctx);
	}
	
	@Override
	public int draw(Canvas canvas, Paint pPaint) {
		super.draw(canvas, pPaint);
		// Returns PAINT_FAILURE before the label is drawn while the first segment has zero length or
		// its end still sits at the origin; the line itself is already drawn by super.draw.
		if ((m_ptPoints[1].x == m_ptPoints[0].x && m_ptPoints[1].y == m_ptPoints[0].y)
			|| (m_ptPoints[1].x == 0 && m_ptPoints[1].y == 0))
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
		// The length is computed before super.onMove handles this move.
		if (m_eDraw == ShapeState.ShapeChanging) {
			computeLength();
			m_measureShape.setAnchor(m_ptPoints[0]);
		}
		super.onMove(px, py);
	}
	
	@Override
	public void onRelease(float px, float py) {
		m_measureShape.setShapeState(m_eDraw);
		super.onRelease(px, py);	
		if (m_eDraw != ShapeState.ShapeUnSelect) {
			computeLength();
			if (m_eDraw != ShapeState.ShapeUnSelect)
				m_measureShape.setAnchor(m_ptPoints[0]);
		}
	}
	
	private void computeLength() {
		float length = 0;
		// Covers m_nPtSize-1 segments, so fewer than two points give 0. Points (0,0), (3,4) and
		// (3,10) with unit scales and m_nSizeFromSrc of 1 give 5 plus 6, so 11.
		for (int i = 0; i < m_nPtSize-1; i++) {
		    float w = (float)Math.abs((m_ptPoints[i+1].x - m_ptPoints[i].x) * m_scalebar[0] * m_nSizeFromSrc);
			float h = (float)Math.abs((m_ptPoints[i+1].y - m_ptPoints[i].y) * m_scalebar[1] * m_nSizeFromSrc);
			length += (float) Math.hypot(w, h);
		}
		m_measureShape.setMeasureLength(length);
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
			m_scalebar = scalebar;
		}
		super.setCali(scalebar);
	}
	
	@Override
	public void setCoords(float[] scalebar) {
		// Unlike setCali, this recomputes the length right away.
		m_scalebar = scalebar;
		computeLength();
	}
	
	@Override
	public void setTextSize(float fSize) {
		if (m_measureShape != null)
			m_measureShape.setTextSize(fSize);
		super.setTextSize(fSize);
	}
	
	@Override
	public void fromRecord(HashMap<String, Object> hmValue) {
		// The points come entirely from the base class, and the length is recomputed after they
		// load.
		super.fromRecord(hmValue);
		computeLength();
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
}
