/*
 * Draws a cross of two full-length lines through the centre of a width by height area, using its
 * own paint, which the constructor sets to a 2-pixel stroke.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Crosshair extends ShapeBase {

    private boolean show = false;
    protected int width;
    protected int height;

    public Crosshair()
    {

        m_nPtSize = 1;
        m_ptPoints = new PointF[1];
        for (int i = 0; i < m_nPtSize; i++)
            m_ptPoints[i] = new PointF(0,0);
        m_fLineWidth = 2;
        m_paint.setStrokeWidth(m_fLineWidth);
    }

    public void setPaintColor(int clr){
        m_paint.setColor(clr);
    }

    @Override
    public int draw(Canvas canvas, Paint p) {
        // Hidden is the default, and show is never set within this class. Both branches return
        // PAINT_SUCCESS.
        if (show == false)
            return PAINT_SUCCESS;

        // The passed paint is ignored, and width and height stay 0 until their setters run; halves
        // use integer division, so a height of 101 puts the horizontal line at y 50.
        canvas.drawLine(0,height/2,width,height/2,m_paint);
        canvas.drawLine(width/2,0,width/2,height,m_paint);

        return PAINT_SUCCESS;
    }

    public int getWidth(){
        return width;
    }
    public void setWidth(int w){
        width = w;
    }

    public int getHeight(){
        return height;
    }

    public void setHeight(int h){
        height = h;
    }
}
