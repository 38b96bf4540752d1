/*
 * Shows a picture from the device's DCIM/DigiLab3 folder in an ImageView, with a MeasureImageView
 * and an OverlayController on top of it for drawing shapes. A button press burns those shapes into
 * a copy of the picture. onCreate fills a MeasureViewInfo with the screen size as show size and
 * the bitmap size as real size, wraps it in a MeasureInfo and hands it to the measuring view.
 * drawOverlays walks the controller's undo list and draws each shape onto the copy. Before
 * drawing, it temporarily sizes the crosshair and any scale ruler to the bitmap, and it restores
 * them afterward.
 */
package com.lanreno.overlay2.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanreno.overlay2.Crosshair;
import com.lanreno.overlay2.OverlayController;
import com.lanreno.overlay2.OverlayTypes;
import com.lanreno.overlay2.R;
import com.lanreno.overlay2.ScaleRuler;
import com.lanreno.overlay2.ShapeBase;
import com.lanreno.overlay2.measure.MeasureShape;
import com.lanreno.overlay2.measure.PolylineMeasure;
import com.lanreno.overlay2.view.MeasureImageView;
import com.lanreno.overlay2.view.MeasureInfo;
import com.lanreno.overlay2.view.MeasureViewInfo;

import java.util.List;

public class MainActivity extends Activity {
    private ImageView imageView = null;
    private MeasureImageView measureImageView = null;
    /**
     * Holds the drawn shapes; drawOverlays reads them back through this controller's undo manager.
     */
    private OverlayController mOverlayManage = null;
    private MeasureInfo mMeasureViewInfoEx = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the window rejects feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        imageView = (ImageView)findViewById(R.id.imageview);
        String path = Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/DigiLab3/";
        // decodeFile returns null for a missing or unreadable file; the shapes are then drawn on
        // a blank bitmap the size of the screen.
        Bitmap picture = BitmapFactory.decodeFile(path+"1X@_2019_08_02_16_19_09.jpg");
        final Bitmap bitmap = picture != null ? picture : Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        imageView.setImageBitmap(bitmap);
        measureImageView = (MeasureImageView) findViewById(R.id.measureimageview);
        mOverlayManage = new OverlayController(this);
        // The measuring view and drawOverlays share this one controller: the view gets its overlay
        // filter here, and drawOverlays later reads shapes from the same controller's undo
        // manager.
        measureImageView.setOverlay ( mOverlayManage.getOverlayFilter () ) ;
        mMeasureViewInfoEx = new MeasureInfo();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        MeasureViewInfo measureViewInfo = new MeasureViewInfo();
        measureViewInfo.setShowWidth(width);
        measureViewInfo.setShowHeight(height);
        // Real size is the decoded picture, or the blank screen-sized fallback, while show width
        // and view width are the screen width.
        measureViewInfo.setRealWidth(bitmap.getWidth());
        measureViewInfo.setRealHeight(bitmap.getHeight());
        measureViewInfo.setViewWidth(width);
        measureViewInfo.setViewHeight(720);
        // Padding is half the gap between the fixed view height of 720 and the screen height: a
        // 600-pixel screen gives 60, and a screen taller than 720 gives a negative value.
        measureViewInfo.setPaddingTop((720 - height) / 2);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mMeasureViewInfoEx.setMeasureViewInfo(measureViewInfo);
        measureImageView.updateMeasureInfo(mMeasureViewInfoEx);
        // New shapes drawn on the overlay start as ellipses.
        mOverlayManage.setShapeType(OverlayTypes.ShapeType. shape_ellipse);
        measureImageView.setOverlayEnabled(true);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bitmap is the untouched picture captured by the listener, so each press draws
                // all current shapes onto a new copy rather than onto the previous result.
                imageView.setImageBitmap(drawOverlays(bitmap, MainActivity.this.mMeasureViewInfoEx.getMeasureViewInfo()));
            }
        });
    }

    /**
     * Returns srcbit itself when there are no shapes. Otherwise it returns a mutable ARGB_8888
     * copy with the shapes drawn on it, and srcbit stays unchanged.
     */
    public  Bitmap drawOverlays(Bitmap srcbit, MeasureViewInfo viewinfo){
        List<ShapeBase> undomanager = mOverlayManage.getUndoManager().getShapes();
        // Turns on bitmap filtering and anti-aliasing for every draw on this canvas, without
        // clearing any flag.
        PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
        if (undomanager.size() > 0){
            Bitmap bit = srcbit.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bit);
            canvas.setDrawFilter(filter);
            // The first shape in the list must be a Crosshair, or the cast throws
            // ClassCastException. Its size is swapped to the bitmap's for drawing and put back
            // after the loop.
            Crosshair crosshair = (Crosshair)undomanager.get(0);
            int oldwidth = crosshair.getWidth();
            int oldheight = crosshair.getHeight();
            crosshair.setWidth(srcbit.getWidth());
            crosshair.setHeight(srcbit.getHeight());
            for (ShapeBase draw:undomanager) {
                // Bare MeasureShape labels in the list are skipped.
                if (draw instanceof MeasureShape)continue;
                // A scale ruler is drawn directly rather than through scaleToView, with its show
                // size set to the bitmap size and text size 32. Afterwards its show size is
                // restored and its text size is set to 16.
                if (draw instanceof ScaleRuler){
                    ScaleRuler scaleRuler = (ScaleRuler)draw;
                    int oldwi = scaleRuler.info.getShowWidth();
                    int oldhe= scaleRuler.info.getShowHeight();
                    scaleRuler.info.setShowWidth(srcbit.getWidth());
                    scaleRuler.info.setShowHeight(srcbit.getHeight());
                    scaleRuler.setTextSize(32);
                    draw.draw(canvas, draw.getPaint());
                    scaleRuler.setTextSize(16);
                    scaleRuler.info.setShowWidth(oldwi);
                    scaleRuler.info.setShowHeight(oldhe);
                }else if (draw instanceof PolylineMeasure){
                    MeasureShape shape =(MeasureShape) draw.getMeasureShape();
                    // A polyline is drawn only when its measuring label reports a length.
                    if (shape.hasLength()){
                        draw.scaleToView(canvas, draw.getPaint(), srcbit.getWidth(), srcbit.getHeight(), viewinfo);
                    }
                }else {
                    // Every other shape goes through scaleToView with the bitmap's width and
                    // height and viewinfo.
                    draw.scaleToView(canvas, draw.getPaint(), srcbit.getWidth(), srcbit.getHeight(), viewinfo);
                }
            }
            crosshair.setWidth(oldwidth);
            crosshair.setHeight(oldheight);
            return bit ;
        }else {
            return srcbit;
        }

    }
}
