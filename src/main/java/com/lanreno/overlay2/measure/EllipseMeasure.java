/*
 * Measures an ellipse inscribed in the box whose opposite corners are points 0 and 1.
 * computeEllipse derives the semi-axes from the scaled box and passes perimeter, area, width and
 * height to the owned MeasureShape label. draw places that label between the two corners. Move,
 * release, setCoords and fromRecord rerun the computation, while toRecord and fromRecord carry
 * both corners and the draw state through a string-keyed map.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.overlay2.OvalShape;
import com.lanreno.overlay2.OverlayTypes.ShapeState;

import java.util.HashMap;
import java.util.Map;

public class EllipseMeasure extends OvalShape {
	
	float[] m_scalebar = {1, 1};
	
	public EllipseMeasure(Context context) {
		m_measureShape = new MeasureShape(context);
	}
	
	@Override
	public int draw(Canvas canvas, Paint pPaint) {
		// The oval is drawn by super.draw before the check below, so a failure skips only the
		// label.
		super.draw(canvas, pPaint);
		// Returns PAINT_FAILURE before the label is drawn while nothing is drawn or the second
		// corner still sits at the origin.
		if (m_eDraw == ShapeState.ShapeDrawNone ||
			(m_ptPoints[1].x == 0 && m_ptPoints[1].y == 0))
			return PAINT_FAILURE;
		if (MeasureSettings.isShowMeasure()) {
			m_measureShape.setShapeState(m_eDraw);
			m_measureShape.setAnchorBetween(m_ptPoints[0], m_ptPoints[1]);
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
		// computeEllipse reads the corners before super.onMove handles this move.
		if (m_eDraw == ShapeState.ShapeChanging) {
			computeEllipse();
			m_measureShape.setAnchorBetween(m_ptPoints[0], m_ptPoints[1]);
		}
		super.onMove(px, py);
	}
	
	@Override
	public void onRelease(float px, float py) {
		m_measureShape.setShapeState(m_eDraw);
		super.onRelease(px, py);
		if (m_eDraw != ShapeState.ShapeUnSelect){
			computeEllipse();
			if (m_eDraw != ShapeState.ShapeUnSelect)
				m_measureShape.setAnchorBetween(m_ptPoints[0], m_ptPoints[1]);
		}
	}
	
	// Perimeter and area from the semi-axes of the bounding box
	private void computeEllipse() {
		float widthTmp = Math.abs((m_ptPoints[1].x - m_ptPoints[0].x) * m_scalebar[0]
				* m_nSizeFromSrc) / 2.0F;
		float heightTmp = Math.abs((m_ptPoints[1].y - m_ptPoints[0].y) * m_scalebar[1]
				* m_nSizeFromSrc) / 2.0F;
		// width becomes the larger semi-axis and height the smaller, so the ratio below stays
		// between 0 and 1. The label still receives the unsorted box sides.
		float width = widthTmp > heightTmp ? widthTmp : heightTmp;
		float height = widthTmp < heightTmp ? widthTmp : heightTmp;
		// This is a closed-form approximation in the ratio of the semi-axis difference to their
		// sum; equal axes reduce it to 2*pi*r. For a 20 by 10 box the semi-axes are 10 and 5 and
		// the ratio is 1/3. That gives a perimeter of about 48.44 and an area of about 157.08.
		float perimeter = (float)(3.1415926*(width+height)
				*(64-3*Math.pow((width-height)/(width+height), 4))
				/(64-16*Math.pow((width-height)/(width+height), 2)));
		float area = (float) ((3.1415926 * width * height));
		m_measureShape.setMeasurePerimeter(perimeter);
		m_measureShape.setMeasureArea(area);
		m_measureShape.setMeasureWidth(widthTmp * 2.0F);
		m_measureShape.setMeasureHeight(heightTmp * 2.0F);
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
			// Shares the caller's array rather than copying it and, unlike setCoords, does not
			// recompute the measurements.
			m_scalebar = scalebar;
		}
		super.setCali(scalebar);
	}
	
	@Override
	public void setCoords(float[] scalebar) {
		m_scalebar = scalebar;
		computeEllipse();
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
		m_recordObj.put("type", this.getClass().getName());
		m_recordObj.put("startx", m_ptPoints[0].x);
		m_recordObj.put("starty", m_ptPoints[0].y);
		m_recordObj.put("endx", m_ptPoints[1].x);
		m_recordObj.put("endy", m_ptPoints[1].y);
		m_recordObj.put("drawtype", m_eDraw);
		return super.toRecord();
	}
	
	@Override
	public void fromRecord(HashMap<String, Object> hmValue) {
		// Values are cast to float, so the map must hold Float entries, as toRecord writes them.
		m_ptPoints[0].x = (float) hmValue.get("startx");
		m_ptPoints[0].y = (float) hmValue.get("starty");
		m_ptPoints[1].x = (float) hmValue.get("endx");
		m_ptPoints[1].y = (float) hmValue.get("endy");
		m_eDraw = (ShapeState) hmValue.get("drawtype");
		super.fromRecord(hmValue);
		computeEllipse();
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
