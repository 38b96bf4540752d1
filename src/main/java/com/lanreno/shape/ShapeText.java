/*
 * Draws one line of text at a scalable size inside a selection box, and lets touch input create,
 * move and resize it. hitTest and hitHandle choose the mode and which corner handle is held.
 * dragTo turns the pointer position into a new text size or an offset, and drawShape then lays the
 * box out again from the measured text and the corner that stays fixed. Every method reads and
 * writes the shared five-point array, the draw state and m_type, so the box only catches up with a
 * new size on the next drawShape. toRecord and fromRecord save and restore the points, state, size
 * and text.
 */
package com.lanreno.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.lanreno.shape.ShapeDefs.DrawState;
import com.gardera.video.display.DeviceConfig;

import java.util.HashMap;
import java.util.Map;

public class ShapeText extends Shape {
	private static String TAG = "ShapeText";
	
	private Paint m_paintFont;

	private Paint.FontMetrics m_fm;
	
	/**
	 * While this is empty, drawShape neither draws nor updates any point.
	 */
	private String m_txt = "";
	
	private static final int PT_LEFT_TOP = 0;
	private static final int PT_RIGHT_BOT = 1;
	private static final int PT_LEFT_BOT = 2;
	/**
	 * After a selected draw, index 3 holds the left x and bottom y, and index 4 holds the right x
	 * and top y.
	 */
	private static final int PT_RIGHT_TOP = 3;
	/**
	 * Default text size is 20 scaled by DeviceConfig.m_pixDensity and truncated to int; dragTo
	 * never lets the size fall below half of it.
	 */
	private final int const_size = (int)(20*DeviceConfig.m_pixDensity);
	private int m_txtSize = const_size;

	/**
	 * Names the handle being dragged, and drawShape keeps the opposite corner fixed. It starts as
	 * PT_RIGHT_BOT, so a new shape grows right and down from the first touch point. It is -1 while
	 * moving, which matches no layout branch, so the box is not laid out again.
	 */
	private int m_type = PT_RIGHT_BOT;
	
	// points: 0 and 1 are the box corners, 2 is the text base,
	// 3 and 4 are the two other box corners
	public ShapeText(Context context){

		// The context is not used here, but UndoManager.loadFromFile rebuilds shapes through this
		// Context constructor by reflection.
		m_nPtSize = 5;
		m_ptPoints = new PointF[m_nPtSize];
		for(int i = 0; i < m_nPtSize; i++) {
			m_ptPoints[i] = new PointF();
		}
		
		
		m_paintFont = new Paint();
		m_paintFont.setColor(Color.BLACK);
		m_paintFont.setAntiAlias(true);
	}

