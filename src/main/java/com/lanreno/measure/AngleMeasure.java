/*
 * Measures the angle at vertex m_ptPoints[1] between its arms to m_ptPoints[0] and m_ptPoints[2],
 * and shows it through a MeasureLabel that the constructor creates and adds to UndoManager's shape
 * list. computeAngle turns the three points into a 0 to 360 degree value, stores it in m_Degree
 * and pushes it to the label. dragTo, endDrag and fromRecord call computeAngle and then pin the
 * label to the vertex. drawShape draws the label, then an arc of m_Degree at the vertex, then the
 * base shape. Unit, rate, calibration, text size and visibility are forwarded to the label.
 */
package com.lanreno.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lanreno.shape.MeasureShape;
import com.lanreno.shape.ShapeDefs.DrawState;
import com.lanreno.shape.UndoManager;

import java.util.HashMap;

public class AngleMeasure extends MeasureShape {

	/**
	 * Plain 2D difference vector that computeAngle uses for the two arms, each measured from the
	 * vertex.
	 */
	public class Vector {
		float x;
		float y;
	};

	public AngleMeasure(Context context) {
		m_measureShape = new MeasureLabel(context);
		UndoManager.getInstance().m_listShapes.add(m_measureShape);
	}

	@Override
	public int drawShape(Canvas canvas, Paint paint) {
		// A zero-length first arm, or a vertex still at the origin, means the shape is not yet
		// placed; PAINT_FAILURE is returned and nothing is drawn.
		if ((m_ptPoints[1].x == m_ptPoints[0].x && m_ptPoints[1].y == m_ptPoints[0].y)
				|| (m_ptPoints[1].x == 0f && m_ptPoints[1].y == 0f))
			return PAINT_FAILURE;

		// The label takes this shape's draw state and is drawn with this shape's m_paint, not the
		// paint passed in. Its point is moved to the vertex only after it has been drawn.
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		m_measureShape.drawShape(canvas, m_paint);
		m_measureShape.setPoint(m_ptPoints[1]);

		// The arc needs all three points and a nonzero angle. It spans m_Degree degrees on a
		// square of side 4 × const_sel_offset centred on the vertex, starting at the angle
		// angleBetween gives for the first two points. useCenter is false, so only the curve is
		// drawn.
		if (m_nPtSize == 3 && m_Degree != 0f) {
			float baseAngle = (float) angleBetween(m_ptPoints[0], m_ptPoints[1]);
			canvas.drawArc(
					new RectF(m_ptPoints[1].x - const_sel_offset * 2, m_ptPoints[1].y - const_sel_offset * 2,
							m_ptPoints[1].x + const_sel_offset * 2, m_ptPoints[1].y + const_sel_offset * 2),
					baseAngle, m_Degree, false, m_paint);
		}
		super.drawShape(canvas, paint);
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
		// Runs before super.dragTo, so the angle and label position come from the points as they
		// stand on entry.
		if (m_eDraw ==  DrawState.ShapeChanging) {
			computeAngle();
			m_measureShape.setPoint(m_ptPoints[1]);
		}
		super.dragTo(endPointX, endPointY);
	}

	@Override
	public void endDrag(float endPointX, float endPointY) {
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		super.endDrag(endPointX, endPointY);
		// The angle is computed only outside the unselected and mid-creating states.
		if (m_eDraw != DrawState.ShapeUnSelect && m_eDraw != DrawState.ShapeMidCreating) {
			computeAngle();
			if (m_eDraw != DrawState.ShapeUnSelect)
				m_measureShape.setPoint(m_ptPoints[1]);
		}
	}

	private void computeAngle() {
		Vector v1 = new Vector();
		v1.x = this.m_ptPoints[0].x - this.m_ptPoints[1].x;
		v1.y = this.m_ptPoints[0].y - this.m_ptPoints[1].y;
		Vector v2 = new Vector();
		v2.x = this.m_ptPoints[2].x - this.m_ptPoints[1].x;
		v2.y = this.m_ptPoints[2].y - this.m_ptPoints[1].y;
		float multiVector = v1.x * v2.x + v1.y * v2.y;
		double v1Models = Math.pow(v1.x, 2) + Math.pow(v1.y, 2);
		// A squared arm length at or below 1 is raised to 1, so the divisor below is never zero,
		// for example when an arm's end sits on the vertex.
		v1Models = v1Models <= 1 ? 1 : v1Models;
		double v2Models = Math.pow(v2.x, 2) + Math.pow(v2.y, 2);
		v2Models = v2Models <= 1 ? 1 : v2Models;
		float dRadian = (float) Math.acos(multiVector / ((float) Math.sqrt(v1Models) * (float) Math.sqrt(v2Models)));

		// the sign of the cross product decides which side the angle opens to, giving 0..360 degrees
		float cross = ((m_ptPoints[2].x - m_ptPoints[0].x) * (m_ptPoints[1].y - m_ptPoints[0].y)
				- (m_ptPoints[1].x - m_ptPoints[0].x) * (m_ptPoints[2].y - m_ptPoints[0].y));
		// Example: p0 (10,0), vertex (0,0) and p2 (0,10) give a dot product of 0, so 90 degrees,
		// and cross = 100 > 0 keeps 90. With p2 at (0,-10), cross = -100, giving 360 − 90 = 270.
		if (cross > 0f) {
			m_Degree = (float) (dRadian / 3.1415926 * 180);
		} else {
			m_Degree = (float) (360 - dRadian / 3.1415926 * 180);
		}
		m_measureShape.setMeasureAngle(m_Degree);
	}

	@Override
	public Boolean setUnit(int nUnit) {
		if (m_measureShape != null)
			m_measureShape.setUnit(nUnit);
		return true;
	}

	@Override
	public void setRate(float rate) {
		if (m_measureShape != null)
			m_measureShape.setRate(rate);
	}

	@Override
	public void setCalibration(float[] scalebar_work) {
		if (m_measureShape != null)
			m_measureShape.setCalibration(scalebar_work);
	}

	@Override
	public void setTextSize(float size) {
		if (m_measureShape != null)
			m_measureShape.setTextSize(size);

		super.setTextSize(size);
	}

	@Override
	public void setShow(boolean b) {
		m_measureShape.setShow(b);
		super.setShow(b);
	}

	@Override
	public void fromRecord(HashMap<String, Object> record) {
		super.fromRecord(record);
		
		// Uses the same guard as endDrag, and it runs after super.fromRecord, so m_eDraw and the
		// points checked here are the ones that call leaves.
		if (m_eDraw != DrawState.ShapeUnSelect && m_eDraw != DrawState.ShapeMidCreating) {
			computeAngle();
			
			m_measureShape.setPoint(m_ptPoints[1]);
		}
	}
}
