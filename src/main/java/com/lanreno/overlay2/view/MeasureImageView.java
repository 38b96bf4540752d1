/*
 * Shows an image with a shape overlay drawn on top, and passes touches to that overlay so shapes
 * can be pressed, dragged and released. The view observes the attached ShapeController and redraws
 * whenever it notifies. Geometry arrives as a MeasureViewInfo, either directly or inside a
 * MeasureInfo, and is pushed into the overlay as viewport, crossbar size and scale info. The
 * overlay must be attached before any geometry, lens or touch call, because those calls use it
 * without a null check.
 */
package com.lanreno.overlay2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanreno.overlay2.ShapeController;

import java.util.Observable;
import java.util.Observer;

public class MeasureImageView extends AppCompatImageView implements View.OnTouchListener, Observer
{

    private int mCanvasHeight;
    private int mCanvasWidth;
    /**
     * True while the shapes carry the fixed shift added in applyViewInfo, so that the shift is
     * added and removed in pairs rather than stacked.
     */
    private boolean isSetOffset = false;

    /**
     * Copied from the last applied MeasureViewInfo; setLens divides the real sizes by the shown
     * sizes.
     */
    private float mRealWidth;
    private float mRealHeight;
    private float mShowWidth;
    private float mShowHeight;
    private GestureDetector mGestureDetector;
    public Handler mHandler;

    public ShapeController m_overlay = null;

    private MeasureInfo mMeasureInfo = new MeasureInfo();

    float downx = 0f, downy = 0f;
    float upx = 0f, upy = 0f;
    protected boolean mEnableTouch = true;

    private OnTouchEventListener mOnTouchEventListener = null;

    public MeasureImageView(Context context)
    {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public MeasureImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Unlike setOverlay, this does not make the view its own touch listener, so touches reach the
     * overlay only after setOnTouchListener(this) or setOverlay is called.
     */
    public MeasureImageView(Context context, ShapeController overlay)
    {
        super(context);

        this.setScaleType(ImageView.ScaleType.MATRIX);
        m_overlay = overlay;
        m_overlay.addObserver(this);
        initOverlay();
    }


    /**
     * Shapes move only when the state changes. If canvas width equals shown width and no shift is
     * applied, they move by an amount picked from the shown width; if the widths differ after a
     * shift, they move back by the negated amount. Example: shown 1920 with canvas 1920 moves them
     * by (88, 13), and a later call with canvas 1280 and shown 1920 moves them by (-88, -13). Any
     * other shown width moves them by (0, 0) but still flips the flag.
     */
    public void applyViewInfo(MeasureViewInfo viewInfo)
    {
        if(viewInfo == null)
            return;

        mCanvasHeight = viewInfo.getViewHeight();
        mCanvasWidth = viewInfo.getViewWidth();

        mRealWidth = viewInfo.getRealWidth();
        mRealHeight = viewInfo.getRealHeight();

        mShowWidth = viewInfo.getShowWidth();
        mShowHeight = viewInfo.getShowHeight();

        float xOffset = 0f;
        float yOffset = 0f;

        if(mCanvasWidth == mShowWidth && !isSetOffset) {
            if(mShowWidth == 1280) {
                xOffset = 71f;
                yOffset = 10f;
            } else if(mShowWidth == 1920) {
                xOffset = 88f;
                yOffset = 13f;
            }

            m_overlay.moveAllShapes(xOffset, yOffset);
            isSetOffset = true;


        } else if(mCanvasWidth != mShowWidth && isSetOffset) {
            if(mShowWidth == 1280) {
                xOffset = -71f;
                yOffset = -10f;

            } else if(mShowWidth == 1920) {
                xOffset = -88f;
                yOffset = -13f;

            }

            m_overlay.moveAllShapes(xOffset, yOffset);
            isSetOffset = false;
        }


        m_overlay.setViewport(1.0f, mCanvasWidth, mCanvasHeight);
        m_overlay.setCrossBarSize(mCanvasWidth, mCanvasHeight);
        m_overlay.setScaleInfo(viewInfo);

        // Stored in the current MeasureInfo, so getMeasureInfo reflects the geometry last applied.
        mMeasureInfo.setMeasureViewInfo(viewInfo);
    }

    /**
     * The new MeasureInfo is kept even when it has no view info, and then nothing is applied.
     * applyViewInfo must run before setLens, because setLens reads the sizes that applyViewInfo
     * copies.
     */
    public void setMeasureInfo(MeasureInfo measureInfo)
    {
        mMeasureInfo = measureInfo;
        MeasureViewInfo viewInfo = mMeasureInfo.getMeasureViewInfo();

        if(viewInfo == null)
            return;

        applyViewInfo(viewInfo);
        setLens(measureInfo.getLens());
    }

    public void updateMeasureInfo(MeasureInfo measureInfo)
    {
        setMeasureInfo(measureInfo);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {

        // The gesture detector sees the event first. If it consumes the event, or if touch is
        // disabled, the event is swallowed with no redraw and no listener callback.
        int action = event.getAction();

        if(mGestureDetector != null && mGestureDetector.onTouchEvent(event) ){
            return true;
        }

        if(!mEnableTouch)
            return true;

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                downx = event.getX();
                downy = event.getY();
                m_overlay.pressDown(downx, downy);
                // When the press selects a shape, the method returns here, before the redraw and
                // the listener call below.
                if(m_overlay.getCurrentShape() != null) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                upx = event.getX();
                upy = event.getY();
                m_overlay.dragShape(upx, upy);

                break;

            case MotionEvent.ACTION_UP:
                upx = event.getX();
                upy = event.getY();
                m_overlay.releaseShape(upx, upy);

                break;
        }

        // Reached for move, up, a down that selects nothing, and any other action. The method
        // returns true so the rest of the gesture keeps arriving.
        view.invalidate();
        if(mOnTouchEventListener != null)
            mOnTouchEventListener.onTouchEvent(event);

        return true;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }


    public void setOverlay(ShapeController overlay)
    {
        m_overlay = overlay;
        m_overlay.addObserver(this);
        initOverlay();
        setOnTouchListener(this);
    }

    public void setOverlayEnabled(boolean visible)
    {
        m_overlay.setScaleBarVisible(visible);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The image is drawn first, so the overlay's shapes appear on top of it.
        super.onDraw(canvas);

        if (m_overlay != null)
            m_overlay.draw(canvas, null);
    }


    @Override
    public void update(Observable observable, Object data)
    {
        this.invalidate();
    }

    private void initOverlay()
    {

    }


    /**
     * Only lens -1 sets the scale bar, using real-to-shown ratios; for example, real width 2560
     * shown at 1280 gives 2.0. A zero shown size makes the ratio infinite or NaN. Any other lens
     * value only redraws.
     */
    public void setLens(int lens)
    {
        if(lens == -1) {
            float[] viewRatio = new float[2];
            viewRatio[0] = mRealWidth / mShowWidth;
            viewRatio[1] = mRealHeight / mShowHeight;
            m_overlay.setScaleBar(viewRatio);
        }

        invalidate();
    }

    public MeasureInfo getMeasureInfo()
    {
        return mMeasureInfo;
    }

    public void setOnTouchEventListener(OnTouchEventListener lsn) {
        mOnTouchEventListener = lsn;
    }

    public interface OnTouchEventListener {
        void onTouchEvent(MotionEvent event);
    };
}
