/*
 * Measures an axis-aligned ellipse bounded by the rectangle with corners m_ptPoints[0] and
 * m_ptPoints[1], shown through a MeasureLabel the constructor creates and registers with
 * UndoManager. computeEllipse scales the corner offsets by m_scalebar and m_nSizeFromSrc, then
 * pushes width, height, area and perimeter to the label. Shape-changing drags, drag end, scalebar
 * changes and record loading rerun it, and drags re-anchor the label to both corners. Setters
 * update the label and then the base shape, and toRecord and fromRecord store the two corners and
 * the draw state.
 */
package com.lanreno.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.shape.RectShape;
import com.lanreno.shape.ShapeDefs.DrawState;
import com.lanreno.shape.UndoManager;

import java.util.HashMap;
import java.util.Map;

public class EllipseMeasure extends RectShape {
	/**
	 * Calibration factors for x and y, multiplied into every measured length. {1,1} leaves offsets
	 * scaled only by m_nSizeFromSrc.
	 */
	float[] m_scalebar = { 1f, 1f };

	public EllipseMeasure(Context context) {
		m_measureShape = new MeasureLabel(context);
		UndoManager.getInstance().m_listShapes.add(m_measureShape);
	}

	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		// The base rectangle is always drawn first. The label is skipped when the state is
		// ShapeDrawNone or the second corner is still at the origin.
		super.drawShape(canvas, paint);
		if (m_eDraw == DrawState.ShapeDrawNone || (m_ptPoints[1].x == 0f && m_ptPoints[1].y == 0f))
			return PAINT_FAILURE;

		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		m_measureShape.setAnchor(m_ptPoints[0], m_ptPoints[1]);
		m_measureShape.drawShape(canvas, m_paint);

		return PAINT_SUCCESS;
	}

	@Override
	public Boolean hitTest(float hitPointX, float hitPointY) {
		if (super.hitTest(hitPointX, hitPointY)) {
			m_measureShape.setDrawStateUnlessMoving(m_eDraw);
			return true;
		}
		return false;
	}

	@Override
	public void dragTo(float endPointX, float endPointY) {
		if (m_eDraw ==  DrawState.ShapeChanging) {
			computeEllipse();
			m_measureShape.setAnchor(m_ptPoints[0], m_ptPoints[1]);
		}
		super.dragTo(endPointX, endPointY);
	}

	@Override
	public void endDrag(float endPointX, float endPointY) {
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		super.endDrag(endPointX, endPointY);
		// Unlike AngleMeasure, it recomputes in every state except unselected, including
		// mid-creation.
		if (m_eDraw != DrawState.ShapeUnSelect) {
			computeEllipse();
			if (m_eDraw != DrawState.ShapeUnSelect)
				m_measureShape.setAnchor(m_ptPoints[0], m_ptPoints[1]);
		}
	}

	private void computeEllipse() {
		// Example: corners (0,0) and (20,10), scalebar {1,1} and m_nSizeFromSrc 1 give lenW 10 and
		// lenH 5. That makes perimeter ≈ 15π·63.963/62.222 ≈ 48.44, area 50π ≈ 157.08, width 20
		// and height 10.
		float lenW = Math.abs((m_ptPoints[1].x - m_ptPoints[0].x) * m_scalebar[0] * m_nSizeFromSrc) / 2;
		float lenH = Math.abs((m_ptPoints[1].y - m_ptPoints[0].y) * m_scalebar[1] * m_nSizeFromSrc) / 2;
		// a is the larger semi-axis and b the smaller, so for a non-empty rectangle ratio lies in
		// 0..1 whichever side is longer.
		float a = lenW > lenH ? lenW : lenH;// A>=B
		float b = lenW < lenH ? lenW : lenH;
		float sum = a + b;
		double ratio = (a - b) / sum;
		// series approximation of the ellipse perimeter
		float perimeter = ((float) (sum * 3.1415926 * (64.0 - 3.0 * Math.pow(ratio, 4)) / (64.0 - 16.0 * Math.pow(ratio, 2))));
		m_measureShape.setMeasurePerimeter(perimeter);
		
		float area = (float) (3.1415926 * a * b);
		m_measureShape.setMeasureArea(area);
		
		m_measureShape.setMeasureWidth(lenW * 2);
		m_measureShape.setMeasureHeight(lenH * 2);
	}

	@Override
	public Boolean setUnit(int nUnit) {
		if (m_measureShape != null)
			m_measureShape.setUnit(nUnit);
		super.setUnit(nUnit);
		return true;
	}

	@Override
	public void setRate(float rate) {
		if (m_measureShape != null)
			m_measureShape.setRate(rate);
		super.setRate(rate);
	}

	@Override
	public void setCalibration(float[] scalebar_work) {
		if (m_measureShape != null) {
			m_measureShape.setCalibration(scalebar_work);
			// m_scalebar takes the new values only when the label exists. The ellipse is not
			// recomputed here, unlike in setScalebarValues.
			m_scalebar = scalebar_work;
		}
		super.setCalibration(scalebar_work);
	}

	@Override
	public void setScalebarValues(float[] values) {
		m_scalebar = values;
		computeEllipse();
	}
	
	@Override
	public void setTextSize(float size) {
		if (m_measureShape != null)
			m_measureShape.setTextSize(size);
		super.setTextSize(size);
	}

	@Override
	public Map<String, Object> toRecord() {
		// A fresh map is built on each call, so keys from an earlier call are dropped. The result
		// is whatever super.toRecord returns.
		m_recordObj = new HashMap<String, Object>();
		m_recordObj.put("type", getClass().getName());
		m_recordObj.put("startx", m_ptPoints[0].x);
		m_recordObj.put("starty", m_ptPoints[0].y);
		m_recordObj.put("endx", m_ptPoints[1].x);
		m_recordObj.put("endy", m_ptPoints[1].y);
		m_recordObj.put("drawtype", m_eDraw);
		return super.toRecord();
	}

	@Override
	public void fromRecord(HashMap<String, Object> record) {
		// Each coordinate key must hold a Float: a missing key unboxes null and throws
		// NullPointerException. Points and draw state are set before super.fromRecord, and
		// computeEllipse runs last so the label reflects the loaded corners.
		m_ptPoints[0].x = (Float) record.get("startx");
		m_ptPoints[0].y = (Float) record.get("starty");
		m_ptPoints[1].x = (Float) record.get("endx");
		m_ptPoints[1].y = (Float) record.get("endy");
		m_eDraw = (DrawState) record.get("drawtype");
		super.fromRecord(record);
		computeEllipse();
	}

	@Override
	public void setShow(boolean b) {
		m_measureShape.setShow(b);
		super.setShow(b);
	}

	@Override
	public void setName(String name) {
		m_measureShape.setName(name);
		super.setName(name);
	}
}
