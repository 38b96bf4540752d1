/*
 * Renders a floating text box listing a shape's measurements and lets the user drag it. Owners
 * push raw values through the setMeasure methods, which call refreshTexts to turn each nonzero
 * value into a localized, unit-converted string. drawShape then calls refreshLines to gather the
 * nonempty strings into m_lStr, sizes the box from the font, places it with layoutText at
 * m_ptPoints[0] and paints it. mTextRect is shared between drawing and checkHit, so hit testing
 * uses the box from the last draw. Once dragTo has moved the label, m_move pins it and setPoint
 * and setAnchor stop repositioning it.
 */
package com.lanreno.measure;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;

import com.gardera.video.R;
import com.lanreno.shape.Shape;
import com.lanreno.shape.ShapeDefs.DrawState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureLabel extends Shape {

	/**
	 * Raw measurement values. refreshTexts treats them as micrometres for every unit except the
	 * pixel fallback, which prints them unchanged.
	 */
	private float m_fMeasureLength = new Float(0);
	private float m_fMeasureHeight = new Float(0);
	private float m_fMeasureWidth = new Float(0);
	private float m_fMeasureArea = new Float(0);
	private float m_fMeasurePerimeter = new Float(0);
	private float m_fMeasureArcLength = new Float(0);
	private float m_fMeasureAngle = new Float(0);
	boolean m_bShow = true;

	/**
	 * Multiplies m_textSize to give the drawn font size, e.g. size 14 at rate 2 draws 28-pixel
	 * text.
	 */
	protected float m_fRate = 1;
	protected float m_fScalebar = 1;
	private float m_fPreScalebar = 1;

	String m_strMeasureLength = "";
	String m_strMeasureHeight = "";
	String m_strMeasureWidth = "";
	String m_strMeasureArea = "";
	String m_strMeasureAngle = "";
	String m_strMeasureArcLength = "";
	String m_strMeasureRadius = "";
	String m_strMeasurePerimeter = "";
	private String m_strName = "";

	/**
	 * Lines drawn in the box, rebuilt from the string fields by refreshLines on every draw.
	 */
	List<String> m_lStr;
	Paint m_paintInfo;
	Paint  m_paintBorder;
	Paint  m_paintFont;
	private Unit m_Unit;
	Context m_context;
	private float m_textSize = 14;
	/**
	 * Set once the user drags the label. While true, setPoint and setAnchor ignore new positions,
	 * so the owner no longer moves it. It is saved and restored with the record.
	 */
	private boolean m_move = false;

	public enum Unit
	{
		ut_um,         ///< 以微米为单位
		ut_mm,         ///< 以毫米为单位
		ut_cm,         ///< 以厘米为单位
		ut_inch,       ///< 以英寸为单位
		ut_pixel,      ///< 以像素为单位
		ut_other       ///< 临时使用的单位
	}
	/**
	 * Box of the last layout. drawShape resizes it in place, layoutText moves it, and checkHit
	 * tests touches against it.
	 */
	private RectF mTextRect;
	/**
	 * Four points are allocated for Shape, but only m_ptPoints[0], the box anchor, is read here.
	 * The unit defaults to micrometres.
	 */
	public MeasureLabel(Context context){
		m_nPtSize = 4;
		m_ptPoints = new PointF[m_nPtSize];
		for(int i = 0;i<m_nPtSize;i++)
			m_ptPoints[i] = new PointF();

		m_lStr  = new ArrayList<String>();

		m_paintInfo = new Paint();
		m_paintInfo.setColor(Color.WHITE);
		m_paintInfo.setStyle(Style.FILL);

		m_paintBorder= new Paint();
		m_paintBorder.setColor(Color.BLUE);
		m_paintBorder.setStyle(Style.STROKE);

		m_paintFont = new Paint();
		m_paintFont.setColor(Color.BLACK);
		m_paintFont.setAntiAlias(true);

		m_Unit = Unit.ut_um;

		m_context = context;

		mTextRect = new RectF();
	}

	@Override
	public int drawShape(Canvas canvas, Paint pDraw){

		refreshLines();

		// Clears the previous box; bottom needs no reset because it is assigned below.
		mTextRect.left = mTextRect.top = mTextRect.right = 0;

		m_paintFont.setTextSize(1 * m_fRate* m_textSize);
		FontMetrics font = m_paintFont.getFontMetrics();

		// Width is the widest line and height is one font line per entry, each padded by 5. For
		// example, three lines with a 20-pixel line height give a bottom of 65.
		float fHeight = 0;
		for (int i = 0; i < m_lStr.size(); i++) {
			float fWidth = m_paintFont.measureText(m_lStr.get(i));
			if(mTextRect.right < fWidth)
				mTextRect.right = fWidth;
			fHeight += font.bottom - font.top;
		}
		mTextRect.bottom = fHeight + 5;
		mTextRect.right += 5;

		// Layout runs before the visibility check. This keeps mTextRect, and with it checkHit,
		// following the anchor even while the label is hidden or its shape is still being created.
		RectF rtText = layoutText(mTextRect, canvas);

		if (!m_bShow || m_eDraw == DrawState.ShapeCreating) {
			return PAINT_SUCCESS;
		}
		// Opaque while selected or moving, partly transparent when unselected.
		if(m_eDraw != DrawState.ShapeUnSelect){
			m_paintInfo.setAlpha(255);
		}else{
			m_paintInfo.setAlpha(150);
		}
		canvas.drawRoundRect(mTextRect, 4, 4, m_paintInfo);

		// Each baseline sits one full line height below the previous one, so the first line's
		// glyphs fit under the box top.
		float y = rtText.top;
		for (int i = 0; i < m_lStr.size(); i++) {
			y = y + font.bottom - font.top;

			canvas.drawText(m_lStr.get(i), rtText.left + 4, y, m_paintFont);
		}

		return PAINT_SUCCESS;
	}
	/**
	 * Rebuilds m_lStr in a fixed order: name, length, height, width, area, perimeter, angle, arc
	 * length. Empty strings are skipped, so unused measurements take no space.
	 */
	private synchronized void refreshLines(){

		// removeAll with the list itself empties it.
		m_lStr.removeAll(m_lStr);
		if(!m_strName.isEmpty())
			m_lStr.add(m_strName);
		if(!m_strMeasureLength.isEmpty())
			m_lStr.add(m_strMeasureLength);
		if(!m_strMeasureHeight.isEmpty())
			m_lStr.add(m_strMeasureHeight);
		if(!m_strMeasureWidth.isEmpty())
			m_lStr.add(m_strMeasureWidth);

		if(!m_strMeasureArea.isEmpty())
			m_lStr.add(m_strMeasureArea);
		if(!m_strMeasurePerimeter.isEmpty())
			m_lStr.add(m_strMeasurePerimeter);

		if(!m_strMeasureAngle.isEmpty())
			m_lStr.add(m_strMeasureAngle);

		if(!m_strMeasureArcLength.isEmpty())
			m_lStr.add(m_strMeasureArcLength);

	}

	@Override
	public  void setName(String name){
		m_strName = name;
	}
	/**
	 * Each setMeasure method stores its value and then reformats all strings. The Boolean it
	 * returns comes from refreshTexts, which always gives true.
	 */
	public Boolean setMeasureLength(float fLen)
	{
		m_fMeasureLength = fLen;

		return refreshTexts();

	}
	public Boolean setMeasureArea(float fArea)
	{
		m_fMeasureArea = fArea;

		return refreshTexts();
	}
	public Boolean setMeasurePerimeter(float fPerimeter)
	{
		m_fMeasurePerimeter = fPerimeter;

		return refreshTexts();
	}

	public Boolean setMeasureWidth(float fWidth)
	{
		m_fMeasureWidth = fWidth;

		return refreshTexts();
	}

	public Boolean setMeasureHeight(float fHeight)
	{
		m_fMeasureHeight = fHeight;

		return refreshTexts();
	}
	public Boolean setMeasureAngle(float fAngle)
	{
		// Skip the update when the angle is effectively unchanged
		if (Math.abs(m_fMeasureAngle - fAngle) < 0.001)
			return true;
		m_fMeasureAngle = fAngle;
		return refreshTexts();

	}

	/**
	 * Formats each measurement whose value is not near zero, using the localized label from
	 * resources and two decimals; a near-zero value leaves its previous string as it was. Lengths
	 * divide micrometres by 1000, 10000 or 25400 for mm, cm and inch, so 12700 gives 12.70 mm,
	 * 1.27 cm or 0.50 inch. Being synchronized with refreshLines keeps it from reading these
	 * strings while they are rewritten here.
	 */
	synchronized private Boolean refreshTexts(){
		Resources resource = m_context.getResources();

		if(!isZero(m_fMeasureLength)){

			switch(m_Unit)
			{
			case ut_um:
				m_strMeasureLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_lenght), m_fMeasureLength,  "\u00b5m");
				break;
			case ut_mm:
				m_strMeasureLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_lenght), m_fMeasureLength / 1000, "mm");
				break;
			case ut_cm:
				m_strMeasureLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_lenght), m_fMeasureLength / 10000, "cm");
				break;  
			case ut_inch:
				m_strMeasureLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_lenght), m_fMeasureLength / 25400.0, "inch");
				break;
			// ut_pixel and ut_other land here and print the raw value with a pix suffix.
			default: 
				m_strMeasureLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_lenght), m_fMeasureLength, "pix");
			}
		}
		
		if(!isZero(m_fMeasureWidth)){
			
			switch(m_Unit)
			{
			case ut_um:
				m_strMeasureWidth = String.format("%s:%.2f %s", resource.getString(R.string.edit_width), m_fMeasureWidth,  "\u00b5m");
			break;
			case ut_mm:
				m_strMeasureWidth = String.format("%s:%.2f %s", resource.getString(R.string.edit_width), m_fMeasureWidth / 1000, "mm");
			break;
			case ut_cm:
				m_strMeasureWidth = String.format("%s:%.2f %s", resource.getString(R.string.edit_width), m_fMeasureWidth / 10000, "cm");
			break;  
			case ut_inch:
				m_strMeasureWidth = String.format("%s:%.2f %s", resource.getString(R.string.edit_width), m_fMeasureWidth / 25400.0, "inch");
			break;
			default: 
				m_strMeasureWidth = String.format("%s:%.2f %s", resource.getString(R.string.edit_width), m_fMeasureWidth, "pix");
			}
		}
		if(!isZero(m_fMeasureHeight)){
			
			switch(m_Unit)
			{
			case ut_um:
				m_strMeasureHeight = String.format("%s:%.2f %s", resource.getString(R.string.edit_height), m_fMeasureHeight,  "\u00b5m");
			break;
			case ut_mm:
				m_strMeasureHeight = String.format("%s:%.2f %s", resource.getString(R.string.edit_height), m_fMeasureHeight / 1000, "mm");
			break;
			case ut_cm:
				m_strMeasureHeight = String.format("%s:%.2f %s", resource.getString(R.string.edit_height), m_fMeasureHeight / 10000, "cm");
			break;  
			case ut_inch:
				m_strMeasureHeight = String.format("%s:%.2f %s", resource.getString(R.string.edit_height), m_fMeasureHeight / 25400.0, "inch");
			break;
			default: 
				m_strMeasureHeight = String.format("%s:%.2f %s", resource.getString(R.string.edit_height), m_fMeasureHeight, "pix");
			}
		}
		// Area divides by the square of the length factor, e.g. 1,000,000 square micrometres gives
		// 1.00 Sqmm. The int product 10000*10000 still fits in an int before conversion.
		if(!isZero(m_fMeasureArea)){
						
			switch(m_Unit)
			{
			case ut_um:
			{
		        m_strMeasureArea = String.format("%s:%.2f %s", resource.getString(R.string.edit_area), m_fMeasureArea, "Sq\u00b5m");
				break;
			}
			case ut_mm:
			{
				m_strMeasureArea = String.format("%s:%.2f %s", resource.getString(R.string.edit_area), m_fMeasureArea / (1000*1000), "Sqmm");
				break;
			}
			case ut_cm:
			{
				m_strMeasureArea = String.format("%s:%.2f %s", resource.getString(R.string.edit_area), m_fMeasureArea / (10000*10000), "Sqcm");
				break;  
			}
			case ut_inch:
			{
				m_strMeasureArea  = String.format("%s:%.2f %s", resource.getString(R.string.edit_area), m_fMeasureArea / (25400.0*25400.0), "Sqinch");
				break;
			}
			default: 
			{
				m_strMeasureArea = String.format("%s:%.2f %s", resource.getString(R.string.edit_area), m_fMeasureArea, "Sqpix");
			}
			}
		}
		if(!isZero(m_fMeasurePerimeter)){
			
			switch(m_Unit)
			{
			case ut_um:
			{
		        m_strMeasurePerimeter = String.format("%s:%.2f %s", resource.getString(R.string.edit_perimeter), m_fMeasurePerimeter,  "\u00b5m");
				break;
			}
			case ut_mm:
			{
				m_strMeasurePerimeter = String.format("%s:%.2f %s", resource.getString(R.string.edit_perimeter), m_fMeasurePerimeter / 1000, "mm");
				break;
			}
			case ut_cm:
			{
				m_strMeasurePerimeter = String.format("%s:%.2f %s", resource.getString(R.string.edit_perimeter), m_fMeasurePerimeter / 10000, "cm");
				break;  
			}
			case ut_inch:
			{
				m_strMeasurePerimeter  = String.format("%s:%.2f %s", resource.getString(R.string.edit_perimeter), m_fMeasurePerimeter / 25400.0, "inch");
				break;
			}
			default: 
			{
				m_strMeasurePerimeter = String.format("%s:%.2f %s", resource.getString(R.string.edit_perimeter), m_fMeasurePerimeter, "pix");
			}
			}
		}
		if(!isZero(m_fMeasureArcLength)){
		
			switch(m_Unit)
			{
			case ut_um:
				m_strMeasureArcLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_arclen), m_fMeasureArcLength,  "\u00b5m");
			break;
			case ut_mm:
				m_strMeasureArcLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_arclen), m_fMeasureArcLength / 1000, "mm");
			break;
			case ut_cm:
				m_strMeasureArcLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_arclen), m_fMeasureArcLength / 10000, "cm");

			break;  
			case ut_inch:
				m_strMeasureArcLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_arclen), m_fMeasureArcLength / 25400.0, "inch");
			break;
			default: 
				m_strMeasureArcLength = String.format("%s:%.2f %s", resource.getString(R.string.edit_arclen), m_fMeasureArcLength, "pix");
			}
		}
		// The angle ignores m_Unit and always prints one decimal with the localized degree suffix.
		if(!isZero(m_fMeasureAngle)){
			
			m_strMeasureAngle = String.format("%s:%.1f %s", resource.getString(R.string.edit_degree), m_fMeasureAngle, resource.getString(R.string.edit_deg));
		}
		return true;
	}
	
	/**
	 * True when v lies strictly within one millionth of zero.
	 */
	private Boolean isZero(float v)
	{
		return  ((double)v < 0.000001 && (double)v>-0.000001) ? true : false;
	}
	
	/**
	 * Keeps ShapeMoving while the label itself is being dragged, so the owner's state does not
	 * cancel the drag.
	 */
	public void setDrawStateUnlessMoving(DrawState eDraw)
	{
		if(m_eDraw == DrawState.ShapeMoving)
			return;
		m_eDraw = eDraw;
	}
	
	/**
	 * Clamps the point so neither coordinate is below centerOffset, then shifts it by
	 * const_offset. For example, point (2, 50) with offset (10, 10) anchors at (10, 50) plus
	 * const_offset.
	 */
	public void setAnchor(PointF pt, PointF centerOffset) {
		if (m_move) {
			return;
		}
		float fx = pt.x;
		float fy = pt.y;
		if (pt.x <= centerOffset.x) {
			fx = centerOffset.x;
		}
		if (pt.y <= centerOffset.y) {
			fy = centerOffset.y;
		}

		m_ptPoints[0] = new PointF(fx + const_offset, fy + const_offset);
	}

	/**
	 * Applies the same shift by const_offset, without clamping.
	 */
	public void setPoint(PointF point) {
		if (m_move) {
			return;
		}
		m_ptPoints[0] = new PointF(point.x + const_offset, point.y + const_offset);
	}
	
	/**
	 * Moves the measured box, mutated in place and returned, to the anchor; the width gains 4 more
	 * pixels for the text inset. If the box would pass the canvas's right or bottom edge, it flips
	 * to the left of or above the anchor. For example, anchor x 500, width 120 and canvas width
	 * 560 give left 380 and right 500.
	 */
	private RectF layoutText(RectF rtText, Canvas canvas)
	{
		RectF rtImage = new RectF();
		float width = rtText.right + 4;
		float height = rtText.bottom;
		rtText.left  = m_ptPoints[0].x;
		rtText.top   = m_ptPoints[0].y;
		rtText.right = m_ptPoints[0].x + width;
		rtText.bottom= m_ptPoints[0].y + height;
		rtImage.left   = 0;
		rtImage.top    = 0;
		rtImage.right  = canvas.getWidth();
		rtImage.bottom = canvas.getHeight();
		
		/*坐标转换，防止显示不全*/
		if (rtText.right > rtImage.right)
		{
			rtText.left = m_ptPoints[0].x- width;
			rtText.right = m_ptPoints[0].x;
		}
		if (rtText.bottom > rtImage.bottom)
		{
			rtText.top = m_ptPoints[0].y- height;
			rtText.bottom = m_ptPoints[0].y;
		}
		return rtText;
	}

	/**
	 * Maps 0 to 3 onto micrometres, millimetres, centimetres and inches; any other number selects
	 * pixels. Strings are reformatted immediately.
	 */
	@Override
	public Boolean setUnit(int unit)
	{
		switch(unit){
			case 0:
				m_Unit = Unit.ut_um;
				break;
			case 1:
				m_Unit = Unit.ut_mm;
				break;
			case 2:
				m_Unit = Unit.ut_cm;
				break;
			case 3:
				m_Unit = Unit.ut_inch;
				break;
			default:
				m_Unit = Unit.ut_pixel;
		}

		return refreshTexts();
	}

	@Override
	public void setRate(float rate){

		m_fRate = rate;
		
	}
	/**
	 * Stores only the first entry, so scale needs at least one element.
	 */
	@Override
	public void  setCalibration (float[] scale)
	{
		m_fScalebar = scale[0];
		refreshTexts();
	}
	@Override
	public void setTextSize(float size){
		m_textSize = size;
	}
	@Override
	public void setShow(boolean bShow)
	{ 
		m_bShow = bShow;
	}
	@Override
	public Boolean hitTest(float fX, float fY) {
		return checkHit(fX, fY);
	}
	/**
	 * Moves the anchor by the delta since the last touch point, which checkHit starts. That point
	 * then becomes the new start, so each delta is applied once. Setting m_move pins the label
	 * against later setPoint calls.
	 */
	@Override
	public void dragTo(float fX, float fY) {
		if(m_eDraw == DrawState.ShapeMoving){
			PointF ptMove = new PointF();
			ptMove.x = fX;
			ptMove.y = fY;

			float fOffsetX = ptMove.x - m_ptMoveStart.x;
			float fOffsetY = ptMove.y - m_ptMoveStart.y;
			m_ptMoveStart = ptMove;

			m_ptPoints[0] = new PointF(m_ptPoints[0].x + fOffsetX, m_ptPoints[0].y + fOffsetY);
			m_move = true;
		}
		
	}
	/**
	 * Any drag end returns the label to unselected.
	 */
	@Override
	public void endDrag(float fX, float fY) {
		m_eDraw = DrawState.ShapeUnSelect;
		
	}
	
	/**
	 * A touch outside the last laid-out box deselects the label. A touch inside records the start
	 * point and enters ShapeMoving so that dragTo follows it.
	 */
	protected Boolean checkHit(float fX, float fY) {
		
		PointF ptMove = new PointF();
		ptMove.x = fX;
		ptMove.y = fY;

		boolean bret = (mTextRect == null || !mTextRect.contains(ptMove.x,ptMove.y));
		if (bret) {
			m_eDraw = DrawState.ShapeUnSelect;
			return false;
		}
		m_ptMoveStart = ptMove;
		m_eDraw = DrawState.ShapeMoving;
		return true;
	}

	@Override
	public boolean isLineValid(){
		return true;
	}

	/**
	 * Stores the anchor and the pinned flag so a dragged label keeps its place after restore.
	 */
	public void saveState(Map<String, Object> recordMap){
		recordMap.put("measure_startx", m_ptPoints[0].x);
		recordMap.put("measure_starty", m_ptPoints[0].y);
		recordMap.put("measure_ismove", m_move);
	}


	/**
	 * Expects all three keys that saveState writes; a missing key fails on unboxing.
	 */
	@Override
	public void fromRecord(HashMap<String, Object> recordMap){
		m_ptPoints[0].x = (Float)recordMap.get("measure_startx");
		m_ptPoints[0].y = (Float)recordMap.get("measure_starty");
		m_move = (Boolean)recordMap.get("measure_ismove");
	}

};
