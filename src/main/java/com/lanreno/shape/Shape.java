/*
 * Base class for the drawable overlay shapes. It holds the stroke paint, scale rate, calibration,
 * unit, text size and name that ShapeOverlay copies into each new shape, and it saves these to and
 * loads them from a string-keyed map that UndoManager records. Subclasses override hitTest,
 * dragTo, endDrag and drawShape; the defaults here report no hit, do nothing and return
 * PAINT_FAILURE. Draw-state changes, saving and loading are passed on to an attached MeasureLabel
 * when m_measureShape is set. The constructor parses line width and text size from DeviceConfig
 * strings, so those strings must parse as floats.
 */
package com.lanreno.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.gardera.video.display.DeviceConfig;
import com.lanreno.measure.MeasureLabel;

import java.util.HashMap;
import java.util.Map;

/// shape classes must child from this class to supply original fun
public class Shape implements ShapeDefs {
    public static final String shape_TAG = "Shape";
    protected Map<String, Object> m_recordObj;
    /**
     * Anchor circle radius in pixels: 10 density-independent units, so 20px at density 2.0.
     */
    public static final float const_offset = 10f * DeviceConfig.m_pixDensity;
    /**
     * Selection tolerance of 36 units scaled by density, so 72px at density 2.0.
     */
    public static final float const_sel_offset = 12f * DeviceConfig.m_pixDensity * 3;

    protected String m_strName;
    // record draw state
    public static final int PAINT_SUCCESS = 1;
    public static final int PAINT_FAILURE = 2;
    public static final int PAINT_CREATING = 3;
    /**
     * Size multiplier between the source image and the shown image, saved in the record as
     * src_size.
     */
    protected int m_nSizeFromSrc = 1;
    protected int m_nUnit;
    /**
     * Display scale. Stroke width is always computed as m_fLineWidth times this rate, so
     * m_fLineWidth stays the unscaled base width.
     */
    protected float m_fRate = 1f;// default image rate
    /**
     * Calibration factors for x and y. setCalibration replaces this array with the caller's array
     * reference.
     */
    protected float m_fCali[] = {1f, 1f};
    protected boolean m_bShow = true;// draw it?
    protected Paint paint_anchor = null;

    // draw state
    protected ShapeDefs.DrawState m_eDraw = ShapeDefs.DrawState.ShapeDrawNone;
    // Move start point
    protected PointF m_ptMoveStart = new PointF();
    protected int m_nPtSize = 0;
    // line points
    protected PointF m_ptPoints[] = null;

    protected Paint m_paint;
    protected float m_fLineWidth;
    protected float m_nTextSize;

    /**
     * Attached label that is given this shape's draw state and record data; null when the shape
     * has no label.
     */
    protected MeasureLabel m_measureShape;

    public Shape() {
        // setup draw paint
        m_fLineWidth = Float.parseFloat(DeviceConfig.getLineWidthValue());
        m_paint = new Paint();
        m_paint.setColor(Color.BLUE);
        m_paint.setStrokeWidth(m_fLineWidth);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setAntiAlias(true);

        paint_anchor = new Paint();
        paint_anchor.setAntiAlias(true);
        m_nTextSize = Float.parseFloat(DeviceConfig.getTextSizeValue());
        m_nUnit = 0;
    }

    public Boolean hitTest(float x, float y) {
        return false;
    }

    /**
     * A line is valid when there are at least two points and the second point is neither (0,0) nor
     * equal to the first. For example, (5,5) and (5,5) give false, and (5,5) and (9,5) give true.
     * A null or one-point array also gives false.
     */
    public boolean isLineValid() {
        if ( m_ptPoints != null && m_ptPoints.length >= 2) {
            if (((m_ptPoints[1].x == 0 && m_ptPoints[1].y == 0) ||
                    (m_ptPoints[1].x == m_ptPoints[0].x && m_ptPoints[1].y == m_ptPoints[0].y))) {
                Log.d(shape_TAG, "shapeline false");// distance is too smal to draw
                return false;
            }
            Log.d(shape_TAG, "shapeline success");
            return true;
        }
        return false;
    }