	@Override
	public int drawShape(Canvas g, Paint paint){
		// Nothing is drawn until the first touch in hitTest has placed point 0.
		if (m_eDraw == DrawState.ShapeDrawNone) {
			return PAINT_FAILURE;
		}
		// Empty text still reports PAINT_SUCCESS, though nothing is drawn.
		if(!m_txt.isEmpty()) {
			m_paintFont.setTextSize(m_txtSize);
			m_paintFont.setColor(m_paint.getColor());
			m_fm = m_paintFont.getFontMetrics();
			float txtWide = m_paintFont.measureText(m_txt);
			// The height spans the full ascent-to-descent range of the font, not just the glyphs
			// of this string.
			float txtHigh = m_fm.descent - m_fm.ascent;

			// Point 0 stays fixed. For example, with point 0 at (100,100), offset 10, width 50 and
			// height 30, the text goes at (110,140) and point 1 at (170,150).
			if(m_type == PT_RIGHT_BOT) {
				m_ptPoints[PT_LEFT_BOT].x = m_ptPoints[PT_LEFT_TOP].x + const_sel_offset;
				m_ptPoints[PT_LEFT_BOT].y = m_ptPoints[PT_LEFT_TOP].y + txtHigh + const_sel_offset;
				m_ptPoints[PT_RIGHT_BOT].x = m_ptPoints[PT_LEFT_TOP].x + txtWide + const_sel_offset*2;
				m_ptPoints[PT_RIGHT_BOT].y = m_ptPoints[PT_LEFT_TOP].y + txtHigh + const_sel_offset*2;
				
			} else if(m_type == PT_LEFT_TOP) {
				// Point 1 stays fixed, and point 0 is placed text size plus twice the offset up
				// and to the left of it.
				m_ptPoints[PT_LEFT_BOT].x = m_ptPoints[PT_RIGHT_BOT].x - (const_sel_offset + txtWide);
				m_ptPoints[PT_LEFT_BOT].y = m_ptPoints[PT_RIGHT_BOT].y - const_sel_offset;
				m_ptPoints[PT_LEFT_TOP].x = m_ptPoints[PT_RIGHT_BOT].x - (txtWide + const_sel_offset*2);
				m_ptPoints[PT_LEFT_TOP].y = m_ptPoints[PT_RIGHT_BOT].y - (txtHigh + const_sel_offset*2);
				
			} else if(m_type == PT_LEFT_BOT) {
				// Point 4 (the top-right corner) stays fixed and the box extends left and down;
				// points 0 and 1 are then rebuilt from points 3 and 4.
				m_ptPoints[PT_LEFT_BOT].x = m_ptPoints[4].x - (const_sel_offset + txtWide);
				m_ptPoints[PT_LEFT_BOT].y = m_ptPoints[4].y + txtHigh + const_sel_offset;
				m_ptPoints[PT_RIGHT_TOP].x = m_ptPoints[4].x - (txtWide + const_sel_offset*2);
				m_ptPoints[PT_RIGHT_TOP].y = m_ptPoints[4].y + txtHigh + const_sel_offset*2;
				
				m_ptPoints[PT_LEFT_TOP].x = m_ptPoints[PT_RIGHT_TOP].x;
				m_ptPoints[PT_LEFT_TOP].y = m_ptPoints[4].y;
				
				m_ptPoints[PT_RIGHT_BOT].x = m_ptPoints[4].x;
				m_ptPoints[PT_RIGHT_BOT].y = m_ptPoints[PT_RIGHT_TOP].y;
			} else if(m_type == PT_RIGHT_TOP) {
				// Point 3 (the bottom-left corner) stays fixed and the box extends right and up;
				// points 0 and 1 are then rebuilt from points 3 and 4.
				m_ptPoints[PT_LEFT_BOT].x = m_ptPoints[PT_RIGHT_TOP].x + const_sel_offset;
				m_ptPoints[PT_LEFT_BOT].y = m_ptPoints[PT_RIGHT_TOP].y - const_sel_offset;
				m_ptPoints[4].x = m_ptPoints[PT_RIGHT_TOP].x + txtWide + const_sel_offset*2;
				m_ptPoints[4].y = m_ptPoints[PT_RIGHT_TOP].y - txtHigh - const_sel_offset*2;
				
				m_ptPoints[PT_LEFT_TOP].x = m_ptPoints[PT_RIGHT_TOP].x;
				m_ptPoints[PT_LEFT_TOP].y = m_ptPoints[4].y;
				
				m_ptPoints[PT_RIGHT_BOT].x = m_ptPoints[4].x;
				m_ptPoints[PT_RIGHT_BOT].y = m_ptPoints[PT_RIGHT_TOP].y;
			}
			
			// Point 2 is passed as the baseline position that Canvas.drawText expects.
			g.drawText(m_txt, m_ptPoints[PT_LEFT_BOT].x, m_ptPoints[PT_LEFT_BOT].y, m_paintFont);

			// An unselected shape shows only its text, and points 3 and 4 are not refreshed.
			if(m_eDraw != DrawState.ShapeUnSelect) {
				g.drawRect(m_ptPoints[PT_LEFT_TOP].x, m_ptPoints[PT_LEFT_TOP].y, m_ptPoints[PT_RIGHT_BOT].x, m_ptPoints[PT_RIGHT_BOT].y, m_paint);
				drawAnchor(g, m_ptPoints[PT_LEFT_TOP], m_paint);
				drawAnchor(g, m_ptPoints[PT_RIGHT_BOT], m_paint);
				
				// Points 3 and 4 are refreshed from the corners just laid out, so hitHandle and
				// the two layouts that use them as anchors see the current box.
				m_ptPoints[PT_RIGHT_TOP].x = m_ptPoints[PT_LEFT_TOP].x;
				m_ptPoints[PT_RIGHT_TOP].y = m_ptPoints[PT_RIGHT_BOT].y;
				drawAnchor(g, m_ptPoints[PT_RIGHT_TOP], m_paint);
				
				m_ptPoints[4].x = m_ptPoints[PT_RIGHT_BOT].x;
				m_ptPoints[4].y = m_ptPoints[PT_LEFT_TOP].y;
				drawAnchor(g, m_ptPoints[4], m_paint);
			}
		}
		
		return PAINT_SUCCESS;
	}

	@Override
	public Boolean hitTest(float x, float y) {
		
		// The first touch only places point 0; drawShape builds the rest of the box from it.
		if(m_eDraw == DrawState.ShapeDrawNone) {
			m_eDraw = DrawState.ShapeCreating;
			m_ptPoints[PT_LEFT_TOP].x = x;
			m_ptPoints[PT_LEFT_TOP].y = y;
			Log.d("Shape", "pt[0].x = " + x + "pt[0].y = " + y);
			return true;
		} else{ 
			return hitHandle(x, y);
		}
	}

