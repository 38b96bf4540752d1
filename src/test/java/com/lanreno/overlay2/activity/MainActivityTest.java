/*
 * Runs the overlay MainActivity under Robolectric: a finger drag on the measure view creates an
 * ellipse, and a click on the button burns the shapes into the photo shown in the image view. The
 * first test writes a 640x480 JPEG into DCIM/DigiLab3 before the activity starts, records every
 * Canvas built on a bitmap through the KeptCanvas shadow, and checks the oval's screen
 * coordinates, its burned coordinates and stroke width. The second, with native graphics and no
 * photo, checks that the burn yields a picture as wide as the display with some nonzero pixel.
 */
package com.lanreno.overlay2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanreno.overlay2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Keeps every canvas made on a bitmap, so the one the burn draws on can be read. */
    @Implements(Canvas.class)
    public static class KeptCanvas extends ShadowLegacyCanvas {
        /**
         * Static, so it holds canvases from every test that uses this shadow; the test clears it
         * right before the burn so get(0) is the burn's canvas.
         */
        static final List<KeptCanvas> made = new ArrayList<>();

        @Implementation
        protected void __constructor__(Bitmap bitmap) {
            super.__constructor__(bitmap);
            made.add(this);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the event goes through the
        // view's normal touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    @Config(shadows = KeptCanvas.class)
    public void drawnEllipseIsBurnedIntoThePhoto() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DigiLab3");
        dir.mkdirs();
        // The photo is written before the activity is built so it is there when setup loads the
        // image view.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(dir, "1X@_2019_08_02_16_19_09.jpg"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView photo = activity.findViewById(R.id.imageview);
        Bitmap source = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        View measureView = activity.findViewById(R.id.measureimageview);
        // Down at (20, 30), then move and up at (120, 80): those two points are the corners of the
        // oval.
        touch(measureView, MotionEvent.ACTION_DOWN, 20, 30);
        touch(measureView, MotionEvent.ACTION_MOVE, 120, 80);
        touch(measureView, MotionEvent.ACTION_UP, 120, 80);
        Canvas onScreen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        measureView.draw(onScreen);
        // On screen the oval keeps the touch coordinates unchanged.
        assertEquals(new RectF(20, 30, 120, 80), shadowOf(onScreen).getDrawnOval(0).oval);

        KeptCanvas.made.clear();
        activity.findViewById(R.id.btn).performClick();
        Bitmap burned = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The burn replaces the drawable's bitmap with a new one rather than drawing into the
        // source.
        assertNotSame(source, burned);
        assertEquals(640, burned.getWidth());
        // shown 320 px wide, so the photo is twice the view; the view's top padding (720 - 470) / 2
        // is added before scaling, and the line width doubles with it
        KeptCanvas burn = KeptCanvas.made.get(0);
        assertEquals(1, burn.getOvalPaintHistoryCount());
        // Traced: top padding (720 - 470) / 2 = 125, scale 640 / 320 = 2; x 20 and 120 become 40
        // and 240, y (30 + 125) * 2 = 310 and (80 + 125) * 2 = 410.
        assertEquals(new RectF(40, 310, 240, 410), burn.getDrawnOval(0).oval);
        // 8 is twice the on-screen stroke width implied by the scale of 2.
        assertEquals(8f, burn.getDrawnOval(0).paint.getStrokeWidth(), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withoutItsPhotoTheShapesAreBurnedIntoABlankPicture() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View measureView = activity.findViewById(R.id.measureimageview);
        touch(measureView, MotionEvent.ACTION_DOWN, 20, 30);
        touch(measureView, MotionEvent.ACTION_MOVE, 120, 80);
        touch(measureView, MotionEvent.ACTION_UP, 120, 80);
        activity.findViewById(R.id.btn).performClick();
        Bitmap burned = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        // With no photo the picture is as wide as the display.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, burned.getWidth());
        int[] pixels = new int[burned.getWidth() * burned.getHeight()];
        burned.getPixels(pixels, 0, burned.getWidth(), 0, 0, burned.getWidth(), burned.getHeight());
        // Any nonzero pixel passes, so this shows something was drawn but not where.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p != 0));
    }
}
