/*
 * Keeps the list of shapes, shared with UndoManager, and turns touch events into creating,
 * selecting, dragging and deleting shapes. As a Filter in a frame chain, process draws the shapes
 * onto each frame's canvas and passes the frame on to the next filter. Style settings (paint,
 * rate, unit, calibration, text size) are held here, copied into each shape when it is placed and
 * pushed to all shapes when changed; many edits call UndoManager.pushState to record an undo step.
 * m_eShape is the tool mode: touchDown creates a shape for a drawing kind, and touchUp returns to
 * shape_select once the shape is finished. Observers are told of changes through Observable.
 */
package com.lanreno.shape;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.widget.EditText;

import com.gardera.filter.Filter;
import com.gardera.filter.Frame;
import com.gardera.video.R;
import com.gardera.video.display.DeviceConfig;
import com.gardera.video.thumbnail.ImageManager;
import com.lanreno.camera.database.CalibrationDao;
import com.lanreno.camera.database.CalibrationDbHelper;
import com.lanreno.measure.AngleMeasure;
import com.lanreno.measure.EllipseMeasure;
import com.lanreno.measure.MeasureLabel;
import com.lanreno.measure.MeasureLine;
import com.lanreno.measure.PolygonMeasure;
import com.lanreno.measure.PolylineMeasure;
import com.lanreno.measure.RectMeasure;

import java.util.List;
import java.util.Observable;

public class ShapeOverlay extends Observable implements Filter {

    /**
     * Neighbour filters, linked both ways by connectPrevious and connectNext.
     */
    Filter m_filterPrev = null;
    Filter m_filterNext = null;

    /**
     * Style template copied into each placed shape through setPaint, and also handed to drawShape
     * when frames are drawn.
     */
    Paint m_paint = null;

    /**
     * Tool mode. shape_null ignores touches, shape_select picks shapes, and the other kinds create
     * or continue a shape.
     */
    private ShapeDefs.ShapeKind m_eShape;
    private Shape m_curShape = null;// selected shape
    /**
     * Last placed or selected shape. It is set to ShapeUnSelect when another shape is placed or
     * picked.
     */
    private Shape m_preShape = null;// previously selected shape
    /**
     * The same list object as UndoManager's m_listShapes, so restoring through undo or redo
     * changes what is drawn here.
     */
    private List<Shape> m_lShapes;

    private int m_nThickness = 2;// default line width
    /**
     * Calibration x and y factors given to shapes and saved per image name.
     */
    float[] m_fScalebar = {1f, 1f};
    float m_fRate = 1.0f;// default image rate
    int m_nUnit = 0;
    /**
     * Font size in pixels (font size times density), starting at 0 until setFontSize or applyStyle
     * runs.
     */
    float m_ntxtSize = 0;
    private Context m_context;
    private String m_strPath;// image path
    /**
     * Multiplier applied to the calibration before saveRecord stores it.
     */
    int m_nFromSrc = 1;
    boolean m_bShow = true;// draw it?
    public final String overlay_TAG = "Overlay";

    public ShapeOverlay() {
        // setup draw paint
        m_paint = new Paint();
        m_paint.setColor(Color.BLUE);
        m_paint.setStrokeWidth(2f);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setAntiAlias(true);

        m_lShapes = UndoManager.getInstance().m_listShapes;
        m_eShape = ShapeDefs.ShapeKind.shape_null;
    }

    @Override
    public long process(Frame frame) {
        Frame frameOut = drawOnFrame(frame);
        return forwardFrame(frameOut);
    }

    /**
     * Requires a connected next filter. It returns 0 whatever the next filter returns.
     */
    public long forwardFrame(Frame frame) {
        m_filterNext.process(frame);
        return 0;
    }

    @Override
    public long connectPrevious(Filter previous) {
        m_filterPrev = previous;
        if (previous.getNext() != this)
            previous.connectNext(this);
        return 0;
    }

    @Override
    public long connectNext(Filter next) {
        m_filterNext = next;
        if (next.getPrev() != this)
            next.connectPrevious(this);
        return 0;
    }