	@Override
	public void dragTo(float x, float y) {
		
		if(m_eDraw == DrawState.ShapeChanging) {
			float dx = 1;
			float tmpx1 = 0;
			float tmpx2 = 0;
			// The scale factor is the pointer's distance from the fixed corner divided by the box
			// width that drawShape last laid out. For example, with the anchor at x=100, a width
			// of 70 and the pointer at x=240, dx is 2 and the size doubles. A zero width leaves dx
			// at 1.
			if(m_ptPoints[PT_RIGHT_BOT].x != m_ptPoints[PT_LEFT_TOP].x && m_type == PT_RIGHT_BOT) {
				tmpx1 = Math.abs(x - m_ptPoints[PT_LEFT_TOP].x);
				tmpx2 = Math.abs(m_ptPoints[PT_RIGHT_BOT].x - m_ptPoints[PT_LEFT_TOP].x);
				dx =  tmpx1 / tmpx2;
			} else if(m_ptPoints[PT_RIGHT_BOT].x != m_ptPoints[PT_LEFT_TOP].x && m_type == PT_LEFT_TOP) {
				tmpx1 = Math.abs(x - m_ptPoints[PT_RIGHT_BOT].x);
				tmpx2 = Math.abs(m_ptPoints[PT_RIGHT_BOT].x - m_ptPoints[PT_LEFT_TOP].x);
				dx =  tmpx1 / tmpx2;
			} else if(m_ptPoints[PT_RIGHT_TOP].x != m_ptPoints[4].x && m_type == PT_LEFT_BOT) {
				tmpx1 = Math.abs(x - m_ptPoints[4].x);
				tmpx2 = Math.abs(m_ptPoints[PT_RIGHT_TOP].x - m_ptPoints[4].x);
				dx =  tmpx1 / tmpx2;
			} else if(m_ptPoints[PT_RIGHT_TOP].x != m_ptPoints[4].x && m_type == PT_RIGHT_TOP) {
				tmpx1 = Math.abs(x - m_ptPoints[PT_RIGHT_TOP].x);
				tmpx2 = Math.abs(m_ptPoints[PT_RIGHT_TOP].x - m_ptPoints[4].x);
				dx =  tmpx1 / tmpx2;
			}
			
			// dx is 0 when the pointer sits on the anchor's x; skipping that keeps the size from
			// dropping to 0.
			if(dx != 0) {
				// The int cast truncates, so a size of 25 scaled by 1.5 becomes 37.
				m_txtSize = (int) (m_txtSize * dx);
				if(m_txtSize < const_size/2)
					m_txtSize = const_size/2;
			}
		} else if(m_eDraw == DrawState.ShapeMoving) {
			PointF point = new PointF();
			point.x = x;
			point.y = y;

			// The delta is taken from the previous event, not from where the drag began, so every
			// call moves the box only by the latest step.
			float dx = point.x - m_ptMoveStart.x;
			float dy = point.y - m_ptMoveStart.y;
			
			m_ptMoveStart = point;
			
			offset(dx,dy);
		}
		
	}

	@Override
	public void endDrag(float x, float y) {
		// Creating, changing and moving all end in ShapeSelected.
		if(m_eDraw == DrawState.ShapeDrawNone || m_eDraw == DrawState.ShapeUnSelect)
			return;
		
		m_eDraw = DrawState.ShapeSelected;
		
	}
	
