/*
 * Holds the shared state of an overlay shape: its points, draw state, paint, scale rate,
 * calibration and an optional attached measure shape, and gives default hooks that drawing shapes
 * override. The setters keep the paint's stroke width equal to the unscaled line width times
 * m_fRate. The draw state and the record save and restore are also passed on to the measure shape
 * when one is attached. toRecord and fromRecord carry the settings through a string-keyed map.
 * scaleToView maps the stored points into a target canvas's pixel space, calls draw, then puts the
 * points, rate and stroke width back.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.lanreno.overlay2.measure.MeasureShape;
import com.lanreno.overlay2.view.MeasureViewInfo;

import java.util.HashMap;
import java.util.Map;

public class ShapeBase {
    /**
     * Log tag used when isLineValid rejects a line.
     */
    public static final String shape_TAG = "Shape";
    public static final int PAINT_SUCCESS = 1; // 画像が描画成功
    public static final int PAINT_FAILURE = 2; // 画像が描画できません
    public static final int PAINT_CREATING = 3; // 画像が描画場合
    /**
     * Optional companion shape; when set it follows this shape's draw state and record, and
     * scaleToView scales and restores its first point and rate together with this shape's points.
     */
    protected MeasureShape m_measureShape;
    protected float m_fLineWidth;  // paintの線幅
    /**
     * Stored, recorded under src_size and restored, but not used for drawing in this class.
     */
    protected float m_nSizeFromSrc = 1; // キャプチャした表示するサイズの割合
    protected float m_nTextSize = 14f;   // テキストサイズ
    protected float m_fRate = 1.0f;    // 画面サイズの割合
    /**
     * Calibration ratios, x then y; setCali keeps the caller's array itself, so fromRecord's
     * element writes also change that array.
     */
    protected float[] m_fCali = {1.0f, 1.0f};   // 物理世界とピクセル世界の割合
    protected int m_nUnit;   // 単位

    protected String m_strName; // 名前
    protected boolean m_bShow = true; // 表示/非表示
    protected Paint m_paint;
    protected Paint paint_anchor = null;

    //情報
    protected OverlayTypes.ShapeState m_eDraw = OverlayTypes.ShapeState.ShapeDrawNone;    // 画像の状態
    protected PointF m_ptMoveStart = new PointF(); // 移動する開始座標
    /**
     * Point count used by the anchor loop in draw overrides such as ArrowLineShape, while
     * isLineValid and scaleToView go by m_ptPoints.length instead.
     */
    protected int m_nPtSize = 0;           // 画像は記録するポイントたちのサイズ
    protected PointF[] m_ptPoints = null;   // 画像がつめているポイントの座標
    /**
     * Half the arm length of an anchor cross, so each cross spans 20 pixels across and down.
     */
    public static final float const_offset = 10;  // 画像はつめた点の虚位置
    public static final float const_sel_offset = 36; // Ｐａｉｎｔpathの虚位置

    // 形のrecord
    protected Map<String, Object> m_recordObj;

    public ShapeBase() {

        // The paint starts anti-aliased in stroke style at width 4 with rate 1, and the text size
        // set below replaces the field's initial 14, so new shapes start at 20.
        m_fLineWidth = 4f;
        m_paint = new Paint();
        m_paint.setColor(0xff0000ff);
        m_paint.setStrokeWidth(m_fLineWidth);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setAntiAlias(true);

        paint_anchor = new Paint();
        paint_anchor.setAntiAlias(true);
        m_nTextSize = 20f;
        m_nUnit = 0;
    }

    // 処理する
    public Boolean onPress(float x, float y) {
        // Returns false so a base shape does not take the press.
        return false;
    }

    public void onMove(float x, float y) {

    }

    public void onRelease(float x, float y) {

    }


    public boolean isLineValid() {
        // A line needs at least two points, and only the first two are checked: it is rejected
        // when the second point is at the origin or on the first, e.g. (5,5)-(5,5) or (5,5)-(0,0).
        if (m_ptPoints != null && m_ptPoints.length >=2) {
            if ((m_ptPoints[1].x == 0f && m_ptPoints[1].y == 0) ||
                    (m_ptPoints[1].x == m_ptPoints[0].x && m_ptPoints[1].y == m_ptPoints[0].y)) {
                Log.d(shape_TAG, "shapeline false");
                return false;
            }
            return true;
        }
        return false;
    }

    public void drawAnchor(Canvas canvas, PointF pt, Paint paint) {
        // Draws with its own paint_anchor in opaque black rather than the given paint; a point at
        // (50,50) gives segments from (40,50) to (60,50) and from (50,40) to (50,60).
        paint_anchor.setColor(0xff000000);


        canvas.drawLines(
                new float[]{
                        pt.x - const_offset,
                        pt.y,
                        pt.x + const_offset,
                        pt.y,
                        pt.x,
                        pt.y - const_offset,
                        pt.x,
                        pt.y + const_offset
                },
                paint_anchor
        );
    }

    public OverlayTypes.ShapeState getDrawType() {
        return m_eDraw;
    }

    public void setDrawType(OverlayTypes.ShapeState type) {
        // The measure shape, if any, is kept in the same state as this shape.
        m_eDraw = type;
        if (m_measureShape != null) {
            m_measureShape.setDrawType(type);
        }
    }

    public void setRate(float fRate) {
        // Stroke width is recomputed from the unscaled m_fLineWidth, so calls do not compound:
        // width 4 at rate 1.5 gives 6, then rate 2 gives 8.
        m_fRate = fRate;
        m_paint.setStrokeWidth(m_fLineWidth * m_fRate);
    }

    public Boolean setUnit(int unit) {
        // Stores the unit and always reports false.
        m_nUnit = unit;
        return false;
    }

    public void setCali(float[] fCali) {
        m_fCali = fCali;
    }

    public void setTextSize(float textSize) {
        m_nTextSize = textSize;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public void setSizeFromSrc(float sizeFromSrc) {
        m_nSizeFromSrc = sizeFromSrc;
    }

    protected void translate(float x, float y) {

    }

    public int draw(Canvas canvas, Paint paint) {
        // Default for shapes that draw nothing; overriding shapes such as ArrowLineShape return
        // PAINT_SUCCESS after drawing.
        return PAINT_FAILURE;
    }

    // 形のrecord
    public Map<String, Object> toRecord() {
        // Floats are boxed as Float, the color and unit as Integer and measure_flg as Boolean,
        // matching the casts in fromRecord; the measure shape adds its own entries to the same
        // map.
        if (m_recordObj == null) m_recordObj = new HashMap();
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

        if(m_measureShape != null) {
            m_measureShape.saveState(m_recordObj);
        }
        return m_recordObj;
    }

    public void setVisible(boolean visible) {
        m_bShow = true;
    }

    // 形のfromRecord
    public void fromRecord(HashMap<String, Object> recordObj) {
        // Each key is optional and skipped when absent, but a present value must have the boxed
        // type toRecord wrote, or the cast throws ClassCastException.
        Object obj = recordObj.get("paint_color");
        if (obj != null) {
            m_paint.setColor((int) obj);
        }
        obj = recordObj.get("paint_line");
        if (obj != null) {
            // Sets the unscaled width straight onto the paint; the rate entry handled further down
            // calls setRate, which rescales it, so paint_line 4 with rate 2 ends at stroke 8.
            m_fLineWidth = (Float) obj;
            m_paint.setStrokeWidth(m_fLineWidth);
        }
        obj = recordObj.get("cali_x");
        if (obj != null) {
            m_fCali[0] = (Float) obj;
            // cali_y is read only when cali_x is present, and must then be present too, since a
            // null fails the unboxing.
            m_fCali[1] = (Float) recordObj.get("cali_y");
            setCali(m_fCali);
        }
        obj = recordObj.get("textsize");
        if (obj != null) {
            setTextSize((float) obj);
        }
        obj = recordObj.get("unit");
        if (obj != null) {
            setUnit((int) obj);
        }
        obj = recordObj.get("name");
        if (obj != null) {
            setName((String) obj);
        }
        obj = recordObj.get("rate");
        if (obj != null) {
            setRate((float) obj);
        }
        obj = recordObj.get("src_size");
        if (obj != null) {
            setSizeFromSrc((float) obj);
        }

        obj = recordObj.get("measure_flg");
        if (obj != null) {
            setVisible((Boolean) obj);
        }

        // Runs after this shape's own fields are restored.
        if(m_measureShape != null)
            m_measureShape.fromRecord(recordObj);
    }

    // paint
    public void setPaint(Paint paint) {
        m_paint.set(paint);
        // The copied paint's stroke becomes the new unscaled width and is then multiplied by the
        // current rate: stroke 3 at rate 2 leaves the paint at 6 and m_fLineWidth at 3.
        m_fLineWidth = m_paint.getStrokeWidth();
        m_paint.setStrokeWidth(m_fLineWidth * m_fRate);
    }

    public void setCoords(float[] fPoints) {

    }

    public ShapeBase getMeasureShape() {
        return m_measureShape;
    }

    public Paint getPaint() {
        return m_paint;
    }

    // レスポンスポジションに転換
    public void scaleToView(Canvas canvas, Paint paint, int nWidth, int nHeight,
                            MeasureViewInfo info) {
        if (m_ptPoints != null) {
            // Scale from the shown width to the target width, e.g. nWidth 1920 over a show width
            // of 960 gives 2; the caller's paint stroke is scaled by the same factor and put back
            // at the end.
            float rate = (float) nWidth / info.getShowWidth();
            float fLine = paint.getStrokeWidth();
            paint.setStrokeWidth(fLine * rate);
            int nValX = info.getShowWidth() / info.getRealWidth();
            int nValY = info.getShowHeight() / info.getRealHeight();

            // Copies are kept because the mapping below overwrites m_ptPoints in place for the
            // draw call.
            PointF[] pt_Temp = new PointF[m_ptPoints.length];
            for (int i = 0; i < m_ptPoints.length; i++) {
                pt_Temp[i] = new PointF();
                pt_Temp[i].x = m_ptPoints[i].x;
                pt_Temp[i].y = m_ptPoints[i].y;
                Log.d("shape", "pt[" + i + "]" + pt_Temp[i].x);
            }
            float fRate = 1.0f;
            PointF[] measure_Temp = null;
            if (m_measureShape != null) {
                measure_Temp = new PointF[1];
                measure_Temp[0] = new PointF();
                // Only the measure shape's first point is mapped, so it must hold at least one
                // point; its current rate is saved and replaced by the view rate.
                measure_Temp[0].x = m_measureShape.m_ptPoints[0].x;
                measure_Temp[0].y = m_measureShape.m_ptPoints[0].y;
                fRate = m_measureShape.getRate();
                m_measureShape.setRate(rate);

                // Each branch adds the padding and multiplies by rate; the listed height pairs use
                // the padding's absolute value, the 1944-high targets also add fixed offsets of 16
                // and 252, and any other pair adds the signed padding.
                if (nHeight == 720 && info.getRealHeight() == 720) {
                    m_measureShape.m_ptPoints[0].x =
                            (m_measureShape.m_ptPoints[0].x + Math.abs(info.getPaddingLeft())) * rate ;
                    m_measureShape.m_ptPoints[0].y =
                            (m_measureShape.m_ptPoints[0].y + Math.abs(info.getPaddingTop())) * rate;

                } else if (nHeight == 1944 && info.getRealHeight() == 720) {
                    m_measureShape.m_ptPoints[0].x =
                            (m_measureShape.m_ptPoints[0].x + Math.abs(info.getPaddingLeft())) * rate + 16;
                    m_measureShape.m_ptPoints[0].y =
                            (m_measureShape.m_ptPoints[0].y + Math.abs(info.getPaddingTop())) * rate + 252;

                } else if (nHeight == 1080 && info.getRealHeight() == 1080) {
                    m_measureShape.m_ptPoints[0].x =
                            (m_measureShape.m_ptPoints[0].x + Math.abs(info.getPaddingLeft())) * rate;
                    m_measureShape.m_ptPoints[0].y =
                            (m_measureShape.m_ptPoints[0].y + Math.abs(info.getPaddingTop())) * rate;

                } else if (nHeight == 1944 && info.getRealHeight() == 1080) {
                    m_measureShape.m_ptPoints[0].x =
                            (m_measureShape.m_ptPoints[0].x + Math.abs(info.getPaddingLeft())) * rate + 16;
                    m_measureShape.m_ptPoints[0].y =
                            (m_measureShape.m_ptPoints[0].y + Math.abs(info.getPaddingTop())) * rate + 252;

                } else if (nHeight == 1080 && info.getRealHeight() == 720) {
                    m_measureShape.m_ptPoints[0].x =
                            (m_measureShape.m_ptPoints[0].x + Math.abs(info.getPaddingLeft())) * rate;
                    m_measureShape.m_ptPoints[0].y =
                            (m_measureShape.m_ptPoints[0].y + Math.abs(info.getPaddingTop())) * rate;

                }
                else {
                    m_measureShape.m_ptPoints[0].x =
                            (m_measureShape.m_ptPoints[0].x + info.getPaddingLeft()) * rate;
                    m_measureShape.m_ptPoints[0].y =
                            (m_measureShape.m_ptPoints[0].y + info.getPaddingTop()) * rate;
                }
            }

            // Same mapping as the measure point: x 100 with left padding -20 at rate 2 becomes
            // (100 + 20) * 2 = 240 in the absolute branches but (100 - 20) * 2 = 160 in the last
            // branch.
            for (int i = 0; i < m_ptPoints.length; i++) {
                if (nHeight == 720 && info.getRealHeight() == 720) {
                    m_ptPoints[i].x = (m_ptPoints[i].x + Math.abs(info.getPaddingLeft())) * rate ;
                    m_ptPoints[i].y = (m_ptPoints[i].y + Math.abs(info.getPaddingTop())) * rate;

                } else if (nHeight == 1944 && info.getRealHeight() == 720) {
                    m_ptPoints[i].x = (m_ptPoints[i].x + Math.abs(info.getPaddingLeft())) * rate + 16;
                    m_ptPoints[i].y = (m_ptPoints[i].y + Math.abs(info.getPaddingTop())) * rate + 252;

                } else if (nHeight == 1080 && info.getRealHeight() == 1080) {
                    m_ptPoints[i].x = (m_ptPoints[i].x + Math.abs(info.getPaddingLeft())) * rate;
                    m_ptPoints[i].y = (m_ptPoints[i].y + Math.abs(info.getPaddingTop())) * rate;

                }else if (nHeight == 1944 && info.getRealHeight() == 1080) {
                    m_ptPoints[i].x = (m_ptPoints[i].x + Math.abs(info.getPaddingLeft())) * rate + 16;
                    m_ptPoints[i].y = (m_ptPoints[i].y + Math.abs(info.getPaddingTop())) * rate + 252;

                } else if (nHeight == 1080 && info.getRealHeight() == 720) {
                    m_ptPoints[i].x = (m_ptPoints[i].x + Math.abs(info.getPaddingLeft())) * rate;
                    m_ptPoints[i].y = (m_ptPoints[i].y + Math.abs(info.getPaddingTop())) * rate;

                }
                else {
                    m_ptPoints[i].x = (m_ptPoints[i].x + info.getPaddingLeft()) * rate;
                    m_ptPoints[i].y = (m_ptPoints[i].y + info.getPaddingTop()) * rate;
                }
            }
            // draw reads m_fRate, so it must be set before drawing and restored afterwards.
            float fPrevRate = m_fRate;
            m_fRate = rate;
            Paint pTmp = getTextPaint(nWidth);
            draw(canvas, paint);
            // Restores the coordinates from the copies so the stored shape is unchanged by this
            // view pass.
            for (int i = 0; i < m_ptPoints.length; i++) {
                m_ptPoints[i].x = pt_Temp[i].x;
                m_ptPoints[i].y = pt_Temp[i].y;
            }
            m_fRate = fPrevRate;
            if (measure_Temp != null) {
                m_measureShape.m_ptPoints[0].x = measure_Temp[0].x;
                m_measureShape.m_ptPoints[0].y = measure_Temp[0].y;
                m_measureShape.setRate(fRate);
            }
            // The caller's paint gets its original stroke width back.
            paint.setStrokeWidth(fLine);
            if (pTmp != null) {
                m_paint.set(pTmp);
                if (getMeasureShape() != null) {
                    getMeasureShape().setTextSize(m_nTextSize);
                }
            }

        }
    }

    private Paint getTextPaint(int nWidth) {
        return null;
    }

    public void setText(String text) {

    }

}
