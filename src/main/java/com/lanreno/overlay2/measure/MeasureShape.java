/*
 * Draws a text box at an anchor point listing a name and measured quantities, and lets the user
 * drag that box. Each setMeasure* call stores a raw value and rebuilds the formatted strings for
 * the current unit in updateMeasureStrings. draw() gathers the non-empty strings through
 * updateLabels, sizes a box from the font metrics and moves it inside the canvas, and that box
 * becomes mTextRect. onPress hit-tests mTextRect from the last draw and enters ShapeMoving, onMove
 * shifts the anchor and sets m_move, and onRelease unselects. Once m_move is set, setAnchor and
 * setAnchorBetween are ignored, so a dragged position is kept; saveState and fromRecord persist
 * it.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanreno.overlay2.OverlayTypes.ShapeState;
import com.lanreno.overlay2.R;
import com.lanreno.overlay2.ShapeBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureShape extends ShapeBase {
	/**
	 * Raw measured values. A string is rebuilt only while its value is non-zero, so a value set
	 * back to zero keeps its earlier string on the label.
	 */
	private float m_fMeasureLength = new Float(0);
	private float m_fMeasureHeight = new Float(0);
	private float m_fMeasureWidth = new Float(0);
	private float m_fMeasureArea = new Float(0);
	private float m_fMeasurePerimeter = new Float(0);	
	private float m_fMeasureArcLength = new Float(0);
	private float m_fMeasureAngle = new Float(0); 

	/**
	 * When false, draw still lays out the box but paints nothing.
	 */
	boolean m_bShow = true;
	/**
	 * Multiplies m_textSize when drawing, so text scales with the view.
	 */
	protected float m_fRate = 1.0f;
	protected float m_fScalebar = 1.0f;
	private float m_fPreScalebar = 1.0f;
	private String m_strMeasureLength = "";
	private String m_strMeasureHeight = "";
	private String m_strMeasureWidth = "";
	private String m_strMeasureArea = "";
	private String m_strMeasureAngle = "";
	private String m_strMeasureArcLength = "";
	private String m_strMeasureRadius = "";
	private String m_strMeasurePerimeter = "";
	private String m_strName = "";
	private float m_textSize = 14.0f;
	/**
	 * Label, value rounded to whole units, unit. Example: a length of 1234.6 shown in mm becomes
	 * 1.2346, which prints as "1 mm".
	 */
	private final String FORMATE_VALUE = "%s:%.0f %s";
	/**
	 * Set on the first drag step. From then on the owner's setAnchor calls no longer move the box,
	 * and the flag is saved with the anchor.
	 */
	private boolean m_move = false;
	
	Paint m_paintInfo;
	Paint m_paintBorder;
	Paint m_paintFont;
	/**
	 * Lines to draw, rebuilt by updateLabels on every draw.
	 */
	List<String> m_lStr;
	Context m_context;
	
	private UnitType m_Unit;
	
	/**
	 * Recomputed in draw and then moved in place by fitRectToCanvas into canvas coordinates.
	 * selectAt hit-tests against it, so a press tests against the box from the most recent draw.
	 */
	private RectF mTextRect;

    public MeasureShape(Context context) {
    	// This class reads and writes only index 0, which is the box's anchor.
    	m_nPtSize = 4;
    	m_ptPoints = new PointF[m_nPtSize]; 
        for (int i = 0; i < m_nPtSize; ++i) 
        	m_ptPoints[i] = new PointF(); 
        m_lStr = new ArrayList<String>();
        m_paintInfo = new Paint();
        m_paintInfo.setColor(Color.WHITE);
        m_paintInfo.setStyle(Style.FILL);
        m_paintBorder = new Paint();
        m_paintBorder.setColor(Color.BLUE);
        m_paintBorder.setStyle(Style.STROKE);
        m_paintFont = new Paint();
        m_paintFont.setColor(Color.BLACK);
        m_paintFont.setAntiAlias(true);
        m_Unit = UnitType.ut_um;
        m_context = context;
        mTextRect = new RectF();
    }
    
	/**
	 * setUnit maps 0 to 3 onto um, mm, cm and inch and any other value onto ut_pixel, so ut_other
	 * is never chosen there.
	 */
	public enum UnitType {
		ut_um, ut_mm, ut_cm, ut_inch, ut_pixel, ut_other;
	}
	
    
	@Override
	public int draw(Canvas canvas,  Paint paint) {
        updateLabels();	//update label string
        // right accumulates the widest line and bottom is set after the loop, while left and top
        // are set later by fitRectToCanvas.
        mTextRect.left = 0;
        mTextRect.top = 0;
        mTextRect.right = 0;
        
		// Example: text size 14 at rate 2 draws 28-pixel text.
		m_paintFont.setTextSize(m_textSize * (m_fRate * 1.0f));
		//get text height
		Paint.FontMetrics fm = m_paintFont.getFontMetrics();		
		float totalHeight = 0f;
		for(int i=0; i<m_lStr.size(); ++i) {
			String s = m_lStr.get(i);
			float fW = m_paintFont.measureText(s);
			if(mTextRect.right < fW)
				mTextRect.right = fW;	
			// fm.top is negative, so bottom minus top gives the full line height. Three lines of
			// height 20 give a box bottom of 65 after the padding of 5.
			float txtHeight = fm.bottom - fm.top;
			totalHeight += txtHeight;
		}	
		mTextRect.bottom = totalHeight + 5;
		mTextRect.right += 5;
		
		// fitRectToCanvas returns the same object it moves, so bg and mTextRect refer to one
		// rectangle.
		RectF bg = fitRectToCanvas(mTextRect, canvas);
		
		if(m_bShow) {
			// Nothing is shown while the owning shape is still being created, and an unselected
			// box is drawn at alpha 150 so it is partly transparent.
			if(m_eDraw != ShapeState.ShapeCreating) {
				//draw background
				if(m_eDraw == ShapeState.ShapeUnSelect) 
					m_paintInfo.setAlpha(150);
				else 
					m_paintInfo.setAlpha(255);
				
				canvas.drawRoundRect(mTextRect, 4, 4, m_paintInfo);
				// drawText takes a baseline, so y advances by one line height before each line.
				// The first baseline therefore sits one line below the box top, and the text is
				// inset 4 pixels from the left.
				float txtY = bg.top;
				for(int i=0; i<m_lStr.size(); ++i) {
					String s = m_lStr.get(i);
					float txtHeight = fm.bottom - fm.top;
					txtY += txtHeight + 0;
					canvas.drawText(s, bg.left + 4*1f, txtY, m_paintFont);
				}
			}
		}

		return PAINT_SUCCESS;
	}
	
	/**
	 * Synchronized with updateMeasureStrings so that the list is not rebuilt while the strings are
	 * being reassigned. removeAll on the list itself empties it, and lines are then added in a
	 * fixed order: name, length, height, width, area, perimeter, angle, arc length.
	 */
	synchronized	private void updateLabels() {	
        m_lStr.removeAll(m_lStr);
        if(m_strName.isEmpty() == false)
        	m_lStr.add(m_strName);
        if(m_strMeasureLength.isEmpty() == false)
        	m_lStr.add(m_strMeasureLength);
        if(m_strMeasureHeight.isEmpty() == false)
        	m_lStr.add(m_strMeasureHeight);
        if(m_strMeasureWidth.isEmpty() == false)
        	m_lStr.add(m_strMeasureWidth);
        if(m_strMeasureArea.isEmpty() == false)
        	m_lStr.add(m_strMeasureArea);
        if(m_strMeasurePerimeter.isEmpty() == false)
        	m_lStr.add(m_strMeasurePerimeter);
        if(m_strMeasureAngle.isEmpty() == false)
        	m_lStr.add(m_strMeasureAngle);
        if(m_strMeasureArcLength.isEmpty() == false)
        	m_lStr.add(m_strMeasureArcLength);
		
	}
	
	@Override
	public void setName(String name) {
		m_strName = name;
	}

	/**
	 * Each setter returns the result of updateMeasureStrings, which is always true.
	 */
	public Boolean setMeasureLength(float fLength ) {
		m_fMeasureLength = fLength;
		return updateMeasureStrings();
	}
	
	public Boolean hasLength() {
		return !isZero(m_fMeasureLength);
	}

	public Boolean setMeasureArea(float fArea ) {
		m_fMeasureArea = fArea;
		return updateMeasureStrings();
	}
	
	public Boolean setMeasurePerimeter(float fPerimeter) {
		m_fMeasurePerimeter = fPerimeter;		
		return updateMeasureStrings();
	}
	
	public Boolean setMeasureWidth(float fWidth) {
		m_fMeasureWidth = fWidth;		
		return updateMeasureStrings();
	}
	
	public Boolean setMeasureHeight(float fHeight) {
		m_fMeasureHeight = fHeight;		
		return updateMeasureStrings();
	}
	
	public Boolean setMeasureArcLength(float fArcLen) {
		m_fMeasureArcLength = fArcLen;
		return updateMeasureStrings();
	}

	public Boolean setMeasureAngle(float fAngle) {
	    // A change smaller than 0.001 skips the rebuild and still returns true.
	    if(Math.abs(m_fMeasureAngle - fAngle) < 0.001) {
	        return true;
	    }
		m_fMeasureAngle = fAngle;
		return updateMeasureStrings();
	}
	
	/**
	 * Values are held in micrometres: mm divides by 1e3, cm by 1e4, inch by 25400. Area divides by
	 * the squared factor, for example 6.4516e8 = 25400^2.
	 */
	synchronized private Boolean updateMeasureStrings() {
		// m_context must be non-null, because the labels come from string resources.
		Resources res = m_context.getResources();

		if(isZero(m_fMeasureLength) == false) {
			switch(m_Unit) {
			case ut_um:
				m_strMeasureLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_length), m_fMeasureLength, "\u00b5m");
				break;
			case ut_mm:
				m_strMeasureLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_length), m_fMeasureLength / 1e3f, "mm");
				break;
			case ut_cm:
				m_strMeasureLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_length), m_fMeasureLength / 1e4f, "cm");
				break;
			case ut_inch:
				// Example: 50800 shown in inches is 50800 / 25400 = 2, printed as "2 inch".
				m_strMeasureLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_length),  m_fMeasureLength / 25400.0, "inch");
				break;
			default:
				// ut_pixel and ut_other both land here and show the raw value with "pix".
				m_strMeasureLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_length),  m_fMeasureLength, "pix");
				break;
			}
			
		}
		
		if(isZero(m_fMeasureWidth) == false) {
			switch(m_Unit) {
			case ut_um:
				m_strMeasureWidth = String.format(FORMATE_VALUE, res.getString(R.string.edit_width), m_fMeasureWidth, "\u00b5m");
				break;
			case ut_mm:
				m_strMeasureWidth = String.format(FORMATE_VALUE, res.getString(R.string.edit_width), m_fMeasureWidth / 1e3f, "mm");
				break;
			case ut_cm:
				m_strMeasureWidth = String.format(FORMATE_VALUE, res.getString(R.string.edit_width), m_fMeasureWidth / 1e4f, "cm");
				break;
			case ut_inch:
				m_strMeasureWidth = String.format(FORMATE_VALUE, res.getString(R.string.edit_width), m_fMeasureWidth / 25400.0, "inch");
				break;
			default:
				m_strMeasureWidth = String.format(FORMATE_VALUE, res.getString(R.string.edit_width), m_fMeasureWidth, "pix");
				break;
			}
		}
		
		if(isZero(m_fMeasureHeight) == false) {
			switch(m_Unit) {
			case ut_um:
				m_strMeasureHeight = String.format(FORMATE_VALUE, res.getString(R.string.edit_height), m_fMeasureHeight, "\u00b5m");
				break;
			case ut_mm:
				m_strMeasureHeight = String.format(FORMATE_VALUE, res.getString(R.string.edit_height), m_fMeasureHeight / 1e3f, "mm");
				break;
			case ut_cm:
				m_strMeasureHeight = String.format(FORMATE_VALUE, res.getString(R.string.edit_height), m_fMeasureHeight / 1e4f, "cm");
				break;
			case ut_inch:
				m_strMeasureHeight = String.format(FORMATE_VALUE, res.getString(R.string.edit_height), m_fMeasureHeight / 25400.0, "inch");
				break;
			default:
				m_strMeasureHeight = String.format(FORMATE_VALUE, res.getString(R.string.edit_height), m_fMeasureHeight, "pix");
				break;
			}
		}
		
		if(isZero(m_fMeasureArea) == false) {
			switch(m_Unit) {
			case ut_um:
				m_strMeasureArea = String.format(FORMATE_VALUE, res.getString(R.string.edit_area), m_fMeasureArea, "Sq\u00b5m");
				break;
			case ut_mm:
				m_strMeasureArea = String.format(FORMATE_VALUE, res.getString(R.string.edit_area), m_fMeasureArea / 1e6f, "Sqmm");
				break;
			case ut_cm:
				m_strMeasureArea = String.format(FORMATE_VALUE, res.getString(R.string.edit_area), m_fMeasureArea / 1e8f, "Sqcm");
				break;
			case ut_inch:
				// Example: 1.29032e9 divided by 6.4516e8 gives "2 Sqinch".
				m_strMeasureArea = String.format(FORMATE_VALUE, res.getString(R.string.edit_area), m_fMeasureArea / 6.4516e8, "Sqinch");
				break;
			default:
				m_strMeasureArea = String.format(FORMATE_VALUE, res.getString(R.string.edit_area), m_fMeasureArea, "Sqpix");
				break;
			}
		}

		if(isZero(m_fMeasurePerimeter) == false) {
			switch(m_Unit) {
			case ut_um:
				m_strMeasurePerimeter = String.format(FORMATE_VALUE, res.getString(R.string.edit_perimeter), m_fMeasurePerimeter, "\u00b5m");
				break;
			case ut_mm:
				m_strMeasurePerimeter = String.format(FORMATE_VALUE, res.getString(R.string.edit_perimeter), m_fMeasurePerimeter / 1e3f, "mm");
				break;
			case ut_cm:
				m_strMeasurePerimeter = String.format(FORMATE_VALUE, res.getString(R.string.edit_perimeter), m_fMeasurePerimeter / 1e4f, "cm");
				break;
			case ut_inch:
				m_strMeasurePerimeter = String.format(FORMATE_VALUE, res.getString(R.string.edit_perimeter), m_fMeasurePerimeter / 25400.0, "inch");
				break;
			default:
				m_strMeasurePerimeter = String.format(FORMATE_VALUE, res.getString(R.string.edit_perimeter),  m_fMeasurePerimeter, "pix");
				break;
			}
		}		
		
		if(isZero(m_fMeasureArcLength) == false) {
			switch(m_Unit) {
			case ut_um:
				m_strMeasureArcLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_arclen), m_fMeasureArcLength, "\u00b5m");
				break;
			case ut_mm:
				m_strMeasureArcLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_arclen), m_fMeasureArcLength / 1e3f, "mm");
				break;
			case ut_cm:
				m_strMeasureArcLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_arclen), m_fMeasureArcLength / 1e4f, "cm");
				break;
			case ut_inch:
				m_strMeasureArcLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_arclen), m_fMeasureArcLength / 25400.0, "inch");
				break;
			default:
				m_strMeasureArcLength = String.format(FORMATE_VALUE, res.getString(R.string.edit_arclen), m_fMeasureArcLength, "pix");
				break;
			}
		}	
		
		if(isZero(m_fMeasureAngle) == false) {
			// Angles keep one decimal, so 30.04 prints as "30.0", and the unit text comes from a
			// resource.
			m_strMeasureAngle = String.format("%s:%.1f %s", res.getString(R.string.edit_degree), m_fMeasureAngle, res.getString(R.string.edit_deg));
		}
		
		return true;
	}
	
	private Boolean isZero(float value) {
		// Values strictly between -1e-6 and 1e-6 count as zero.
		if(value < 0.000001 && value > -0.000001)
			return true;
		else
			return false;
	}
	
	public void setShapeState(ShapeState state) {
		// While the box is being dragged, outside state changes are ignored, so only selectAt and
		// onRelease, which write m_eDraw directly, can end the drag.
		if(m_eDraw == ShapeState.ShapeMoving) //moving时不改变状态
			return;
		m_eDraw = state;
	}

	/**
	 * Anchors 10 pixels beyond the larger x and the larger y of the two points. Example: (5,20)
	 * and (15,8) give (25,30).
	 */
	public void setAnchorBetween(PointF pt1, PointF pt2) {
		if( m_move ) {
			return ;
		}
		float x = pt1.x, y = pt1.y;
		if( pt2.x > pt1.x ) {
			x = pt2.x;
		}
		if( pt2.y > pt1.y ) {
			y = pt2.y;
		}
		m_ptPoints[0] = new PointF( x + 10 , y + 10 );

	}
	
	public void setAnchor(PointF pt) {
		
		if( m_move ) {
			return ;
		}
		
		m_ptPoints[0] = new PointF( pt.x + 10 , pt.y + 10 );

	}
	
	private RectF fitRectToCanvas(RectF bound, Canvas c) {
		RectF retVal = new RectF();
		// Width is the widest text plus 5 padding plus 4 more, and height is the text height plus
		// 5.
		float w = bound.right + 4;
		float h = bound.bottom;
		bound.left = m_ptPoints[0].x;
		bound.top = m_ptPoints[0].y;
		bound.right = m_ptPoints[0].x + w ;
		bound.bottom = m_ptPoints[0].y + h ;
		float cW = c.getWidth();
		float cH = c.getHeight();
		// Example: anchor x 950, box width 100 and canvas width 1000 give a right edge of 1050, so
		// the box flips to span 850 to 950. Overflow at the bottom flips it upward the same way.
		if(bound.right > cW) {
			bound.left = m_ptPoints[0].x - w ;
			bound.right = m_ptPoints[0].x;
		}
		if(bound.bottom > cH) {
			bound.top = m_ptPoints[0].y - h ;
			bound.bottom = m_ptPoints[0].y;
		}
		
		return bound;
	}

	
	@Override
	public Boolean setUnit(int eUnit) {
		switch(eUnit) {
		case 0:	m_Unit = UnitType.ut_um;    break;
		case 1:	m_Unit = UnitType.ut_mm;	break;
		case 2: m_Unit = UnitType.ut_cm;	break;
		case 3:	m_Unit = UnitType.ut_inch;	break;
		default: m_Unit = UnitType.ut_pixel; break;	 
		}

		return updateMeasureStrings();
	}
	
	@Override
	public void setRate(float fRate) {
		m_fRate = fRate;
	}
	
	public float getRate() {
	    return m_fRate;
	}
	
	@Override
	public void setCali(float[] fCali) {
			
		// Only the first element is kept, so the array needs at least one entry.
		m_fScalebar = fCali[0];
		updateMeasureStrings();
	}


	
	@Override
	public void setTextSize(float size) {
		m_textSize = size;
	}
	
	@Override
	public void setVisible(boolean bVisible) {
	    m_bShow = bVisible;
	}

	@Override
	public Boolean onPress(float x, float y) {
		return selectAt(x, y);
	}

	@Override
	public void onMove(float x, float y) {
		// The delta is taken from the last pointer position, and m_ptMoveStart is then moved to
		// the current one. Example: a start of (100,100) and a move to (104,97) shift the anchor
		// by (4,-3).
		if(m_eDraw == ShapeState.ShapeMoving) {
			PointF pt = new PointF();
			pt.x = x;
			pt.y = y;
			float dx = pt.x - m_ptMoveStart.x;
			float dy = pt.y - m_ptMoveStart.y;
			
			m_ptMoveStart = pt;
			m_ptPoints[0] = new PointF( m_ptPoints[0].x + dx , m_ptPoints[0].y + dy);
			m_move = true;
		}
	}

	@Override
	public void onRelease(float x, float y) {
		// Any release ends selection and dragging.
		m_eDraw = ShapeState.ShapeUnSelect;
	}
	
	protected Boolean selectAt(float x, float y) {
		PointF pt = new PointF();
		pt.x = x;
		pt.y = y;
		// A press outside the box also deselects it.
		if(mTextRect != null && mTextRect.contains(pt.x, pt.y)) {
			m_ptMoveStart = pt;
			m_eDraw = ShapeState.ShapeMoving;
			return true;
		} else {
			m_eDraw = ShapeState.ShapeUnSelect;
			return false;
		}
	}
	
	@Override
	public boolean isLineValid() {
		return true;
	}

	public void saveState(Map< String, Object > mapparam){
		// These keys must match the ones fromRecord reads.
		mapparam.put("measure_startx", m_ptPoints[0].x);
		mapparam.put("measure_starty", m_ptPoints[0].y);
        mapparam.put("measure_ismove", m_move);
	}
	
	@Override
	public void fromRecord(HashMap<String, Object> mapparam) { 
		// A missing key makes the unboxing cast throw a NullPointerException, and a value of
		// another type throws a ClassCastException.
		m_ptPoints[0].x 	= (Float)mapparam.get("measure_startx");
		m_ptPoints[0].y 	= (Float)mapparam.get("measure_starty");
		m_move 				= (Boolean)mapparam.get("measure_ismove");
	} 

    
    
}