    /**
     * Draws a handle as two circles of radius const_offset at pt: a white fill at alpha 160, then
     * an opaque outline in the given paint's colour and stroke width. paint_anchor is reused
     * between calls, so its colour, alpha and style are reset each time.
     */
    public void drawAnchor(Canvas canvas, PointF pt, Paint paint) {
        paint_anchor.setColor(Color.WHITE);
        paint_anchor.setAlpha(160);
        paint_anchor.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pt.x, pt.y, const_offset, paint_anchor);
        paint_anchor.setColor(paint.getColor());
        paint_anchor.setAlpha(255);
        paint_anchor.setStrokeWidth(paint.getStrokeWidth());
        paint_anchor.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(pt.x, pt.y, const_offset, paint_anchor);
    }

    public void dragTo(float x, float y) {

    }

    public void endDrag(float x, float y) {

    }

    public int drawShape(Canvas canvas, Paint paint) {
        return PAINT_FAILURE;
    }

    public ShapeDefs.DrawState getDrawState() {
        return m_eDraw;
    }

    /**
     * The state is mirrored to the label so that the label's selection follows its shape.
     */
    public void setDrawState(ShapeDefs.DrawState drawState) {
        m_eDraw = drawState;
        if( m_measureShape != null ) {
            m_measureShape.setDrawState(drawState);
        }
    }

    /**
     * The stroke is derived from the base width, so repeated calls do not compound. Base width 3
     * with rate 2 gives a stroke of 6, and a later rate of 1 gives 3 again.
     */
    public void setRate(float rate) {
        m_fRate = rate;
        m_paint.setStrokeWidth(m_fLineWidth * m_fRate);
    }

    /**
     * Always returns false here.
     */
    public Boolean setUnit(int unit) {
        m_nUnit = unit;

        return false;
    }

    /**
     * The array is kept by reference, so fromRecord's writes into m_fCali also change the caller's
     * array.
     */
    public void setCalibration(float[] calibra) {
        m_fCali = calibra;
    }

    public void setTextSize(float size) {
        m_nTextSize = size;
    }

    public void setName(String name) {
        m_strName = name;
    }

    public void setSizeFromSrc(int src_size) {
        m_nSizeFromSrc = src_size;
    }

    public Map<String,Object> toRecord() {
        // m_recordObj is created here, with the "type" UndoManager loads by, when a subclass has
        // not set it before calling this.
        if (m_recordObj == null) {
            m_recordObj = new HashMap<>();
            m_recordObj.put("type", getClass().getName());
        }
        // The unscaled base width is saved rather than the paint's stroke width. Because the same
        // map is reused, later calls overwrite these keys in place.
        m_recordObj.put("paint_color", m_paint.getColor());
        m_recordObj.put("paint_line", m_fLineWidth);
        m_recordObj.put("textsize", m_nTextSize);
        m_recordObj.put("unit", m_nUnit);
        m_recordObj.put("name", m_strName);
        m_recordObj.put("cali_x", m_fCali[0]);
        m_recordObj.put("cali_y", m_fCali[1]);
        m_recordObj.put("rate", m_fRate);
        m_recordObj.put("src_size", m_nSizeFromSrc);
        m_recordObj.put("measure_flg", m_bShow);
        if( m_measureShape != null ) {
            m_measureShape.saveState(m_recordObj);
        }
        return m_recordObj;
    }

    /**
     * Each key is applied only when it is present. Values are cast to the types toRecord stores,
     * so a value of another type throws ClassCastException. cali_y is read whenever cali_x exists.
     * rate is applied after paint_line, so the stroke ends up as the restored width times the
     * rate.
     */
    public void fromRecord( HashMap<String,Object> info ) {
        Object obj = info.get("paint_color");
        if( obj != null ) {
            m_paint.setColor( (int)obj );
        }
        obj = info.get("paint_line");
        if( obj != null ) {
            m_fLineWidth = (float)obj;
            m_paint.setStrokeWidth( m_fLineWidth );
        }
        obj = info.get("cali_x");
        if( obj != null ) {
            m_fCali[0] = (float)obj;
            m_fCali[1] = (float)info.get("cali_y");
            setCalibration( m_fCali );
        }
        obj = info.get("textsize");
        if( obj != null ) {
            setTextSize( (float)obj );
        }
        obj = info.get("unit");
        if( obj != null ) {
            setUnit((int)obj);
        }
        obj = info.get("name");
        if( obj != null ) {
            setName((String)obj);
        }
        obj = info.get("rate");
        if( obj != null ) {
            setRate((float)obj );
        }
        obj = info.get("src_size");
        if( obj != null ) {
            setSizeFromSrc((int)obj);
        }
        obj = info.get("measure_flg");
        if( obj != null ) {
            setShow((boolean)obj);
        }
        if( m_measureShape != null ) {
            m_measureShape.fromRecord(info);
        }
    }

    public void setShow(boolean bShow) {
        m_bShow = true;
    }

    /**
     * Copies every attribute of the given paint, takes its stroke width as the new base width,
     * then scales the stroke by the rate. For example, a stroke of 2 with rate 1.5 gives 3.
     */
    public void setPaint(Paint paint) {
        m_paint.set(paint);
        m_fLineWidth = m_paint.getStrokeWidth();
        m_paint.setStrokeWidth(m_fLineWidth * m_fRate);
    }

    public void setScalebarValues( float[] calibra ) {

    }

    public void setText(String text) {

    }

    /**
     * Truncates the unscaled base width to an int.
     */
    public int getLineWidth() {
        return (int)m_fLineWidth;
    }

    public int getColor() {
        return m_paint.getColor();
    }

    public float getTextSize() {
        return m_nTextSize;
    }

    public int getUnit() {
        return m_nUnit;
    }

    public Shape getMeasureShape() {
        return m_measureShape;
    }
}
