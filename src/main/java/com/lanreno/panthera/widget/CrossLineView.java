/*
 * Draws a crosshair over a camera preview, with an optional ladder of tick marks for a
 * spectrometer and a label giving the center multiplied by adjX and adjY in μm. setPreviewInfo
 * supplies the preview size and center, and draw passes that size to drawCrossLine. The center is
 * written to MMKV whenever it is set or reset. The public static fields are shared by all
 * instances; oneCap affects only the next draw and is cleared at its end.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.helper.FeatureFlags;
import com.tencent.mmkv.MMKV;

public class CrossLineView extends View {

	private int color = 0;
	private boolean isShowCenterPoint = true;

	/**
	 * MMKV keys under which the crosshair center is stored.
	 */
	public static final String KEY_CROSSLINE_X = "com.lanreno.moticnet.kv.crosslinex";
	public static final String KEY_CROSSLINE_Y = "com.lanreno.moticnet.kv.crossliney";

	private float adjX = 1.0f;
	private float adjY = 1.0f;
	private int previewWidth = 0;
	private int previewHeight = 0;
	private float centerX = 0;
	private float centerY = 0;
	/**
	 * Static, so once any instance receives setAdjustment, every instance draws in the net-app
	 * flavor.
	 */
	public static boolean isSetAdjParams = false;
	public static float SpectrometerCenterX = 0;
	public static float SpectrometerCenterY = 0;
	public static float SpectrometerDiameter = 0;
	public static float SpectrometerCaliWidth = 0;
	/**
	 * One-shot flag: the next drawCrossLine drops the vertical padding from the lines and label,
	 * then resets it.
	 */
	public static boolean oneCap = false;
	public CrossLineView(Context context) {
		super(context);
	}

	public CrossLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawCrossLine(canvas, previewWidth, previewHeight);
	}

	public void setShowCenterPoint(boolean isShow) {
		isShowCenterPoint = isShow;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setAdjustment(float adjX, float adjY) {
		this.adjX = adjX;
		this.adjY = adjY;
		isSetAdjParams = true;
	}

	private String formatPosition(float x, float y) {
		float finalX = adjX * x;
		float finalY = adjY * y;
		return String.format("(%.2fμm, %.2fμm)", finalX, finalY);
	}

	/**
	 * Needs setPreviewInfo first: with previewWidth or previewHeight 0 the scales below divide by
	 * zero.
	 */
	public void drawCrossLine(Canvas canvas, int width, int height) {

		if(!isSetAdjParams && FeatureFlags.isLanrenoNetApp(getContext())) {
			return;
		}

		// Maps the calibrated spectrometer center into preview pixels: a preview width of 1000
		// against a calibration width of 2000 gives 0.5, so a center of (800, 600) becomes (400,
		// 300).
		if(SpectrometerDiameter != 0) {
			float ratioX = (float)(previewWidth) / SpectrometerCaliWidth;
			float ratioY = (float)(previewWidth) / SpectrometerCaliWidth;
			centerX = ratioX * SpectrometerCenterX;
			centerY = ratioY * SpectrometerCenterY;
		}
        // A zero centerX counts as unset, so with the physical switch off the crosshair goes back
        // to the preview middle, which is then saved.
        if (! PreferenceSettings.isPhysicalSwitchOn(getContext())) {
            centerX = 0;
        }

        if (centerX == 0) {
			centerX = previewWidth / 2;
			centerY = previewHeight / 2;

			MMKV pref = MMKV.defaultMMKV();
			pref.putFloat(KEY_CROSSLINE_X, centerX);
			pref.putFloat(KEY_CROSSLINE_Y, centerY);

		}
		// When called from draw, width and height equal the preview size, so both scales are 1.
		float scaleX = (float)(width) / previewWidth;
		float scaleY = (float)(height) / previewHeight;

		// Centers the preview inside the view: a 1080-wide view over a 1000-wide preview gives
		// padX 40 at scale 1; the halving is integer division.
		float padX = (getWidth()-previewWidth) / 2 * scaleX;
		float padY = (getHeight()-previewHeight) / 2 * scaleY;

		PointF center = new PointF(centerX, centerY);

		PointF pCenter = new PointF();

		pCenter.x = center.x*scaleX;
		pCenter.y = center.y*scaleY;

		Paint paint = new Paint();
		paint.setTextSize(18*scaleX);
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(2*scaleX);

		// Draws 20 ticks upward from the center, radius/20 apart: the 10th spans the full preview
		// width, every 5th reaches 50px each side, the rest 30px; a black box then covers 5 to 20
		// steps below the center, 12 steps wide.
		if(SpectrometerDiameter != 0) {
			float ratioX = (float)(previewWidth) / SpectrometerCaliWidth;
			float calConfigR = ratioX * SpectrometerDiameter / 2;
			float scaleedR = calConfigR / 20;
			float lineLen = 30;
			for(int i = 1; i<=20; i++) {
				if(i == 10) {
					canvas.drawLine(padX + 0, pCenter.y + padY - scaleedR * i, previewWidth * scaleX + padX, pCenter.y + padY - scaleedR * i, paint);
				} else if (i%5 == 0) {
					lineLen = 50;
					canvas.drawLine(pCenter.x + padX - lineLen, pCenter.y + padY - scaleedR * i, pCenter.x + padX + lineLen, pCenter.y + padY - scaleedR * i, paint);
				} else {
					lineLen = 30;
					canvas.drawLine(pCenter.x + padX - lineLen, pCenter.y + padY - scaleedR * i, pCenter.x + padX + lineLen, pCenter.y + padY - scaleedR * i, paint);
				}
			}
			paint.setColor(0xFF000000);
			canvas.drawRect(pCenter.x + padX - scaleedR * 6, pCenter.y + padY +( scaleedR * 5), pCenter.x + padX + scaleedR * 6, pCenter.y + padY + (scaleedR * 20), paint);
			paint.setColor(color);
		}


		if(oneCap) {
			canvas.drawLine(pCenter.x + padX, 0, pCenter.x + padX, previewHeight* scaleY + padY, paint);
			canvas.drawLine(padX + 0, pCenter.y, previewWidth * scaleX + padX, pCenter.y, paint);
		} else {
			canvas.drawLine(pCenter.x + padX, 0 + padY, pCenter.x + padX, previewHeight* scaleY + padY, paint);
			canvas.drawLine(padX + 0, pCenter.y + padY, previewWidth * scaleX + padX, pCenter.y + padY, paint);
		}

		if (isShowCenterPoint) {
			if(oneCap) {
				// A label starting within 200px of the right edge is moved 220px left so the text
				// stays on screen.
				if (pCenter.x + padX + 5*scaleX > previewWidth*scaleX-200) {
					canvas.drawText(formatPosition(center.x, center.y),
							pCenter.x + padX + 5*scaleX-220,
							pCenter.y+18*scaleY, paint);
				} else {
					canvas.drawText(formatPosition(center.x, center.y),
							pCenter.x + padX + 5*scaleX,
							pCenter.y+18*scaleY, paint);
				}
			} else {
				if (pCenter.x + padX + 5*scaleX > previewWidth*scaleX-200) {
					canvas.drawText(formatPosition(center.x, center.y),
							pCenter.x + padX + 5*scaleX-220,
							pCenter.y + padY + 18*scaleY, paint);
				} else {
					canvas.drawText(formatPosition(center.x, center.y),
							pCenter.x + padX + 5*scaleX,
							pCenter.y + padY + 18*scaleY, paint);
				}
			}
		}

		oneCap = false;
	}

	/**
	 * Saves the new center to MMKV at once; the view is not invalidated here.
	 */
	public void setPreviewInfo(int w, int h,float x, float y) {
		previewWidth = w;
		previewHeight = h;
		centerX = x;
		centerY = y;
		MMKV pref = MMKV.defaultMMKV();
		pref.putFloat(KEY_CROSSLINE_X, x);
		pref.putFloat(KEY_CROSSLINE_Y, y);

	}
}
