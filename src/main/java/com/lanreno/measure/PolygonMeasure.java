/*
 * Polygon shape that also measures its perimeter and area and shows them in a MeasureLabel. The
 * label is created with the shape and added to UndoManager's shape list. It is kept in step by
 * passing draw state, position, unit, rate, calibration, text size, visibility and name to it
 * before the base class. Measures are computed from the vertices, scaled per axis by m_scalebar
 * and by m_nSizeFromSrc. They are recomputed while the shape is being changed, after a drag, on
 * restore and when the scale-bar values change.
 */
package com.lanreno.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lanreno.shape.PolygonShape;
import com.lanreno.shape.ShapeDefs;
import com.lanreno.shape.UndoManager;

import java.util.HashMap;

public class PolygonMeasure extends PolygonShape {
	/**
	 * Per-axis scale factors (x, y) applied to vertex coordinates; the default 1, 1 leaves
	 * measures in point units.
	 */
	float[] m_scalebar = { 1.0f, 1.0f };

	public PolygonMeasure(Context ctx) {
		m_measureShape = new MeasureLabel(ctx);
		UndoManager.getInstance().m_listShapes.add(m_measureShape);
	}

	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		// The first two points coinciding means nothing has been drawn yet, so PAINT_FAILURE is returned
		// and neither the label nor the polygon is painted.
		if (m_ptPoints[1].x == m_ptPoints[0].x
				&& m_ptPoints[1].y == m_ptPoints[0].y) {
			return PAINT_FAILURE;
		}
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		// The label is placed and drawn only once the polygon is finished, and updateBounds is
		// called before the label takes m_ptMeasure.
		if (m_isFinish) {
			updateBounds();
			m_measureShape.setPoint(m_ptMeasure);
			m_measureShape.drawShape(canvas, m_paint);
		}
		super.drawShape(canvas, paint);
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
		if (m_eDraw == ShapeDefs.DrawState.ShapeChanging) {
			updateMeasure();
			m_measureShape.setPoint(m_ptMeasure);
		}
		super.dragTo(x, y);
	}

	@Override
	public void endDrag(float x, float y) {
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		super.endDrag(x, y);
		// After the base class handles the drag, measures are refreshed only when the shape is
		// neither unselected nor mid-creation.
		if ((m_eDraw != ShapeDefs.DrawState.ShapeUnSelect)
				&& (m_eDraw != ShapeDefs.DrawState.ShapeMidCreating)) {
			updateMeasure();
			if (m_eDraw != ShapeDefs.DrawState.ShapeUnSelect) {
				m_measureShape.setPoint(m_ptMeasure);
			}
		}
	}

	private void updateMeasure() {
		float perimeter = computePerimeter();
		float areaVal = computeArea();
		m_measureShape.setMeasurePerimeter(perimeter);
		m_measureShape.setMeasureArea(areaVal);
	}

	private float computeArea() {
		// shoelace formula over the polygon vertices
		float areaSum = 0.0F;
		// Example: the unit square (0,0), (1,0), (1,1), (0,1) sums to 0+1+1+0 = 2, giving area 1
		// with unit scales. Math.abs removes the sign that vertex order introduces, and the area
		// scales with both axis factors and with m_nSizeFromSrc squared.
		for (int i = 0; i < m_nPtSize; i++) {
			int j = (i + 1) % m_nPtSize;
			PointF pointI = m_ptPoints[i];
			PointF pointJ = m_ptPoints[j];
			areaSum += pointI.x * pointJ.y - pointI.y * pointJ.x;
		}
		return Math.abs(areaSum / 2.0F * (m_scalebar[0] * m_scalebar[1]
				* m_nSizeFromSrc * m_nSizeFromSrc));
	}

	private float computePerimeter() {
		// Fewer than two points give 0. With exactly two, the closing edge repeats the single
		// segment, so the length is doubled.
		if (m_nPtSize < 2) {
			return 0.0F;
		}
		float sum = 0.0F;

		for (int i = 1; i < m_nPtSize; i++) {
			sum += segmentLength(m_ptPoints[(i - 1)], m_ptPoints[i]);
		}
		// closing edge from the last point back to the first
		sum += segmentLength(m_ptPoints[(m_nPtSize - 1)], m_ptPoints[0]);
		return sum;
	}

	private float segmentLength(PointF lh, PointF rh) {
		// Each axis difference is scaled separately before taking the straight-line length; for
		// example, dx 3 and dy 4 with unit scales give 5.
		float dx = (rh.x - lh.x) * m_scalebar[0] * m_nSizeFromSrc;
		float dy = (rh.y - lh.y) * m_scalebar[1] * m_nSizeFromSrc;

		return (float) Math.sqrt(dx * dx + dy * dy);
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
			// m_scalebar changes here only when a label exists, but the base class receives the
			// calibration in either case.
			m_scalebar = scalebar;
		}
		super.setCalibration(scalebar);
	}

	@Override
	public void setScalebarValues(float[] scalebar) {
		// Stores the array and recomputes the measures at once, without passing it to the label or
		// the base class.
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
	public void setShow(boolean isShow) {
		m_measureShape.setShow(isShow);
		super.setShow(isShow);
	}

	@Override
	public void fromRecord(HashMap<String, Object> parms) {
		super.fromRecord(parms);
		// The label is repositioned only when the restored state is neither unselected nor
		// mid-creating, but the measures are recomputed in every case.
		if ((m_eDraw != ShapeDefs.DrawState.ShapeUnSelect)
				&& (m_eDraw != ShapeDefs.DrawState.ShapeMidCreating)) {
			m_measureShape.setPoint(m_ptMeasure);
		}
		updateMeasure();
	}

	@Override
	public void setName(String str) {
		m_measureShape.setName(str);
		super.setName(str);
	}
}
