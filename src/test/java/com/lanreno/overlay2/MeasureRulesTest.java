/*
 * Checks the labels that ShapeController draws for measuring shapes by drawing onto a canvas and
 * reading back the canvas's text history. Each controller gets a 1000x800 viewport at scale 1 and
 * a scale bar in micrometres per pixel for x and y. Choosing a shape type places its template, so
 * labels can be read without touch input; the tests that do use touch press, drag and release on
 * the controller first. Each expected number follows from the template size and the scale factors.
 */
package com.lanreno.overlay2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels of the measuring shapes: each template is 200 px across (the angle opens 45 degrees)
 * and one pixel is 12700 µm, so 200 px are 100 inch.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {

    /**
     * Unit codes in the form applySettings takes them.
     */
    private static final int UM = 0, CM = 2, INCH = 3;

    private List<String> labels(OverlayTypes.ShapeType type, int unit) {
        ShapeController controller = new ShapeController(new UndoManager());
        controller.setContext(RuntimeEnvironment.getApplication());
        // Scale 1 on a 1000x800 viewport, so templates are laid out in screen pixels.
        controller.setViewport(1f, 1000, 800);
        // The last argument picks the unit the labels are printed in.
        controller.applySettings(0xff00ff00, 20, 4, unit);
        // 12700 um per pixel in x and y: 200 px are 2540000 um, which is 254 cm, or 100 inch at
        // 25400 um per inch.
        controller.setScaleBar(new float[]{12700, 12700});
        controller.setShapeType(type);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
        controller.draw(canvas, null);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        // The shadow canvas records every drawText call, so collecting them gives each label in
        // draw order.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void lengthsAndAreasInInchUse25400MicrometresPerInch() {
        // The 200 px line is 200 * 12700 = 2540000 um; divided by 25400 that is 100 inch.
        assertTrue(labels(OverlayTypes.ShapeType.shape_mline, INCH).contains("Length:100 inch"));
        List<String> rect = labels(OverlayTypes.ShapeType.shape_mrect, INCH);
        // A 200 px square is 100 inch a side: area 100 * 100 = 10000 and perimeter 4 * 100 = 400.
        assertTrue(rect.toString(), rect.contains("Area:10000 Sqinch") && rect.contains("Perimeter:400 inch"));
    }

    @Test
    public void ellipseUsesTheCircleRulesAndOtherUnits() {
        List<String> circle = labels(OverlayTypes.ShapeType.shape_mellipse, CM);
        // diameter 254 cm: perimeter pi * 254, area pi * 127^2
        assertTrue(circle.toString(), circle.contains("C1") && circle.contains("Perimeter:798 cm")
                && circle.contains("Area:50671 Sqcm") && circle.contains("Width:254 cm"));
        // The same 200 px line in micrometres is 200 * 12700 = 2540000.
        assertTrue(labels(OverlayTypes.ShapeType.shape_mline, UM).contains("Length:2540000 \u00b5m"));
    }

    @Test
    public void angleIsMeasuredAtTheVertexOfThreePoints() {
        // The angle template opens 45 degrees, printed with one decimal.
        assertTrue(labels(OverlayTypes.ShapeType.shape_mangle, UM).contains("Angle:45.0 \u00b0"));
    }

    /**
     * The same setup as labels, but the shape type, the settings and any touch input are left to
     * the test.
     */
    private ShapeController controller(float[] scale) {
        ShapeController controller = new ShapeController(new UndoManager());
        controller.setContext(RuntimeEnvironment.getApplication());
        controller.setViewport(1f, 1000, 800);
        controller.setScaleBar(scale);
        return controller;
    }

    private List<String> texts(ShapeController controller) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
        controller.draw(canvas, null);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void straightenedCurveHasTheLengthOfItsChord() {
        // At 1 um per pixel, pixel lengths read directly as micrometres.
        ShapeController controller = controller(new float[]{1, 1});
        // the curve runs from (300,400) to (700,400) with its control point 20 below the middle
        controller.setShapeType(OverlayTypes.ShapeType.shape_arc);
        // Pressing on the control point and dragging it up onto the chord at y 400 straightens the
        // curve.
        controller.pressDown(500, 420);
        controller.dragShape(500, 400);
        controller.releaseShape(500, 400);
        List<String> texts = texts(controller);
        // With the control point on the chord, the arc length equals the chord, 700 - 300 = 400
        // px, which is 400 um at this scale.
        assertTrue(texts.toString(), texts.contains("Arc length:400 \u00b5m"));
    }

    @Test
    public void polygonAreaUsesTheXAndYFactors() {
        // the hexagon template (sides 98 px at the top and bottom, 200 px across, 172 px high) holds
        // 25628 px^2
        ShapeController controller = controller(new float[]{1, 2});
        controller.setShapeType(OverlayTypes.ShapeType.shape_polygon);
        List<String> texts = texts(controller);
        // An x factor of 1 and a y factor of 2 double each pixel's area, so 25628 px^2 becomes
        // 51256 square micrometres.
        assertTrue(texts.toString(), texts.contains("Area:51256 Sq\u00b5m"));
    }
}
