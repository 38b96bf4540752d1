/*
 * Draws a text label with a padded frame and four corner anchors, and lets touch input place it,
 * move it, or resize it by changing the font size. onPress places the first corner or hands the
 * touch to hitTest, which picks resize, move or deselect and records in m_type which corner is
 * dragged. onMove then rescales m_txtSize or shifts the points. Draw rebuilds the frame around the
 * measured text with the opposite corner held fixed, so the layout depends on draw running after
 * each change.
 */
package com.lanreno.overlay2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.lanreno.overlay2.OverlayTypes.ShapeState;

import java.util.HashMap;
import java.util.Map;

public class TextShape extends ShapeBase {
	private static String TAG = "ShapeText";

	private String m_txt = "";
	private Paint m_paintFont;
	private Paint.FontMetrics m_fm;
	private final int const_size = 20;
	/**
	 * Base font size before m_fRate is applied in draw; onMove rescales it and never lets it fall
	 * below 10.
	 */
	private int m_txtSize = 20;
	/**
	 * These index m_ptPoints and double as m_type values: slot PT_LEFT_BOT holds the text
	 * baseline, and PT_RIGHT_TOP marks a drag of slot 4, the top-right anchor, not slot 3.
	 */
	private static final int PT_LEFT_TOP = 0; 
	private static final int PT_RIGHT_BOT = 1; 
	private static final int PT_LEFT_BOT = 2; 
	private static final int PT_RIGHT_TOP = 3; 
	
	/**
	 * Corner being dragged. It starts as PT_RIGHT_BOT, so a new or restored label grows right and
	 * down from slot 0. During a move it is -1, so draw keeps the translated points.
	 */
	private int m_type = PT_RIGHT_BOT;

	public TextShape(Context context) {
		super();
		// points: 0 top left, 1 bottom right, 2 text base, 3 bottom left, 4 top right
		m_nPtSize = 5;
		m_ptPoints = new PointF[m_nPtSize];
		for (int i = 0; i < m_nPtSize; ++i) {
			m_ptPoints[i] = new PointF();
		}
		
	    // Only the color is copied from m_paint at each draw; the frame and anchors use the paint
	    // passed to draw.
	    m_paintFont = new Paint();
	    m_paintFont.setColor(Color.BLACK);
	    m_paintFont.setAntiAlias(true);
	}

	@Override
	public boolean isLineValid() {
		return true;
	}