    @Override
    public Filter getNext() {
        return m_filterNext;
    }

    @Override
    public Filter getPrev() {
        return m_filterPrev;
    }

    private Frame drawOnFrame(Frame frame) {

        drawShapes(frame.canvas, m_paint);

        return frame;
    }

    /**
     * Dispatches on the tool mode. In angle or polyline mode a multi-point shape is still being
     * built, so the touch goes to that shape's hitTest. Without a current shape, the mode falls
     * back to select, but no shape is picked on this touch.
     */
    public void touchDown(float x, float y) {
        System.out.println("overlay touchDown m_eShape=" + m_eShape);
        if (m_eShape == ShapeDefs.ShapeKind.shape_null) {// do nothing here
            System.out.println("overlay touchDown shapenull");
            return;
        } else if (m_eShape == ShapeDefs.ShapeKind.shape_select) {
            selectAt(x, y);
        } else if (m_eShape == ShapeDefs.ShapeKind.shape_angle
                || m_eShape == ShapeDefs.ShapeKind.shape_polyline) {
            if (m_curShape != null) {
                m_curShape.hitTest(x, y);
            } else {
                m_eShape = ShapeDefs.ShapeKind.shape_select;
            }
        } else {// can draw state
            System.out.println("overlay touchDown else");
            // For a kind that the switch does not handle, m_curShape is left unchanged, and
            // placeShape then acts on the existing current shape.
            createShapeByKind();
            placeShape(x, y);
        }
    }

    /**
     * Unselects the previous shape, then starts the new one with a hit test at truncated
     * coordinates and copies in the overlay's settings. setPaint must come after setRate because
     * it scales the stroke by the shape's rate: rate 2 with a paint stroke of 3 gives 6. Text
     * shapes then ask for their text.
     */
    public void placeShape(float x, float y) {
        if( m_curShape != null) {
            if( m_preShape != null ) {
                m_preShape.setDrawState( ShapeDefs.DrawState.ShapeUnSelect );
            }
            m_curShape.hitTest((int) x, (int) y);
            m_curShape.setUnit(m_nUnit);
            m_curShape.setRate(m_fRate);
            m_curShape.setCalibration(m_fScalebar);
            m_curShape.setTextSize(m_ntxtSize);
            m_curShape.setSizeFromSrc(m_nFromSrc);
            m_curShape.setShow(m_bShow);
            m_curShape.setPaint(m_paint);
            m_preShape = m_curShape;
            if(m_eShape == ShapeDefs.ShapeKind.shape_text) {
                showTextInputDialog();
            }
        }
    }

    /**
     * Only shapes that are not unselected follow the finger; each move repaints through the
     * observers.
     */
    public void touchMove(float x, float y) {
        if (m_curShape != null && m_curShape.getDrawState() != ShapeDefs.DrawState.ShapeUnSelect) {
            m_curShape.dragTo((int) x, (int) y);
            notifyChanged();
        }
    }

    /**
     * Ends a drag. While the shape reports ShapeMidCreating, the mode switches to angle or
     * polyline so that the next touchDown continues the same shape instead of creating a new one.
     * Otherwise the shape is finished: polyline measures are always kept, and other shapes are
     * kept only if isLineValid passes. A failed shape is removed from the list together with its
     * label.
     */
    public void touchUp(float x, float y) {
        if (m_curShape != null && m_curShape.getDrawState() != ShapeDefs.DrawState.ShapeUnSelect) {
            m_curShape.endDrag((int) x, (int) y);
            if (m_curShape.getDrawState() == ShapeDefs.DrawState.ShapeMidCreating) {
                if (m_curShape instanceof AngleMeasure) {
                    m_eShape = ShapeDefs.ShapeKind.shape_angle;
                } else if(m_curShape instanceof PolygonShape) {
                    m_eShape = ShapeDefs.ShapeKind.shape_polyline;
                }
            } else {
                if (m_curShape instanceof PolylineMeasure ||
                    m_curShape.isLineValid()) {// if touch point isnot small ,
                    // keep it
                    if( m_eShape != ShapeDefs.ShapeKind.shape_text ) {
                        UndoManager.getInstance().pushState();
                    }
                } else {
                    m_lShapes.remove(m_curShape);
                    m_lShapes.remove(m_curShape.getMeasureShape());
                    m_curShape = null;
                }
                m_eShape = ShapeDefs.ShapeKind.shape_select;
            }
            notifyChanged();
        } else if (m_curShape != null && m_curShape.getDrawState() == ShapeDefs.DrawState.ShapeUnSelect) {
            m_curShape.setDrawState( ShapeDefs.DrawState.ShapeSelected);
        }
    }

