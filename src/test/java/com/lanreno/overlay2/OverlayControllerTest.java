/*
 * Drives OverlayController through its ShapeController as touch input would and compares the
 * shapes held by its UndoManager before and after undo and redo. Shapes are compared through their
 * toRecord maps, so drawing every kind and then replaying the history must give equal records. The
 * text shape opens a dialog whose entry is typed and confirmed before the last angle is drawn. A
 * second test checks that a freehand stroke longer than a polyline's point limit is still kept.
 */
package com.lanreno.overlay2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.lanreno.overlay2.OverlayTypes.ShapeType;
import com.lanreno.overlay2.measure.MeasureShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayControllerTest {

    /** The records of the drawn shapes (without their selection), the crosshair, ruler and labels left out. */
    private static List<Object> drawn(OverlayController overlay) {
        // Only the drawn shapes are compared, so measuring shapes, the crosshair and the ruler do
        // not change the counts and indices below.
        List<Object> records = new ArrayList<>();
        for (ShapeBase shape : overlay.getUndoManager().getShapes()) {
            if (!(shape instanceof MeasureShape || shape instanceof Crosshair || shape instanceof ScaleRuler)) {
                // Removing drawtype from a copy leaves the map toRecord returned untouched;
                // drawtype is left out of the comparison.
                HashMap<String, Object> record = new HashMap<>(shape.toRecord());
                record.remove("drawtype");
                records.add(record);
            }
        }
        return records;
    }

    @Test
    public void shapesOfEachKindAreDrawnUndoneAndRedone() {
        OverlayController overlay = new OverlayController(RuntimeEnvironment.getApplication());
        ShapeController shapes = overlay.getOverlayFilter();
        // Scale 1 on a 1000x800 viewport, so the touch coordinates are the coordinates recorded
        // for each shape.
        shapes.setViewport(1f, 1000, 800);
        // these kinds place a template at the centre as soon as they are chosen
        for (ShapeType type : new ShapeType[]{ShapeType.shape_mline, ShapeType.shape_arrow, ShapeType.shape_mrect,
                ShapeType.shape_mellipse, ShapeType.shape_mangle, ShapeType.shape_arc, ShapeType.shape_polygon}) {
            overlay.setShapeType(type);
        }
        // these are drawn with a drag; the angle takes its third point with one more press
        for (ShapeType type : new ShapeType[]{ShapeType.shape_line, ShapeType.shape_rect, ShapeType.shape_ellipse,
                ShapeType.shape_autoline, ShapeType.shape_angle, ShapeType.shape_text}) {
            overlay.setShapeType(type);
            // Every kind gets the same gesture, from (100,100) through (150,120) to (200,140).
            shapes.pressDown(100, 100);
            shapes.dragShape(150, 120);
            shapes.dragShape(200, 140);
            shapes.releaseShape(200, 140);
        }
        // The text shape, last in the loop, asks for its content in a dialog; typing "cell" and
        // confirming gives it that content.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("cell");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the text is in place before
        // the angle is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        overlay.setShapeType(ShapeType.shape_angle);
        // The drag from (300,100) to (400,100) draws the first leg, and the later press at
        // (400,200) sets the third point, recorded as endy_2.
        shapes.pressDown(300, 100);
        shapes.dragShape(400, 100);
        shapes.releaseShape(400, 100);
        shapes.pressDown(400, 200);
        shapes.releaseShape(400, 200);

        List<Object> all = drawn(overlay);
        // Seven templates and six dragged shapes put the text shape at index 12, and the angle
        // drawn last at 13, 14 records in all.
        assertEquals(14, all.size());
        HashMap<?, ?> angle = (HashMap<?, ?>) all.get(13);
        assertEquals(AngleShape.class.getName(), angle.get("type"));
        assertEquals(200f, angle.get("endy_2"));
        assertEquals("cell", ((HashMap<?, ?>) all.get(12)).get("txtcontent"));

        // Undo removes the newest shape first, leaving the first 13 records as they were.
        overlay.undo();
        assertEquals(all.subList(0, 13), drawn(overlay));
        for (int i = 0; i < 13; i++) {
            overlay.undo();
        }
        assertEquals(0, drawn(overlay).size());
        // Redoing all 14 steps restores records equal to the originals, in the same order.
        for (int i = 0; i < 14; i++) {
            overlay.redo();
        }
        assertEquals(all, drawn(overlay));
    }

    @Test
    public void aLongFreehandStrokeIsKept() {
        OverlayController overlay = new OverlayController(RuntimeEnvironment.getApplication());
        ShapeController shapes = overlay.getOverlayFilter();
        shapes.setViewport(1f, 1000, 800);
        overlay.setShapeType(ShapeType.shape_autoline);
        shapes.pressDown(100, 100);
        // a slow stroke: more move events than the 4096 points a polyline holds
        for (int i = 0; i < 5000; i++) {
            // x sweeps 100 to 599 and y rises by one every 10 events, so the stroke keeps moving
            // through all 5000 events.
            shapes.dragShape(100 + i % 500, 100 + i / 10);
        }
        shapes.releaseShape(600, 600);
        // Even after 5000 moves the stroke is recorded, with ptSize held at the 4096 limit.
        assertEquals(4096, ((HashMap<?, ?>) drawn(overlay).get(0)).get("ptSize"));
    }
}