	/**
	 * Returns PAINT_FAILURE when nothing has been placed yet and PAINT_SUCCESS otherwise. An empty
	 * text draws nothing, not even the frame or anchors.
	 */
	@Override
	public int draw(Canvas canvas, Paint paint) {
		if (m_eDraw == ShapeState.ShapeDrawNone) {
			return PAINT_FAILURE;
		}
		
		if (!m_txt.isEmpty()) {
			m_paintFont.setTextSize(m_txtSize * m_fRate);
			m_paintFont.setColor(m_paint.getColor());
			m_fm = m_paintFont.getFontMetrics();
			float fontWidth = m_paintFont.measureText(m_txt);
			float fontHeight = m_fm.descent - m_fm.ascent;
			
			// Each branch makes the frame the text box widened by 72 both ways, with the baseline
			// 36 in from the left and 36 above the bottom. Slot 0 at (100, 200) and text 50 wide
			// and 24 high give a baseline at (136, 260) and a bottom-right corner at (222, 296).
			if (m_type == PT_RIGHT_BOT) {
				m_ptPoints[PT_LEFT_BOT].x = m_ptPoints[0].x + 36;
				m_ptPoints[PT_LEFT_BOT].y = m_ptPoints[0].y + fontHeight + 36;
				
				m_ptPoints[PT_RIGHT_BOT].x = m_ptPoints[0].x + fontWidth + 72;
				m_ptPoints[PT_RIGHT_BOT].y = m_ptPoints[0].y + fontHeight + 72;
			} else if (m_type == PT_LEFT_TOP) {
				m_ptPoints[PT_LEFT_BOT].x = m_ptPoints[PT_RIGHT_BOT].x - (fontWidth + 36);
				m_ptPoints[PT_LEFT_BOT].y = m_ptPoints[PT_RIGHT_BOT].y - 36;
				
				m_ptPoints[PT_LEFT_TOP].x = m_ptPoints[PT_RIGHT_BOT].x - (fontWidth + 72);
				m_ptPoints[PT_LEFT_TOP].y = m_ptPoints[PT_RIGHT_BOT].y - (fontHeight + 72);
			} else if (m_type == PT_LEFT_BOT) {
				// With slot 4 fixed, slots 0 and 1 are rebuilt from slots 3 and 4 so that the
				// frame and containsPoint see the new box.
				m_ptPoints[PT_LEFT_BOT].x = m_ptPoints[4].x - (fontWidth + 36);
				m_ptPoints[PT_LEFT_BOT].y = m_ptPoints[4].y + fontHeight + 36;
				
				m_ptPoints[3].x = m_ptPoints[4].x - (fontWidth + 72);
				m_ptPoints[3].y = m_ptPoints[4].y + fontHeight + 72;
				
				m_ptPoints[PT_LEFT_TOP].x = m_ptPoints[3].x;
				m_ptPoints[PT_LEFT_TOP].y = m_ptPoints[4].y;
				
				m_ptPoints[PT_RIGHT_BOT].x = m_ptPoints[4].x;
				m_ptPoints[PT_RIGHT_BOT].y = m_ptPoints[3].y;
			} else if (m_type == PT_RIGHT_TOP) {
				m_ptPoints[PT_LEFT_BOT].x = m_ptPoints[3].x + 36;
				m_ptPoints[PT_LEFT_BOT].y = m_ptPoints[3].y - 36;
				
				m_ptPoints[4].x = m_ptPoints[3].x + fontWidth + 72;
				m_ptPoints[4].y = m_ptPoints[3].y - fontHeight - 72;
				
				m_ptPoints[PT_LEFT_TOP].x = m_ptPoints[3].x;
				m_ptPoints[PT_LEFT_TOP].y = m_ptPoints[4].y;
				
				m_ptPoints[PT_RIGHT_BOT].x = m_ptPoints[4].x;
				m_ptPoints[PT_RIGHT_BOT].y = m_ptPoints[3].y;
			}
			
			canvas.drawText(m_txt, m_ptPoints[PT_LEFT_BOT].x, m_ptPoints[PT_LEFT_BOT].y, m_paintFont);
			
			// Slots 3 and 4 are refreshed only here, so while unselected those anchors keep their
			// last drawn positions for hitTest.
			if (m_eDraw != ShapeState.ShapeUnSelect) {
				canvas.drawRect(m_ptPoints[PT_LEFT_TOP].x, m_ptPoints[PT_LEFT_TOP].y, m_ptPoints[PT_RIGHT_BOT].x, m_ptPoints[PT_RIGHT_BOT].y, paint);
				drawAnchor(canvas, m_ptPoints[PT_LEFT_TOP], paint);
				drawAnchor(canvas, m_ptPoints[PT_RIGHT_BOT], paint);
				
				m_ptPoints[3].x = m_ptPoints[PT_LEFT_TOP].x;
				m_ptPoints[3].y = m_ptPoints[PT_RIGHT_BOT].y;
				drawAnchor(canvas, m_ptPoints[3], paint);
				
				m_ptPoints[4].x = m_ptPoints[PT_RIGHT_BOT].x;
				m_ptPoints[4].y = m_ptPoints[PT_LEFT_TOP].y;
				drawAnchor(canvas, m_ptPoints[4], paint);
			} 
			
			
		}
		
		
		return PAINT_SUCCESS;
	}
	
	@Override
	public Boolean onPress(float x, float y ) {
		if (m_eDraw == ShapeState.ShapeDrawNone) {
			m_eDraw = ShapeState.ShapeCreating;
			m_ptPoints[0].x = x;
			m_ptPoints[0].y = y;
			Log.d("Shape", "pt[0].x = " + x + "pt[0].y = " + y);
			return true;
		} else {
			return hitTest(x, y);
		}
	}

