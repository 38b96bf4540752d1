/*
 * Rectangle shape, defined by two corner points, that measures its width, height, area and
 * perimeter and shows them in a MeasureLabel anchored to those corners. On construction the label
 * is added to UndoManager's shape list. Unit, rate, calibration, text size, visibility and name
 * are passed to the label before the base class. toRecord and fromRecord save and restore the two
 * corners and the draw state under fixed keys, and both also call the base class.
 */
package com.lanreno.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.shape.RectShape2;
import com.lanreno.shape.ShapeDefs.DrawState;
import com.lanreno.shape.UndoManager;

import java.util.HashMap;
import java.util.Map;

public class RectMeasure extends RectShape2 {
	float[] m_scalebar = {1.0f, 1.0f};

	public RectMeasure(Context ctx) {
		m_measureShape = new MeasureLabel(ctx);
        UndoManager.getInstance().m_listShapes.add(m_measureShape);
	}

	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		// PAINT_FAILURE from the base class means it drew nothing, so the label is skipped too.
		if (super.drawShape(canvas, paint) == PAINT_FAILURE) {
			return PAINT_FAILURE;
		}
		// Coinciding corners mean a zero-size rectangle, so no label is drawn even though the base
		// class has drawn.
		if (m_ptPoints[1].x == m_ptPoints[0].x
				&& m_ptPoints[1].y == m_ptPoints[0].y) {
			return PAINT_FAILURE;
		}
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		m_measureShape.setAnchor(m_ptPoints[0], m_ptPoints[1]);
		m_measureShape.drawShape(canvas, m_paint);
		return PAINT_SUCCESS;
	}
	
	@Override
	public Boolean hitTest(float x, float y) {
		if (super.hitTest(x, y)) {
			m_measureShape.setDrawStateUnlessMoving(m_eDraw);
			return true;
		}
		return false;
	}

	@Override
	public void dragTo(float x, float y) {
		if (m_eDraw == DrawState.ShapeChanging) {
			updateMeasure();
			m_measureShape.setAnchor(m_ptPoints[0], m_ptPoints[1]);
		}
		super.dragTo(x, y);
	}

	@Override
	public void endDrag(float x, float y) {
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		super.endDrag(x, y);
		// After the base class handles the drag, the measures and the label anchor are refreshed
		// unless the shape ended unselected.
		if (m_eDraw != DrawState.ShapeUnSelect) {
			updateMeasure();
			if (m_eDraw != DrawState.ShapeUnSelect) {
				m_measureShape.setAnchor(m_ptPoints[0], m_ptPoints[1]);
			}
		}
	}

	private void updateMeasure() {
		// Example: corners (10,20) and (40,60) with unit scales and m_nSizeFromSrc 1 give width
		// 30, height 40, area 1200 and perimeter 140. Math.abs makes the result the same whichever
		// corner comes first.
		float width = Math.abs((m_ptPoints[1].x - m_ptPoints[0].x) * m_scalebar[0] * m_nSizeFromSrc);
		float height = Math.abs((m_ptPoints[1].y - m_ptPoints[0].y) * m_scalebar[1] * m_nSizeFromSrc);
		m_measureShape.setMeasureWidth(width);
		m_measureShape.setMeasureHeight(height);
		m_measureShape.setMeasureArea(width * height);
		m_measureShape.setMeasurePerimeter((width + height) * 2);
	}

	@Override
	public Boolean setUnit(int unit) {
		if (m_measureShape != null) {
			m_measureShape.setUnit(unit);
			
		}
		super.setUnit(unit);
		return true;
	}

	@Override
	public void setRate(float rate) {
		if (m_measureShape != null) {
			m_measureShape.setRate(rate);
		}
		super.setRate(rate);
	}  

	@Override
	public void setCalibration(float[] scalebar) {
		if (m_measureShape != null) {
			m_measureShape.setCalibration(scalebar);
			m_scalebar = scalebar;
		}
		super.setCalibration(scalebar);
	}

	@Override
	public void setScalebarValues(float[] scalebar) {
		m_scalebar = scalebar;
		updateMeasure();
	}
	
	@Override
	public void setTextSize(float size) {
		if (m_measureShape != null) {
			m_measureShape.setTextSize(size);
		}
		super.setTextSize(size);
	}

	@Override
	public Map<String, Object> toRecord() {
		// A new map is filled on each call before super.toRecord runs, and the base call's result
		// is what callers receive; these keys must match those read in fromRecord.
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
	public void fromRecord(HashMap<String, Object> parms) {
		// The map must hold Float values under all four corner keys and a DrawState under
		// drawtype, as toRecord writes them.
		m_ptPoints[0].x = (Float) parms.get("startx");
		m_ptPoints[0].y = (Float) parms.get("starty");
		m_ptPoints[1].x = (Float) parms.get("endx");
		m_ptPoints[1].y = (Float) parms.get("endy");
		m_eDraw = (DrawState) parms.get("drawtype");
		super.fromRecord(parms);
		// Measures are recomputed after the base class restores its state, so they reflect the
		// restored corners.
		updateMeasure();
	}
	@Override
	public void setShow(boolean isShow) {
		m_measureShape.setShow(isShow);
		super.setShow(isShow);
	}
	@Override
	public void setName(String str) {
		m_measureShape.setName(str);
		super.setName(str);
	}
}
