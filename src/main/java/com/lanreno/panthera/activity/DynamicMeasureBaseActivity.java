/*
 * Adds a touch-driven measuring layer to BaseActivity. After the base builds the screen,
 * onContentViewCreated places a zero-size MeasureView at the content's top-left corner, and the
 * fragment must call setMeasureBounds to size it. The view feeds touches to a ShapeOverlay styled
 * from stored settings and calibration, and redraws whenever the overlay notifies it.
 */
package com.lanreno.panthera.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.calibration.CalibrationInfo;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.DynamicMeasureSettingStore;
import com.lanreno.shape.ShapeDefs;
import com.lanreno.shape.ShapeOverlay;

import java.util.Observable;
import java.util.Observer;

/**
 * The measure screen: the live image fragment from createFragment, with a measuring layer laid over
 * the image (its size comes from the fragment through setMeasureBounds). A drag draws a measuring
 * line, in the colour, width and text size of DynamicMeasureSettingStore, scaled by the current
 * calibration.
 */
public abstract class DynamicMeasureBaseActivity extends BaseActivity {

    private MeasureView mMeasureView = null;

    protected abstract Fragment createFragment();

    @Override
    protected Fragment getContentFragment() {
        // Returns a fresh fragment on each call; BaseActivity calls this only on a fresh start.
        return createFragment();
    }

    @Override
    protected void onContentViewCreated(View view) {
        // mMeasureView exists only after this hook runs at the end of onCreate, so
        // setMeasureBounds must not be called before then.
        mMeasureView = new MeasureView(this);
        mMeasureView.setId(R.id.measure_view);
        // A 0×0 size means the layer covers nothing and takes no touches until setMeasureBounds
        // sizes it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.base_content);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.base_content);
        ((ViewGroup) view).addView(mMeasureView, lp);
    }

    public void setMeasureBounds(int width, int height) {
        ViewGroup.LayoutParams lp = mMeasureView.getLayoutParams();
        // Only a real change of size is applied, so repeated calls with equal bounds cause no
        // relayout.
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            mMeasureView.setLayoutParams(lp);
        }
    }

    private static class MeasureView extends View implements Observer {
        private final ShapeOverlay mOverlay = new ShapeOverlay();
        private final Paint mPaint = new Paint();

        MeasureView(Context context) {
            super(context);
            mOverlay.setContext(context);
            // Text size and line width are stored as strings and parsed here; a non-numeric value
            // throws NumberFormatException when the view is created.
            mOverlay.applyStyle(DynamicMeasureSettingStore.getColorId(),
                    Integer.parseInt(DynamicMeasureSettingStore.getTextSize()),
                    Integer.parseInt(DynamicMeasureSettingStore.getLineWidth()), 0);
            CalibrationInfo info = ComponentManager.getInstance().getCalibrateApi().getCalibration(context);
            // With no calibration the overlay gets no scalebar values.
            if (info != null) {
                mOverlay.setScalebar(new float[]{Float.parseFloat(info.getPixX()), Float.parseFloat(info.getPixY())});
            }
            // The overlay's notifications reach update, which schedules a redraw.
            mOverlay.addObserver(this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The shape kind is set to a measuring line on every press, so each drag draws
                    // that kind.
                    mOverlay.setShapeKind(ShapeDefs.ShapeKind.shape_mline);
                    mOverlay.touchDown(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    mOverlay.touchMove(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    mOverlay.touchUp(event.getX(), event.getY());
                    break;
                default:
                    break;
            }
            // Returns true for every action so the view keeps receiving the rest of each gesture.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mOverlay.drawShapes(canvas, mPaint);
        }

        @Override
        public void update(Observable o, Object arg) {
            // postInvalidate works from any thread, so the overlay may notify off the UI thread.
            postInvalidate();
        }
    }
}