    /**
     * setChanged must come first; otherwise java.util.Observable's notifyObservers tells no one.
     */
    public void notifyChanged() {

        setChanged();
        notifyObservers();
    }

    // 绘制shape列表，shape列表保存了所有画上去的点，随时更新
    public synchronized void drawShapes(Canvas canvas, Paint paint) {
        Log.i("Overlay","Count:"+m_lShapes.size());
        if (m_lShapes.size() > 0) {
            for (int i = 0; i < m_lShapes.size(); i++) {
                Shape shape = m_lShapes.get(i);
                if(shape instanceof MeasureLabel) {
                    continue;
                }
                shape.drawShape(canvas, paint);
            }
        }
    }

    public void setShapeKind(ShapeDefs.ShapeKind eShape) {
        m_eShape = eShape;
    }

    public ShapeDefs.ShapeKind getShapeKind() {
        return m_eShape;
    }

    /**
     * Adds a new shape of the current kind to the list and makes it current. Measure shapes are
     * named with a prefix plus the count of shapes of the same class. The new shape is already in
     * the list when it is counted, so the third RectMeasure becomes "R3".
     */
    private void createShapeByKind() {
        switch (m_eShape) {
            case shape_rect:
                RectShape2 rectShape = new RectShape2();
                m_lShapes.add(rectShape);
                m_curShape = rectShape;
                break;
            case shape_line:
                m_curShape = new LineShape();
                m_lShapes.add(m_curShape);
                break;
            case shape_angle:
                m_curShape = new MeasureShape();
                m_lShapes.add(m_curShape);
                break;
            case shape_ellipse:
                m_curShape = new RectShape();
                m_lShapes.add(m_curShape);
                break;
            case shape_mrect:
                m_curShape = new RectMeasure(m_context);
                m_lShapes.add(m_curShape);
                m_curShape.setName("R" + countSameShapes());
                break;
            case shape_mellipse:
                m_curShape = new EllipseMeasure(m_context);
                m_lShapes.add(m_curShape);
                m_curShape.setName("C" + countSameShapes());
                break;
            case shape_mline:
                m_curShape = new MeasureLine(m_context);
                m_lShapes.add(m_curShape);
                m_curShape.setName("L" + countSameShapes());
                break;
            case shape_mangle:
                m_curShape = new AngleMeasure(m_context);
                m_lShapes.add(m_curShape);
                break;
            case shape_arrow:
                ArrowShapeBase arrowShape = new ArrowShapeBase(m_context);
                m_lShapes.add(arrowShape);
                m_curShape = arrowShape;
                break;
            case shape_autoline:
                m_curShape = new PolylineMeasure(m_context);
                m_lShapes.add(m_curShape);
                m_curShape.setName("FL" + countSameShapes());
                break;
            case shape_arc:
                PolygonMeasure polygonMeasure = new PolygonMeasure(m_context);
                m_lShapes.add(polygonMeasure);
                m_curShape = polygonMeasure;
                m_curShape.setName("P" + countSameShapes());
                break;
            case shape_text:
                ShapeText shapeText = new ShapeText(m_context);
                m_lShapes.add(shapeText);
                m_curShape = shapeText;
                break;
            default:
                break;
        }
    }

