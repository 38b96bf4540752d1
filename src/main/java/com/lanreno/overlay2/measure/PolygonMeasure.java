/*
 * Polygon overlay that keeps a MeasureShape label in step with its vertices. The label shows
 * perimeter and area, computed from m_ptPoints scaled per axis by m_scalebar and by
 * m_nSizeFromSrc. Press, move and release pass the base state to the label and refresh the values
 * and anchor. draw paints the label only for a finished polygon and only when MeasureSettings
 * allows it. The unit, rate, calibration, text size, visibility and name setters forward to both
 * the label and the base shape.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lanreno.overlay2.OverlayTypes;
import com.lanreno.overlay2.PolygonShape;

import java.util.HashMap;

/**
 * Polygon overlay that shows its perimeter and area.
 */
public class PolygonMeasure extends PolygonShape {
    /**
     * Per-axis factors {x, y} applied to vertex offsets; {1, 1} leaves raw coordinates, and
     * setCali or setCoords replace the whole array.
     */
    float[] m_scalebar = { 1, 1 };
    public PolygonMeasure(Context context)
    {
        super();
        m_measureShape = new MeasureShape(context);
    }

    @Override
    public int draw(Canvas canvas, Paint paint) {
        // The first two vertices coinciding means nothing has been dragged yet, so PAINT_FAILURE is
        // returned and neither the measurement nor the polygon is drawn.
        if(m_ptPoints[1].x == m_ptPoints[0].x && m_ptPoints[1].y == m_ptPoints[0].y) return PAINT_FAILURE;
        if(MeasureSettings.isShowMeasure()) {
            m_measureShape.setShapeState(m_eDraw);
            if (this.m_isFinish) {
                updateBounds();
                m_measureShape.setAnchor(m_ptMeasure);
                m_measureShape.draw(canvas, paint);
            }
        }
        // The polygon is painted after the label, so it lies on top of it.
        super.draw(canvas, paint);
        return PAINT_SUCCESS;
    }

    @Override
    public Boolean onPress(final float x, final float y) {
        if (super.onPress(x, y)) {
            m_measureShape.setShapeState(m_eDraw);
            return true;
        }
        return false;
    }

    @Override
    public void onMove(final float x, final float y) {
        // Values are computed before super.onMove, so they reflect the vertices as they were
        // before this move.
        if (m_eDraw == OverlayTypes.ShapeState.ShapeChanging) {
            updateMeasureValues();
            m_measureShape.setAnchor(m_ptMeasure);
        }
        super.onMove(x, y);
    }

    @Override
    public void onRelease(final float x, final float y) {
        m_measureShape.setShapeState(m_eDraw);
        super.onRelease(x, y);

        // After release the values are refreshed only once creation is complete and the shape is
        // not unselected.
        if (m_eDraw != OverlayTypes.ShapeState.ShapeUnSelect && m_eDraw != OverlayTypes.ShapeState.ShapeMidCreating)  {
            updateMeasureValues();
            if (m_eDraw != OverlayTypes.ShapeState.ShapeUnSelect) {
                m_measureShape.setAnchor(m_ptMeasure);
            }
        }
    }

    private void updateMeasureValues() {
        final float peri = computePerimeter();
        final float area = computeArea();
        m_measureShape.setMeasurePerimeter(peri);
        m_measureShape.setMeasureArea(area);
    }

    // shoelace formula over the polygon's vertices
    private float computeArea() {
        // Trace: vertices (0,0), (4,0), (0,3) give terms 0, 12 and 0, so a sum of 12 and an area
        // of 6 with unit factors. With no vertices the loop is skipped and the area is 0.
        float area = 0;
        for (int i = 0; i < m_nPtSize; i++) {
            // j wraps to 0 at the last vertex, which closes the polygon.
            final int j = (i+1) % m_nPtSize;
            area += m_ptPoints[i].x * m_ptPoints[j].y - m_ptPoints[i].y * m_ptPoints[j].x;
        }
        // Area scales with the product of the x and y factors; with scalebar
        // {2, 3} and m_nSizeFromSrc 1 a raw area of 10 becomes 60. abs makes the result
        // independent of vertex winding order.
        area = Math.abs(area / 2 * (m_scalebar[0] * m_scalebar[1] *m_nSizeFromSrc*m_nSizeFromSrc));
        return area;
    }

    private float computePerimeter() {
        // Fewer than two vertices have no edges, so the perimeter is 0.
        if (m_nPtSize < 2)
            return 0;
        float perimeter = 0.0f;
        for (int i = 1; i < m_nPtSize; i++) perimeter += distance(m_ptPoints[i-1], m_ptPoints[i]);
        // Adds the closing edge from the last vertex back to the first; the triangle (0,0), (4,0),
        // (0,3) gives 4 + 5 + 3 = 12.
        perimeter += distance(m_ptPoints[m_nPtSize-1], m_ptPoints[0]);
        return perimeter;
    }

    private float distance(final PointF pt1, final PointF pt2) {
        // Each axis is scaled before Pythagoras, so unequal factors stretch the shape: with
        // scalebar {2, 1} an offset of (3, 4) becomes (6, 4), a distance of about 7.21.
        final float a = (pt2.x - pt1.x) * m_scalebar[0] *m_nSizeFromSrc;
        final float b = (pt2.y - pt1.y) * m_scalebar[1] *m_nSizeFromSrc;
        return (float) Math.sqrt(a*a + b*b);
    }

    @Override
    public Boolean setUnit(final int unit) {
        if (null != m_measureShape) m_measureShape.setUnit(unit);
        super.setUnit(unit);
        // Reports true whatever the base class does with the unit.
        return true;
    }

    @Override
    public void setRate(final float rate) {
        if (null != m_measureShape) m_measureShape.setRate(rate);
        super.setRate(rate);
    }

    @Override
    public void setCali(final float[] cali) {
        if (null != m_measureShape) {
            m_measureShape.setCali(cali);
            // m_scalebar changes only when a label exists, and it then holds the very array that
            // was passed in.
            m_scalebar = cali;
        }
        super.setCali(cali);
    }

    @Override
    public void setCoords(final float[] coords) {
        // Unlike setCali, the new factors go neither to the label nor to the base, and the values
        // are recomputed at once.
        m_scalebar = coords;
        updateMeasureValues();
    }

    @Override
    public void setTextSize(final float size) {
        if (null != m_measureShape) m_measureShape.setTextSize(size);
        super.setTextSize(size);
    }

    @Override
    public void setVisible(boolean isVisible) {
        m_measureShape.setVisible(isVisible);
        super.setVisible(isVisible);
    }

    @Override
    public void fromRecord(final HashMap<String, Object> record) {
        super.fromRecord(record);

        if (m_eDraw != OverlayTypes.ShapeState.ShapeUnSelect && m_eDraw != OverlayTypes.ShapeState.ShapeMidCreating) {
            // The measuring anchor is set before the values are recomputed, and only for states
            // past creation.
            m_measureShape.setAnchor(m_ptMeasure);
        }

        // Values are recomputed in every state, after the base class has restored the vertices.
        updateMeasureValues();
    }

    @Override
    public void setName(final String name) {
        m_measureShape.setName(name);
        super.setName(name);
    }
}
