/*
 * Draws a measuring line and keeps a MeasureLabel showing its calibrated length. The constructor
 * creates the label and adds it to UndoManager's shape list. Unit, rate, calibration, text size,
 * visibility and name are forwarded to the label alongside the LineShape behaviour, and draws, hit
 * tests and drags sync its state. updateMeasure recomputes the length from the two endpoints
 * whenever they or the calibration change.
 */
package com.lanreno.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.shape.LineShape;
import com.lanreno.shape.ShapeDefs.DrawState;
import com.lanreno.shape.UndoManager;

import java.util.HashMap;

public class MeasureLine extends LineShape {
	
	/**
	 * Per-axis calibration factors, x then y. Both start at 1, so lengths are raw until
	 * calibrated.
	 */
	float[] m_scalebar = new float[2];
	public MeasureLine(Context context){
		m_scalebar[0] = 1;
		m_scalebar[1] = 1;
		m_measureShape = new MeasureLabel(context);
		UndoManager.getInstance().m_listShapes.add(m_measureShape);
	}
	
	/**
	 * Draws the line first. The label then takes on the line's state and follows the first
	 * endpoint, unless the user has dragged it away.
	 */
	@Override
	public int drawShape(Canvas canvas, Paint pDraw)
	{
		super.drawShape(canvas, pDraw);
		if(!isLineValid()){
			return PAINT_FAILURE;
		}
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);
		m_measureShape.setPoint(m_ptPoints[0]);
		m_measureShape.drawShape(canvas, this.m_paint);
		return PAINT_SUCCESS;
	}
	
	@Override
	public Boolean hitTest(float fX, float fY){
		
		if(super.hitTest(fX, fY))
		{
			m_measureShape.setDrawStateUnlessMoving(m_eDraw);
			return true;
		}else{
			return false;
		}
	}
	/**
	 * While an endpoint is being changed, the length is recomputed from the endpoints before super
	 * applies this move.
	 */
	@Override
	public void dragTo(float fX, float fY)
	{
		if(m_eDraw == DrawState.ShapeChanging){
			updateMeasure();
			m_measureShape.setPoint(m_ptPoints[0]);
		}
		super.dragTo(fX,fY);
	}
	
	@Override
	public void endDrag(float fX,float fY)
	{
		m_measureShape.setDrawStateUnlessMoving(m_eDraw);

		super.endDrag(fX,fY);

		// An end that deselects leaves the label's text and position unchanged.
		if (m_eDraw == DrawState.ShapeUnSelect) {
			return;
		}
		updateMeasure();

		if(m_eDraw != DrawState.ShapeUnSelect){
			m_measureShape.setPoint(m_ptPoints[0]);
		}
	}
	
	/**
	 * Scales each axis difference by its factor and m_nSizeFromSrc, then takes the hypotenuse. For
	 * example, a difference of 30 by 40 with all factors 1 gives 50.
	 */
	private void updateMeasure(){
		float fWidth   = Math.abs((m_ptPoints[1].x - m_ptPoints[0].x) * (m_scalebar[0])*m_nSizeFromSrc);
		float fHeight  = Math.abs((m_ptPoints[1].y - m_ptPoints[0].y) * (m_scalebar[1])*m_nSizeFromSrc);
		float fLen = (float) Math.hypot(fWidth, fHeight);
		m_measureShape.setMeasureLength(fLen);
	}
	@Override
	public Boolean setUnit(int iNo)
	{
		if(m_measureShape != null)
			m_measureShape.setUnit(iNo);
		super.setUnit(iNo);

		return true;

	}
	@Override
	public void setRate(float fRate){
		if(m_measureShape != null)
			m_measureShape.setRate(fRate);
		super.setRate(fRate);
	}
	/**
	 * The line's own factors follow the new values only when a label exists.
	 */
	@Override
	public void  setCalibration(float[] values)
	{
		if(m_measureShape != null)
		{
			m_measureShape.setCalibration(values);
			m_scalebar = values;
		}
		super.setCalibration(values);

	}
	@Override
	public void setScalebarValues(float[] values) {
		m_scalebar = values;
		updateMeasure();
	}
	@Override
	public void setTextSize(float fSize){
		if(m_measureShape != null)
			m_measureShape.setTextSize(fSize);
		super.setTextSize(fSize);
	}
	/**
	 * Recomputes the length from the restored endpoints.
	 */
	@Override
	public void fromRecord(HashMap<String, Object> recordMap){
		super.fromRecord(recordMap);
		updateMeasure();
	}
	@Override
	public void setShow(boolean bShow) {
		m_measureShape.setShow(bShow);
		super.setShow(bShow);
	}
	@Override
	public void setName(String str){
		m_measureShape.setName(str);
		super.setName(str);
	}
};