	@Override
	public void onMove(float x, float y) {
		if (m_eDraw == ShapeState.ShapeChanging) {
			float scale = 1.0f;
			// Scale is the new x distance from the fixed edge over the current frame width. With
			// edges at 100 and 222, dragging to x 283 gives 183 / 122 = 1.5, turning size 20 into
			// 30. Each move multiplies the current size; a zero-width frame leaves scale at 1.
			if (m_ptPoints[PT_RIGHT_BOT].x != m_ptPoints[PT_LEFT_TOP].x && m_type == PT_RIGHT_BOT) {
				scale = Math.abs(x - m_ptPoints[PT_LEFT_TOP].x) / (Math.abs(m_ptPoints[PT_RIGHT_BOT].x - m_ptPoints[PT_LEFT_TOP].x));
			} else if (m_ptPoints[PT_RIGHT_BOT].x != m_ptPoints[PT_LEFT_TOP].x && m_type == PT_LEFT_TOP) {
				scale = Math.abs(x - m_ptPoints[PT_RIGHT_BOT].x) / (Math.abs(m_ptPoints[PT_RIGHT_BOT].x - m_ptPoints[PT_LEFT_TOP].x));
			} else if (m_ptPoints[3].x != m_ptPoints[4].x && m_type == PT_LEFT_BOT) {
				scale = Math.abs(x - m_ptPoints[4].x) / (Math.abs(m_ptPoints[3].x - m_ptPoints[4].x));
			} else if (m_ptPoints[3].x != m_ptPoints[4].x && m_type == PT_RIGHT_TOP) {
				scale = Math.abs(x - m_ptPoints[3].x) / (Math.abs(m_ptPoints[3].x - m_ptPoints[4].x));
			}
			
			// A drag onto the fixed edge gives 0 and is ignored. The int cast truncates, so 20 *
			// 0.97 becomes 19.
			if (scale != 0) {
				m_txtSize = (int) (m_txtSize * scale);
				if (m_txtSize < 10) {
					m_txtSize = 10;
				}
			}
		} else if (m_eDraw == ShapeState.ShapeMoving) {
			PointF ptCur = new PointF();
			ptCur.x = x;
			ptCur.y = y;
			// Offsets run from the previous move event, since m_ptMoveStart is replaced each time.
			float nOffsetX = ptCur.x - m_ptMoveStart.x;
			float nOffsetY = ptCur.y - m_ptMoveStart.y;
			m_ptMoveStart = ptCur;
			
			translatePoints(nOffsetX, nOffsetY);
		}
	}

	@Override
	public void onRelease(float x, float y) {
		if (m_eDraw == ShapeState.ShapeDrawNone || m_eDraw == ShapeState.ShapeUnSelect) {
			
		} else {
			m_eDraw = ShapeState.ShapeSelected;
		}
	}
	
	/**
	 * Anchors are tried before the body in the order slot 0, 4, 3, 1, each a 72-wide square
	 * centered on the point; where squares overlap the earlier wins. A miss deselects and returns
	 * false.
	 */
	protected Boolean hitTest(float x, float y) {
		PointF ptCur = new PointF();
		ptCur.x = x;
		ptCur.y = y;
		
		RectF rcBound = new RectF(m_ptPoints[PT_LEFT_TOP].x - 36, m_ptPoints[PT_LEFT_TOP].y - 36, 
				m_ptPoints[PT_LEFT_TOP].x + 36, m_ptPoints[PT_LEFT_TOP].y + 36);
		
		if (rcBound.contains(x, y)) {
			m_eDraw = ShapeState.ShapeChanging;
			m_type = PT_LEFT_TOP;
			return true;
		}
		
		rcBound = new RectF(m_ptPoints[4].x - 36, m_ptPoints[4].y - 36, 
				m_ptPoints[4].x + 36, m_ptPoints[4].y + 36);
		
		if (rcBound.contains(x, y)) {
			m_eDraw = ShapeState.ShapeChanging;
			m_type = PT_RIGHT_TOP;
			return true;
		}
		
		rcBound = new RectF(m_ptPoints[3].x - 36, m_ptPoints[3].y - 36, 
				m_ptPoints[3].x + 36, m_ptPoints[3].y + 36);
		
		if (rcBound.contains(x, y)) {
			m_eDraw = ShapeState.ShapeChanging;
			m_type = PT_LEFT_BOT;
			return true;
		}
		
		rcBound = new RectF(m_ptPoints[PT_RIGHT_BOT].x - 36, m_ptPoints[PT_RIGHT_BOT].y - 36, 
				m_ptPoints[PT_RIGHT_BOT].x + 36, m_ptPoints[PT_RIGHT_BOT].y + 36);
		
		if (rcBound.contains(x, y)) {
			m_eDraw = ShapeState.ShapeChanging;
			m_type = PT_RIGHT_BOT;
			return true;
		}
		
		if (containsPoint(x, y)) {
			m_ptMoveStart = ptCur;
			m_eDraw = ShapeState.ShapeMoving;
			m_type = -1;
			return true;
		}
		
		m_eDraw = ShapeState.ShapeUnSelect;
		return false;
	}
	
