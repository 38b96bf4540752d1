/*
 * Holds the drawing settings color, line width, unit and text size, each read and written through
 * plain getters and setters with no checks.
 */
package com.lanreno.shape;

public class ShapeStyle {
	private int color;
	private int lineWidth;
	private int m_nUnit;
	private float m_fTextSize;
	
	public float getTextSize(){
		return m_fTextSize;
	}
	public void setTextSize(float fSize){
		m_fTextSize = fSize;
	}
	
	public int getUnit() {
		return m_nUnit;
	}
	public void setUnit(int nUnit){
		m_nUnit = nUnit;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getLineWidth() {
		return lineWidth;
	}
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
}
