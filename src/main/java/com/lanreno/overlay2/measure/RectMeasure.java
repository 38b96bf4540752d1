/*
 * Rectangle overlay defined by two corners, m_ptPoints[0] and m_ptPoints[1], with a MeasureShape
 * label anchored between them. The label shows width, height, area and perimeter. Touch events
 * sync the label state and refresh these values, scaled per axis by m_scalebar and by
 * m_nSizeFromSrc. toRecord and fromRecord save and restore the corners and the state. The setters
 * forward to both the label and the base shape.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.overlay2.OverlayTypes;
import com.lanreno.overlay2.RectShape;

import java.util.HashMap;
import java.util.Map;

/**
 * Rectangle overlay that shows its width, height, area and perimeter.
 */
public class RectMeasure extends RectShape {
    /**
     * Per-axis factors {x, y} applied to corner offsets; {1, 1} leaves raw coordinates.
     */
    float[] m_scalebar = { 1, 1 };
    public  RectMeasure(Context context)
    {

        super();
        m_measureShape = new MeasureShape(context);
    }

    @Override
    public int draw(Canvas canvas, Paint paint) {
        // The base shape is drawn first; a result of PAINT_FAILURE from it stops the measurement
        // label too.
        if(super.draw(canvas,paint) == PAINT_FAILURE)return PAINT_FAILURE;
        // A zero-size rectangle, with both corners equal, gets no label and reports PAINT_FAILURE
        // even though the base has already drawn it.
        if(m_ptPoints[1].x == m_ptPoints[0].x && m_ptPoints[1].y == m_ptPoints[0].y) return PAINT_FAILURE;
        if(MeasureSettings.isShowMeasure()) {
            m_measureShape.setShapeState(m_eDraw);
            // The anchor is recomputed from the corners on every draw.
            m_measureShape.setAnchorBetween(m_ptPoints[0], m_ptPoints[1]);
            m_measureShape.draw(canvas, paint);
        }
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
        // Values are computed before super.onMove, so they reflect the corners before this move.
        if (m_eDraw == OverlayTypes.ShapeState.ShapeChanging) {
            updateRectValues();
            m_measureShape.setAnchorBetween(m_ptPoints[0], m_ptPoints[1]);
        }
        super.onMove(x, y);
    }

    @Override
    public void onRelease(final float x, final float y) {
        m_measureShape.setShapeState(m_eDraw);
        super.onRelease(x, y);

        // Unlike the polygon, values are also refreshed while still mid-creation; only an
        // unselected rectangle is skipped.
        if (m_eDraw != OverlayTypes.ShapeState.ShapeUnSelect)  {
            updateRectValues();
            if (m_eDraw != OverlayTypes.ShapeState.ShapeUnSelect) {
                m_measureShape.setAnchorBetween(m_ptPoints[0], m_ptPoints[1]);
            }
        }
    }

    private void updateRectValues() {
        // abs keeps sizes positive whichever way the rectangle was dragged. Corners (10,20) and
        // (4,28), with scalebar {0.5, 2} and m_nSizeFromSrc 1, give w 3, h 16, area 48 and
        // perimeter 38.
        final float w = Math.abs((m_ptPoints[1].x - m_ptPoints[0].x)*m_scalebar[0]*m_nSizeFromSrc);
        final float h = Math.abs((m_ptPoints[1].y - m_ptPoints[0].y)*m_scalebar[1]*m_nSizeFromSrc);

        m_measureShape.setMeasureWidth(w);
        m_measureShape.setMeasureHeight(h);
        m_measureShape.setMeasureArea(w * h);
        m_measureShape.setMeasurePerimeter((w + h)*2.0f);
    }

    @Override
    public Boolean setUnit(final int unit) {
        if (null != m_measureShape) m_measureShape.setUnit(unit);
        super.setUnit(unit);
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
            m_scalebar = cali;
        }
        super.setCali(cali);
    }

    @Override
    public void setCoords(final float[] coords) {
        // Replaces the factors without telling the label or the base, then recomputes at once.
        m_scalebar = coords;
        updateRectValues();
    }

    @Override
    public void setTextSize(final float size) {
        if (null != m_measureShape) m_measureShape.setTextSize(size);
        super.setTextSize(size);
    }

    @Override
    public Map<String, Object> toRecord() {
        // Each call starts a fresh map holding the class name, the corners and the state; the base
        // toRecord then runs and its result is returned.
        this.m_recordObj = new HashMap<String, Object>();
        this.m_recordObj.put("type", this.getClass().getName());
        this.m_recordObj.put("startx", this.m_ptPoints[0].x);
        this.m_recordObj.put("starty", this.m_ptPoints[0].y);
        this.m_recordObj.put("endx", this.m_ptPoints[1].x);
        this.m_recordObj.put("endy", this.m_ptPoints[1].y);
        this.m_recordObj.put("drawtype", this.m_eDraw);
        return super.toRecord();
    }

    @Override
    public void fromRecord(final HashMap<String, Object> record) {
        // Record values must be Float and ShapeState; a missing corner key yields null, and
        // unboxing it throws NullPointerException. Corners are set before the base fromRecord
        // runs, and the values are recomputed after it.
        this.m_ptPoints[0].x = (Float) record.get("startx");
        this.m_ptPoints[0].y = (Float) record.get("starty");
        this.m_ptPoints[1].x = (Float) record.get("endx");
        this.m_ptPoints[1].y = (Float) record.get("endy");
        this.m_eDraw = (OverlayTypes.ShapeState) record.get("drawtype");
        super.fromRecord(record);

        updateRectValues();
    }

    @Override
    public void setVisible(boolean isVisible) {
        m_measureShape.setVisible(isVisible);
        super.setVisible(isVisible);
    }

    @Override
    public void setName(final String name) {
        m_measureShape.setName(name);
        super.setName(name);
    }

}