    /**
     * Counts only shapes whose class is exactly that of the current shape, so subclasses are not
     * counted.
     */
    private int countSameShapes() {
        int count = 0;

        for (Shape shp : m_lShapes) {
            if (m_curShape.getClass() == shp.getClass()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Removes the first selected shape that is not a label, and its label if it has one. The
     * newest remaining shape then becomes selected and current, and one undo step is recorded. The
     * break means that at most one shape goes per call. Nothing happens when the current shape is
     * itself a label.
     */
    public synchronized void deleteSelected() {
        if( m_curShape != null && m_curShape instanceof MeasureLabel) {
            return;
        }

        for( int i = 0; i < m_lShapes.size(); i++ ) {
            Shape shape = m_lShapes.get(i);
            if (shape.getDrawState() == ShapeDefs.DrawState.ShapeSelected) {
                if( shape instanceof MeasureLabel) {
                    continue;
                }
                m_lShapes.remove(i);
                if( shape.getMeasureShape() != null ) {
                    m_lShapes.remove(shape.getMeasureShape());
                }
                if( m_lShapes.size() > 0 ) {
                    m_curShape = m_lShapes.get(m_lShapes.size() - 1);
                    m_curShape.setDrawState(ShapeDefs.DrawState.ShapeSelected);
                    m_preShape = m_curShape;
                } else {
                    m_preShape = null;
                    m_curShape = null;
                }
                UndoManager.getInstance().pushState();
                notifyChanged();
                break;
            }
        }
    }

    /**
     * Like deleteSelected but acts on the current shape, records no undo step and returns the tool
     * to select mode.
     */
    public synchronized void deleteCurrent() {
        if (m_curShape != null) {
            m_lShapes.remove(m_curShape);
            //删除注脚
            if( m_curShape.getMeasureShape() != null ) {
                m_lShapes.remove(m_curShape.getMeasureShape());
            }
            if( m_lShapes.size() > 0 ) {
                m_curShape = m_lShapes.get(m_lShapes.size() - 1);
                m_curShape.setDrawState(ShapeDefs.DrawState.ShapeSelected);
                m_preShape = m_curShape;
            } else {
                m_preShape = null;
                m_curShape = null;
            }
            m_eShape = ShapeDefs.ShapeKind.shape_select;
            notifyChanged();
        }
    }

    /**
     * Scans in list order and skips shapes in ShapeDrawNone. The first hit becomes current, and
     * each shape passed before it is set to ShapeUnSelect; shapes after it are not touched. If
     * nothing is hit, all scanned shapes are unselected and m_curShape keeps its old value.
     */
    private synchronized void selectAt(float x, float y) {
        Boolean bSelected = false;

        if (m_lShapes.size() == 0) {
            m_preShape = null;
            m_curShape = null;
            return;
        }
        for (int i = 0; i < m_lShapes.size(); i++) {
            Shape shape = m_lShapes.get(i);
            if(shape.getDrawState() == ShapeDefs.DrawState.ShapeDrawNone ) {
                continue;
            }
            if (shape.hitTest(x, y)) {
                bSelected = true;
                m_curShape = shape;
                if (m_preShape == null) {
                    m_preShape = shape;
                }
                break;
            } else {
                shape.setDrawState(ShapeDefs.DrawState.ShapeUnSelect);
            }
        }
        // The previous shape is unselected only when a different shape was hit.
        if (bSelected && m_preShape != null && m_curShape != m_preShape) {
            m_preShape.setDrawState( ShapeDefs.DrawState.ShapeUnSelect);
            m_preShape = m_curShape;
        }
    }

    /**
     * Rescales every shape's stroke; no undo step is recorded.
     */
    public synchronized void setRate(float rate) {
        m_fRate = rate;
        for (int i = 0; i < m_lShapes.size(); i++) {
            Shape shape = m_lShapes.get(i);
            shape.setRate(rate);
        }
        notifyChanged();
    }

    /**
     * An undo step is recorded only when there are shapes to change.
     */
    public synchronized void setUnit(int unit) {

        m_nUnit = unit;
        for (int i = 0; i < m_lShapes.size(); i++) {
            Shape shape = m_lShapes.get(i);
            shape.setUnit(m_nUnit);
        }
        if( m_lShapes.size() > 0) {
            UndoManager.getInstance().pushState();
        }
        notifyChanged();
    }

    /**
     * Existing shapes get setScalebarValues, which does nothing in the base Shape; new shapes
     * receive this array through setCalibration in placeShape.
     */
    public void setScalebar(float[] calibra) {
        m_fScalebar = calibra;
        for (int i = 0; i < m_lShapes.size(); i++) {
            Shape shape = m_lShapes.get(i);
            shape.setScalebarValues(m_fScalebar);
        }
    }

    /**
     * The new colour and width go into the template paint and, through applyPaint, into the
     * selected shape.
     */
    public void setColorAndThickness( int color, int thickness) {
        m_paint.setColor(color);
        setThickness(thickness);
        applyPaint(m_paint);
        notifyChanged();
    }

    public void setFontSizeAndNotify(int font_size) {
        setFontSize(font_size);
        notifyChanged();
    }

    public void setThickness(int thickness) {
        m_nThickness = (int) (DeviceConfig.m_pixDensity * thickness);
        m_paint.setStrokeWidth(thickness);
    }

    /**
     * Only a current shape in ShapeSelected takes the template paint, and that change is recorded
     * as an undo step.
     */
    public void applyPaint(Paint paint) {

        if (m_curShape != null && m_curShape.getDrawState() == ShapeDefs.DrawState.ShapeSelected) {
            m_curShape.setPaint(m_paint);
            UndoManager.getInstance().pushState();
        }
    }

    /**
     * A font size of 12 at density 2.0 becomes 24px and is applied to every shape.
     */
    public void setFontSize(int font_size) {
        m_ntxtSize = DeviceConfig.m_pixDensity * (float) font_size;
        for (int i = 0; i < m_lShapes.size(); i++) {
            Shape shape = m_lShapes.get(i);
            shape.setTextSize(m_ntxtSize);
        }
        if( m_lShapes.size() > 0 ) {
            UndoManager.getInstance().pushState();
        }
    }

    /**
     * Changes only the settings for shapes placed later; existing shapes, the undo history and
     * observers are not touched.
     */
    public void applyStyle(int nColor, final int nFontSize,
                           final int nThickness, final int txtUnit) {

        m_ntxtSize = DeviceConfig.m_pixDensity * (float) nFontSize;
        m_nThickness = (int) (DeviceConfig.m_pixDensity * nThickness);
        m_paint.setStrokeWidth(nThickness );
        m_paint.setColor(nColor);
        m_nUnit = txtUnit;
    }

    /**
     * Empties the shared list, and therefore UndoManager's list too, without an undo step or
     * notification.
     */
    public synchronized void clearShapes() {
        m_lShapes.removeAll(m_lShapes);
    }

    /**
     * The context must be set before measure shapes, dialogs or calibration database access are
     * used.
     */
    public void setContext(Context c) {
        m_context = c;
        UndoManager.getInstance().setContext(m_context);
    }

    public void setFromSrc(int src_size) {
        m_nFromSrc = src_size;
    }

    /**
     * After UndoManager restores the list, each shape gets the current calibration again, and the
     * first shape in ShapeSelected becomes current.
     */
    public synchronized void undo() {
        Boolean bSucc = UndoManager.getInstance().undo();
        if( bSucc ) {
            m_curShape = null;
            for( Shape shape : m_lShapes ) {
                shape.setCalibration(m_fScalebar);
                if( m_curShape == null && shape.getDrawState() == ShapeDefs.DrawState.ShapeSelected ) {
                    m_curShape = shape;
                    m_preShape = m_curShape;
                }
            }
            notifyChanged();
        }
    }

    public synchronized void redo() {
        Boolean bSucc = UndoManager.getInstance().redo();
        if( bSucc ) {
            m_curShape = null;
            for( Shape shape : m_lShapes ) {
                shape.setCalibration(m_fScalebar);
                if( m_curShape == null && shape.getDrawState() == ShapeDefs.DrawState.ShapeSelected ) {
                    m_curShape = shape;
                    m_preShape = m_curShape;
                }
            }
            notifyChanged();
        }
    }

    /**
     * Stores calibration only when path differs, ignoring case, from the path given to setPath.
     * The image name is the text between the last '/' and the last '.', so "/a/b/img.jpg" gives
     * "img". Values are multiplied by m_nFromSrc: a factor of 0.5 with m_nFromSrc 2 is stored as
     * 1.0.
     */
    public void saveRecord(String path) {
        if( path.compareToIgnoreCase(m_strPath) != 0) {
            // save calibration
            String imgName = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));
            CalibrationDbHelper caliDbHelper = new CalibrationDbHelper(m_context);
            SQLiteDatabase db_calibration = caliDbHelper.getWritableDatabase();
            CalibrationDao caliDao = new CalibrationDao(db_calibration);
            caliDao.insertCalibration(imgName, m_fScalebar[0] * m_nFromSrc, m_fScalebar[1] * m_nFromSrc);

        }
    }

    /**
     * Points the undo history at a cache file named after the image under ImageManager.cachePath,
     * and makes the first selected shape current. It then loads this image's calibration and
     * passes it to the shapes. A path without '.' makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public void setPath(String path) {
        m_strPath = path;
        String imgName = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));
        String databasePath = path.substring(0,path.lastIndexOf("."));
        String undo_path = ImageManager.cachePath + "/" + imgName + ".cache";
        UndoManager.getInstance().setBaseState( undo_path );

        for( Shape shape : m_lShapes ) {
            if( shape.getDrawState() == ShapeDefs.DrawState.ShapeSelected ) {
                m_curShape = shape;
                m_preShape = m_curShape;
                break;
            }
        }
        UndoManager.getInstance().setPath( undo_path );
        // load calibration
        CalibrationDbHelper caliDbHelper = new CalibrationDbHelper( m_context );
        SQLiteDatabase db_calibration = caliDbHelper.getWritableDatabase();
        CalibrationDao caliDao = new CalibrationDao(db_calibration);
        float[] new_calibration = caliDao.queryCalibration(imgName);
        setScalebar(new_calibration);
    }

    /**
     * Text that is empty after trimming is ignored. Otherwise it is set on the current shape and
     * recorded as one undo step.
     */
    private void showTextInputDialog() {
        final EditText editView = new EditText(m_context);
        new AlertDialog.Builder(m_context)
                .setTitle(m_context.getResources().getString(R.string.input_text))
                .setView(editView)
                .setPositiveButton(m_context.getResources().getString(R.string.edit_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String new_text = editView.getText().toString().trim();
                        if( !new_text.isEmpty()) {
                            m_curShape.setText(new_text);
                            UndoManager.getInstance().pushState();
                            notifyChanged();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(m_context.getResources().getString(R.string.edit_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Passes the flag to every shape. Observers are notified once per shape, and not at all when
     * the list is empty.
     */
    public void setShow(boolean bShow) {
        m_bShow = bShow;
        Shape shape = null;
        for (int i = 0; i < m_lShapes.size(); i++) {
            shape = m_lShapes.get(i);
            shape.setShow(m_bShow);
            notifyChanged();
        }
    }

    /**
     * Returns null unless the current shape is in ShapeSelected; the line width comes back
     * truncated to an int.
     */
    public ShapeStyle getCurrentStyle() {
        if( m_curShape != null && m_curShape.getDrawState() == ShapeDefs.DrawState.ShapeSelected) {
            ShapeStyle style = new ShapeStyle();
            style.setColor(m_curShape.getColor());
            style.setLineWidth(m_curShape.getLineWidth());
            style.setUnit(m_curShape.getUnit());
            style.setTextSize(m_curShape.getTextSize());
            return style;
        } else {
            return null;
        }
    }

    public Shape getCurrentShape() {
        return m_curShape;
    }
}
