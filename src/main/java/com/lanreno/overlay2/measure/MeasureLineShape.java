/*
 * Draws a line together with a MeasureShape label that shows the line's scaled length next to its
 * first endpoint. The base LineShape draws and edits the line, and each override here then passes
 * the same state, unit, rate, calibration, text size, visibility and name on to the label. The
 * length is recomputed while an endpoint is being dragged, on release, when scale factors arrive
 * through setCoords, and after fromRecord restores the points. The label is drawn only when
 * MeasureSettings.isShowMeasure() is true.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.overlay2.LineShape;
import com.lanreno.overlay2.OverlayTypes.ShapeState;

import java.util.HashMap;

public class MeasureLineShape extends LineShape {
	/**
	 * Per-axis scale factors for x and y. setCali and setCoords replace this with the caller's
	 * array reference rather than a copy, and the default {1, 1} leaves point deltas unscaled
	 * apart from m_nSizeFromSrc.
	 */
	float []m_scalebar = new float[] {1, 1};
    public MeasureLineShape(Context context) {
    	m_measureShape = new MeasureShape(context);
    }

	@Override
	public int draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		// For an invalid line, only the line itself is drawn and PAINT_FAILURE is returned.
		if(isLineValid() == false)
			return PAINT_FAILURE;
		
		if(MeasureSettings.isShowMeasure()) {
			// The label takes the line's current state on each draw, so it draws faded when the
			// line is unselected and is hidden while the line is being created.
			m_measureShape.setShapeState(m_eDraw);
			m_measureShape.setAnchor(m_ptPoints[0]);
			m_measureShape.draw(canvas, paint);
		}
		return PAINT_SUCCESS;
	}
	

	@Override
	public Boolean onPress(float x, float y) {
		Boolean bRtn = super.onPress(x, y);
		if(bRtn) {
			m_measureShape.setShapeState(m_eDraw);
			return true;
		} 

		return false;
	}

	@Override
	public void onMove(float x, float y) {
		if(m_eDraw == ShapeState.ShapeChanging) {
			updateLength();
			m_measureShape.setAnchor(m_ptPoints[0]);
		}

		super.onMove(x, y);
	}

	@Override
	public void onRelease(float x, float y) {
		// The label gets the state from before the base class handles the release.
		m_measureShape.setShapeState(m_eDraw);
		super.onRelease(x, y);
		if(m_eDraw != ShapeState.ShapeUnSelect) {
			updateLength();
			if(m_eDraw != ShapeState.ShapeUnSelect)
				m_measureShape.setAnchor(m_ptPoints[0]);
		}

	}
 
	private void updateLength() {
		float fW = m_ptPoints[1].x - m_ptPoints[0].x;
		float fH = m_ptPoints[1].y - m_ptPoints[0].y;
		// Example: endpoints (0,0) and (3,4), m_scalebar {1,1} and m_nSizeFromSrc 2 give hypot(6,
		// 8) = 10.
		float fLength = (float) Math.hypot( Math.abs(fW*m_scalebar[0]*m_nSizeFromSrc), Math.abs(fH*m_scalebar[1]*m_nSizeFromSrc));
		m_measureShape.setMeasureLength(fLength);
	}
	
	@Override
	public Boolean setUnit(int eUnit) {
		if(m_measureShape != null) m_measureShape.setUnit(eUnit);
		super.setUnit(eUnit);
        return true;
	}

	@Override
	public void setRate(float fRate) {
		if(m_measureShape != null) m_measureShape.setRate(fRate);
		super.setRate(fRate);
	}
	
	@Override
	public void setCali(float[] fCali) {
		if(m_measureShape != null) {
			m_measureShape.setCali(fCali);
			// Only the x and y factors stored here are read by updateLength; the label formats the
			// length after it is computed.
			m_scalebar = fCali;
		}
		
		super.setCali(fCali);
	}	
	
	@Override
	public void setCoords(float[] fCoord) {
		m_scalebar = fCoord;
		// Lengths change only after points or scales change, so the length is recomputed here at
		// once.
		updateLength();
	}
	
	@Override
	public void setTextSize(float textSize) {
		if(m_measureShape != null) m_measureShape.setTextSize(textSize);
		super.setTextSize(textSize);
	}
	@Override
	public void fromRecord(HashMap<String, Object> mapparam) {
		super.fromRecord(mapparam);
		// The restored points would otherwise keep the label's previous length.
		updateLength();
	}
	
	@Override
	public void setVisible(boolean bVisible) {
		m_measureShape.setVisible(bVisible);
		super.setVisible(bVisible);
	}
	
	@Override
	public void setName(String strName) {
		m_measureShape.setName(strName);
		super.setName(strName);
	}

}
