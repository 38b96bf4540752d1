/*
 * Measures the total length of a polyline through its first m_nPtSize points, scaled by m_scalebar
 * and m_nSizeFromSrc. The length is shown through a MeasureLabel that the constructor creates,
 * registers with UndoManager and that is pinned to the first point. computeLength runs on
 * shape-changing drags, at drag end, on scalebar change and after loading a record. drawShape
 * draws the base and the label without recomputing and always reports success.
 */
package com.lanreno.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.shape.PolylineShape;
import com.lanreno.shape.ShapeDefs.DrawState;
import com.lanreno.shape.UndoManager;

import java.util.HashMap;

public class PolylineMeasure extends PolylineShape {
	float[] m_scalebar = { 1f, 1f };

	public PolylineMeasure(Context context) {
		m_measureShape = new MeasureLabel(context);
		UndoManager.getInstance().m_listShapes.add(m_measureShape);
	}

	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		super.drawShape(canvas, paint);
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		m_measureShape.setPoint(m_ptPoints[0]);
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
			computeLength();
			m_measureShape.setPoint(m_ptPoints[0]);
		}
		super.dragTo(endPointX, endPointY);
	}

	@Override
	public void endDrag(float endPointX, float endPointY) {
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		super.endDrag(endPointX, endPointY);
		if (m_eDraw != DrawState.ShapeUnSelect) {
			computeLength();
			if (m_eDraw != DrawState.ShapeUnSelect)
				m_measureShape.setPoint(m_ptPoints[0]);
		}
	}

	private void computeLength() {
		float fLenth = 0f;
		// Each segment adds the hypot of its scaled x and y offsets, and fewer than two points
		// leave the length at 0. Example: points (0,0), (3,4), (3,10) with scalebar {1,1} give 5 +
		// 6 = 11. With {2,1}, the first segment becomes hypot(6,4) ≈ 7.21, for a total ≈ 13.21.
		for (int a = 0; a < m_nPtSize - 1; a++) {
			fLenth += (float) Math.hypot(
					Math.abs((m_ptPoints[a + 1].x - m_ptPoints[a].x) * m_scalebar[0] * m_nSizeFromSrc),
					Math.abs((m_ptPoints[a + 1].y - m_ptPoints[a].y) * m_scalebar[1] * m_nSizeFromSrc));
		}
		m_measureShape.setMeasureLength(fLenth);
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
			// m_scalebar changes only when the label exists. The length is not recomputed until
			// the next drag, setScalebarValues or record load.
			m_scalebar = scalebar_work;
		}
		super.setCalibration(scalebar_work);
	}

	@Override
	public void setScalebarValues(float[] values) {
		m_scalebar = values;
		computeLength();
	}
	
	@Override
	public void setTextSize(float size) {
		if (m_measureShape != null)
			m_measureShape.setTextSize(size);
		super.setTextSize(size);
	}

	@Override
	public void fromRecord(HashMap<String, Object> record) {
		super.fromRecord(record);
		// Runs after super.fromRecord, so the label matches the loaded points.
		computeLength();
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
