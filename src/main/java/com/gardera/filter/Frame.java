/*
 * Mutable frame holder whose clone copies field values only, so a clone shares the same Canvas and
 * Bitmap objects with its original.
 */
package com.gardera.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Frame implements Cloneable {
	public int width = 0;
	public int height = 0;
	public int stride = 0;
	public Canvas	canvas = null;
	public Bitmap s_bmp = null;

    @Override
    public Object clone() {
        Frame o = null;
        try {
            o = (Frame)super.clone();
        } catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return o;
    }
}
