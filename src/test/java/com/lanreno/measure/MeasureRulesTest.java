/*
 * Checks the text that the measure shapes put on their labels by drawing each shape as touch input
 * would and then reading the label's strings. Calibration gives micrometres per pixel on x and y,
 * and setUnit switches the label's unit text. UndoManager's shared shape list is cleared after
 * each test, so shapes do not carry over into the next.
 */
package com.lanreno.measure;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanreno.shape.Shape;
import com.lanreno.shape.UndoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The measuring rules behind the editor's labels: lengths, areas, angles and units. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void dropLabels() {
        UndoManager.getInstance().m_listShapes.clear();
    }

    /** Draws a shape the way the overlay does: press, drag, release. */
    private static <T extends Shape> T draw(T shape, float[] cali, float x0, float y0, float x1, float y1) {
        shape.hitTest(x0, y0);
        shape.setCalibration(cali);
        shape.dragTo(x1, y1);
        shape.endDrag(x1, y1);
        return shape;
    }

    private static MeasureLabel label(Shape shape) {
        return (MeasureLabel) shape.getMeasureShape();
    }

    @Test
    public void lineLengthUsesCalibrationPerAxisAndEveryUnit() {
        // 60 x 80 pixels at 10 and 10 um per pixel: 1000 um
        MeasureLine line = draw(new MeasureLine(ctx), new float[]{10f, 10f}, 0, 0, 60, 80);
        // hypot(60·10, 80·10) = hypot(600, 800) = 1000 µm, which is 1.00 mm, 0.10 cm and
        // 1000/25400 ≈ 0.04 inch.
        assertEquals("Length:1000.00 \u00b5m", label(line).m_strMeasureLength);
        line.setUnit(1);
        assertEquals("Length:1.00 mm", label(line).m_strMeasureLength);
        line.setUnit(2);
        assertEquals("Length:0.10 cm", label(line).m_strMeasureLength);
        line.setUnit(3);
        assertEquals("Length:0.04 inch", label(line).m_strMeasureLength);
        line.setUnit(4);
        assertEquals("Length:1000.00 pix", label(line).m_strMeasureLength);
        // different scales per axis: 30 * 2 and 40 * 1 give hypot(60, 40)
        MeasureLine skew = draw(new MeasureLine(ctx), new float[]{2f, 1f}, 0, 0, 30, 40);
        // 30·2 = 60 and 40·1 = 40, and hypot(60, 40) = 72.11.
        assertEquals("Length:72.11 \u00b5m", label(skew).m_strMeasureLength);
    }

    @Test
    public void rectangleAndEllipseAreasPerimetersAndSquareUnits() {
        // dragged up and left: sizes are absolute
        RectMeasure rect = draw(new RectMeasure(ctx), new float[]{2f, 3f}, 100, 100, 96, 97);
        // From (100,100) to (96,97): |−4|·2 = 8 wide and |−3|·3 = 9 high, giving area 72 and
        // perimeter 2·(8+9) = 34.
        assertEquals("Width:8.00 \u00b5m", label(rect).m_strMeasureWidth);
        assertEquals("Height:9.00 \u00b5m", label(rect).m_strMeasureHeight);
        assertEquals("Area:72.00 Sq\u00b5m", label(rect).m_strMeasureArea);
        assertEquals("Perimeter:34.00 \u00b5m", label(rect).m_strMeasurePerimeter);
        RectMeasure big = draw(new RectMeasure(ctx), new float[]{1000f, 1000f}, 0, 0, 20, 30);
        big.setUnit(2);
        // 20·1000 by 30·1000 µm is 2 by 3 cm, so the area is 6 square cm: area converts with the
        // square of the unit.
        assertEquals("Area:6.00 Sqcm", label(big).m_strMeasureArea);

        EllipseMeasure ellipse = draw(new EllipseMeasure(ctx), new float[]{1f, 1f}, 0, 0, 10, 6);
        // Semi-axes 5 and 3 give π·5·3 = 47.12; 25.53 matches Ramanujan's approximation π(3(a+b) −
        // √((3a+b)(a+3b))) = π(24 − √252).
        assertEquals("Area:47.12 Sq\u00b5m", label(ellipse).m_strMeasureArea);
        assertEquals("Perimeter:25.53 \u00b5m", label(ellipse).m_strMeasurePerimeter);
        assertEquals("Width:10.00 \u00b5m", label(ellipse).m_strMeasureWidth);

        // polygon: tap the corners, then near the first one to close it
        PolygonMeasure square = new PolygonMeasure(ctx);
        square.setCalibration(new float[]{0.5f, 0.5f});
        // The fifth tap, at (5,5), lands near the first corner and closes the shape; 100 pixels at
        // 0.5 make a 50 µm side, so area 2500 and perimeter 200.
        float[][] taps = {{0, 0}, {100, 0}, {100, 100}, {0, 100}, {5, 5}};
        for (float[] t : taps) {
            square.hitTest(t[0], t[1]);
            square.endDrag(t[0], t[1]);
        }
        assertEquals("Area:2500.00 Sq\u00b5m", label(square).m_strMeasureArea);
        assertEquals("Perimeter:200.00 \u00b5m", label(square).m_strMeasurePerimeter);
    }

    @Test
    public void angleOpensToTheSideOfTheThirdPoint() {
        // y grows downwards: the vertex is (40,0), the first arm points back to (0,0)
        assertEquals("Angle:90.0 \u00b0", angle(0, 0, 40, 0, 40, -40));
        assertEquals("Angle:270.0 \u00b0", angle(0, 0, 40, 0, 40, 40));
        assertEquals("Angle:45.0 \u00b0", angle(0, 0, 40, 0, 0, -40));
    }

    private String angle(float x0, float y0, float vx, float vy, float x2, float y2) {
        // The draw makes the first arm from (x0,y0) to the vertex, and the extra tap places the
        // third point.
        AngleMeasure a = draw(new AngleMeasure(ctx), new float[]{1f, 1f}, x0, y0, vx, vy);
        a.hitTest(x2, y2);
        a.endDrag(x2, y2);
        return label(a).m_strMeasureAngle;
    }
}
