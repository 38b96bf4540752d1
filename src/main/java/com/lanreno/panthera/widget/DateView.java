/*
 * Draws the current date and time near the bottom-right of the preview area, repainted once a
 * second by an AutoHideTimer that runs only while the view is visible.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanreno.common.timer.AutoHideTimer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateView extends View {

	private static final int MARGIN_BOTTOM = 50;
	private static final int MARGIN_RIGHT = 180;

	private int previewWidth = 0;
	private int previewHeight = 0;
	private float adjX = 1.0f;
	private float adjY = 1.0f;

	private Paint paint = null;
	private SimpleDateFormat dateFormat = null;

	private AutoHideTimer mNiceTimer = null;

	public DateView(Context context) {
		super(context);
		initialize();
	}

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public void initialize() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xffff0000);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mNiceTimer = new AutoHideTimer(new AutoHideTimer.TimerCallback() {

			@Override
			public void onTick() {
				invalidate();
			}
		});
		// Each one-second tick invalidates the view so the clock text is redrawn.
		mNiceTimer.setInterval(1000L);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawDate(canvas, previewWidth, previewHeight);
		super.onDraw(canvas);
	}

	/**
	 * Places the text from the right and bottom edges: with 1280x720 at scale 1 it starts at
	 * (1100, 670). setPreviewSize must come first, or the scale divides by zero.
	 */
	public void drawDate(Canvas canvas, int width, int height) {

		float scaleX = (float)(width) / previewWidth;
		float scaleY = (float)(height) / previewHeight;

		paint.setStrokeWidth(2*scaleX);
		paint.setTextSize(16*scaleX);
		canvas.drawText(dateFormat.format(new Date()), width-MARGIN_RIGHT*scaleX, height-MARGIN_BOTTOM*scaleY, paint);
	}

	public void setPreviewSize(int width, int height) {
		previewWidth = width;
		previewHeight = height;
	}

	public void setAdjustment(float adjX, float adjY) {
		this.adjX = adjX;
		this.adjY = adjY;
		invalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// Any state other than VISIBLE, INVISIBLE as well as GONE, stops the timer.
		if (visibility == View.VISIBLE) {
			mNiceTimer.start();
		} else {
			mNiceTimer.stop();
		}
	}
}