	protected Boolean hitHandle(float x, float y) {
		PointF point = new PointF();
		point.x = x;
		point.y = y;
		
		Boolean result = true;
		
		// Each handle hit area is a square of side 2*const_sel_offset centred on its corner.
		// Corners are tried in the order 0, 4, 3, 1, so where areas overlap the earlier one wins.
		RectF r1 = new RectF(m_ptPoints[PT_LEFT_TOP].x - const_sel_offset,
				             m_ptPoints[PT_LEFT_TOP].y - const_sel_offset, 
				             m_ptPoints[PT_LEFT_TOP].x + const_sel_offset,
				             m_ptPoints[PT_LEFT_TOP].y + const_sel_offset);
		if(r1.contains(x, y)) {
			m_eDraw = DrawState.ShapeChanging;
			m_type = PT_LEFT_TOP;
			return result;
		}
		
		RectF r2 = new RectF(m_ptPoints[4].x - const_sel_offset,
				             m_ptPoints[4].y - const_sel_offset, 
				             m_ptPoints[4].x + const_sel_offset,
				             m_ptPoints[4].y + const_sel_offset);
		if(r2.contains(x, y)) {
			m_eDraw = DrawState.ShapeChanging;
			m_type = PT_RIGHT_TOP;
			return result;
		}

		RectF r3 = new RectF(m_ptPoints[PT_RIGHT_TOP].x - const_sel_offset,
				             m_ptPoints[PT_RIGHT_TOP].y - const_sel_offset, 
				             m_ptPoints[PT_RIGHT_TOP].x + const_sel_offset,
				             m_ptPoints[PT_RIGHT_TOP].y + const_sel_offset);
		if(r3.contains(x, y)) {
			m_eDraw = DrawState.ShapeChanging;
			m_type = PT_LEFT_BOT;
			return result;
		}
		
		RectF r4 = new RectF(m_ptPoints[PT_RIGHT_BOT].x - const_sel_offset,
				             m_ptPoints[PT_RIGHT_BOT].y - const_sel_offset, 
				             m_ptPoints[PT_RIGHT_BOT].x + const_sel_offset,
				             m_ptPoints[PT_RIGHT_BOT].y + const_sel_offset);
		if(r4.contains(x, y)) {
			m_eDraw = DrawState.ShapeChanging;
			m_type = PT_RIGHT_BOT;
			return result;
		}
		
		// A touch inside the box starts a move from this point.
		if(containsPoint(x,y)){
			m_ptMoveStart = point;
			m_eDraw = DrawState.ShapeMoving;
			m_type = -1;
			return result;
		}
		
		// A touch that misses both the handles and the box deselects the shape and reports no hit.
		result = false;
		m_eDraw = DrawState.ShapeUnSelect;
		return result;
	}
	
	protected Boolean containsPoint(float x, float y) {
		// RectF.contains is half-open and is false unless left < right and top < bottom; every
		// layout in drawShape puts point 0 above and to the left of point 1.
		RectF rf = new RectF(m_ptPoints[PT_LEFT_TOP].x, m_ptPoints[PT_LEFT_TOP]. y,
				             m_ptPoints[PT_RIGHT_BOT].x, m_ptPoints[PT_RIGHT_BOT].y);
		Boolean bInshape = rf.contains(x, y);
		if(bInshape)
			return true;
		else
			return false;
	 }
	
	protected void offset(float dx, float dy) {
		// Only points 0, 1 and 2 are moved; points 3 and 4 catch up on the next selected draw.
		m_ptPoints[PT_LEFT_TOP].x += dx;
		m_ptPoints[PT_LEFT_TOP].y += dy;

		m_ptPoints[PT_RIGHT_BOT].x += dx;
		m_ptPoints[PT_RIGHT_BOT].y += dy;

		m_ptPoints[PT_LEFT_BOT].x += dx;
		m_ptPoints[PT_LEFT_BOT].y += dy;
	 }
	
	@Override
	public void setText(String txt) {
    	m_txt = txt;
    }
	
	@Override
	public Map<String, Object> toRecord() {
		// These keys must match those read in fromRecord. Points 3 and 4 and m_type are not
		// stored, because drawShape rebuilds them.
		m_recordObj = new HashMap<String , Object>();
		m_recordObj.put("type",getClass().getName());
		m_recordObj.put("startx",m_ptPoints[PT_LEFT_TOP].x);
		m_recordObj.put("starty",m_ptPoints[PT_LEFT_TOP].y);
		m_recordObj.put("endx",m_ptPoints[PT_RIGHT_BOT].x);
		m_recordObj.put("endy",m_ptPoints[PT_RIGHT_BOT].y);
		m_recordObj.put("basex",m_ptPoints[PT_LEFT_BOT].x);
		m_recordObj.put("basey",m_ptPoints[PT_LEFT_BOT].y);
		m_recordObj.put("drawtype",m_eDraw);
		m_recordObj.put("fontsize",m_txtSize);
		m_recordObj.put("txtcontent",m_txt);
		return super.toRecord();
	}
	
	@Override
	public void fromRecord(HashMap<String, Object> record) {
		// The values arrive as the Float and Integer objects that autoboxing produced in toRecord;
		// if a key is missing, unboxing null throws NullPointerException.
		m_ptPoints[PT_LEFT_TOP].x = (Float) record.get("startx");
		m_ptPoints[PT_LEFT_TOP].y = (Float) record.get("starty");
		m_ptPoints[PT_RIGHT_BOT].x = (Float) record.get("endx");
		m_ptPoints[PT_RIGHT_BOT].y = (Float) record.get("endy");
		m_ptPoints[PT_LEFT_BOT].x = (Float) record.get("basex");
		m_ptPoints[PT_LEFT_BOT].y = (Float) record.get("basey");
		m_eDraw = (DrawState) record.get("drawtype");
		m_txt = (String) record.get("txtcontent");
		m_txtSize = (Integer) record.get("fontsize");
		
		super.fromRecord(record);
	}

	@Override
	public boolean isLineValid() {
		return true;
	}
}