	/**
	 * RectF.contains counts the left and top edges but not the right and bottom, and an empty
	 * frame contains nothing.
	 */
	protected Boolean containsPoint(float x, float y) {
		RectF rcBound = new RectF(m_ptPoints[PT_LEFT_TOP].x, m_ptPoints[PT_LEFT_TOP].y, 
				m_ptPoints[PT_RIGHT_BOT].x, m_ptPoints[PT_RIGHT_BOT].y);
		
		if (rcBound.contains(x, y)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Moves only slots 0, 1 and 2; draw derives slots 3 and 4 from them when the frame is shown.
	 */
	protected void translatePoints(float x, float y) {
		m_ptPoints[PT_LEFT_TOP].x += x;
		m_ptPoints[PT_LEFT_TOP].y += y;
		
		m_ptPoints[PT_RIGHT_BOT].x += x;
		m_ptPoints[PT_RIGHT_BOT].y += y;
		
		m_ptPoints[PT_LEFT_BOT].x += x;
		m_ptPoints[PT_LEFT_BOT].y += y;
	}
	
	@Override
	protected void translate(float offsetX, float offsetY) {
		m_ptPoints[PT_LEFT_TOP].x += offsetX;
		m_ptPoints[PT_LEFT_TOP].y += offsetY;
		
		m_ptPoints[PT_RIGHT_BOT].x += offsetX;
		m_ptPoints[PT_RIGHT_BOT].y += offsetY;
		
		m_ptPoints[PT_LEFT_BOT].x += offsetX;
		m_ptPoints[PT_LEFT_BOT].y += offsetY;
		
		m_ptPoints[PT_RIGHT_TOP].x += offsetX;
		m_ptPoints[PT_RIGHT_TOP].y += offsetY;
		
		m_ptPoints[4].x += offsetX;
		m_ptPoints[4].y += offsetY;
	}


	@Override
	public void setText(String text) {
		m_txt = text;
	}
	
	@Override
	public Map<String, Object> toRecord() {
		// Slots 3 and 4 and m_type are not stored, so a restored label is laid out again from slot
		// 0 at its next draw.
		m_recordObj = new HashMap<String, Object>();
		m_recordObj.put("type", this.getClass().getName());
		
		m_recordObj.put("startx", m_ptPoints[0].x);
		m_recordObj.put("starty", m_ptPoints[0].y);
		
		m_recordObj.put("endx", m_ptPoints[1].x);
		m_recordObj.put("endy", m_ptPoints[1].y);
		
		m_recordObj.put("basex", m_ptPoints[2].x);
		m_recordObj.put("basey", m_ptPoints[2].y);
		
		m_recordObj.put("drawtype", m_eDraw);
		m_recordObj.put("fontsize", m_txtSize);
		m_recordObj.put("txtcontent", m_txt);
		
		return super.toRecord();
	}
	
	@Override
	public void fromRecord(HashMap<String, Object> recordData) {
		
		// A missing key fails on unboxing with NullPointerException, and a value of another type
		// with ClassCastException.
		m_ptPoints[0].x = (Float) recordData.get("startx");
		m_ptPoints[0].y = (Float) recordData.get("starty");
		
		m_ptPoints[1].x = (Float) recordData.get("endx");
		m_ptPoints[1].y = (Float) recordData.get("endy");
		
		m_ptPoints[2].x = (Float) recordData.get("basex");
		m_ptPoints[2].y = (Float) recordData.get("basey");
		
		m_eDraw =  (ShapeState) recordData.get("drawtype");
		m_txt = (String) recordData.get("txtcontent");
		m_txtSize = (Integer) recordData.get("fontsize");
		super.fromRecord(recordData);
	}

}
