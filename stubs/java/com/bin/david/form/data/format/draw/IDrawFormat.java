package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for SmartTable's IDrawFormat (com.bin.david.form, not served): draws one cell.
 */
public interface IDrawFormat<T> {

    int measureWidth(T value, String text, Paint paint);

    void draw(Canvas canvas, Rect rect, T value, String text, int position, Paint paint);
}
