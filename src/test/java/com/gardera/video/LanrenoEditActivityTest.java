/*
 * Drives the picture editor under Robolectric with real graphics. Each test starts from a 400×200
 * white JPEG opened through the activity's intent. It then clicks tool buttons and feeds touches
 * given in picture pixels. Results are checked through the UndoManager singleton's shape list, the
 * activity's result and the saved file's pixels.
 */
package com.gardera.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.gardera.filter.render.HyImageView;
import com.android.providers.media.MediaProvider;
import com.gardera.video.thumbnail.ImageManager;
import com.lanreno.camera.database.CalibrationDbHelper;
import com.lanreno.measure.MeasureLabel;
import com.lanreno.panthera.helper.StoragePaths;
import com.lanreno.shape.Shape;
import com.lanreno.shape.UndoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The picture editor, driven through its buttons and touches on the picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanrenoEditActivityTest {
    private LanrenoEditActivity activity;
    private File picture;

    @Before
    public void openPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The media provider is registered and external storage is marked mounted before the
        // picture is written and the editor is opened.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the folders WelcomeActivity sets at start
        ImageManager.cachePath = StoragePaths.getDocDir(app).getPath() + "/lanreno_tmp_file";
        CalibrationDbHelper.dbPath = StoragePaths.getDocDir(app).getPath() + "/database/calibration.db";
        // A plain white picture, so drawn shapes are the only coloured pixels after saving.
        picture = new File(StoragePaths.getVideoDir(app), "slide.jpg");
        Bitmap bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(app, LanrenoEditActivity.class)
                .putExtra("path", picture.getPath()).putExtra("path_callback", "cb-1");
        activity = Robolectric.buildActivity(LanrenoEditActivity.class, intent).setup().get();
        // The picture appears only after queued work runs. The main looper is run for up to 300
        // rounds of 10 ms, about 3 s, until the view has a drawable.
        for (int i = 0; i < 300 && view().getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("picture shown", view().getDrawable() != null);
    }

    @After
    public void leave() {
        // UndoManager is a singleton, so its shapes would carry into the next test. It is cleared
        // here only while the activity is still open.
        if (!activity.isFinishing()) {
            UndoManager.getInstance().clear();
        }
    }

    private HyImageView view() {
        // The picture view is the first child of the video frame.
        return (HyImageView) ((FrameLayout) activity.findViewById(R.id.video)).getChildAt(0);
    }

    /**
     * Coordinates are picture pixels. mapPoints turns them into view pixels, so a touch lands on
     * the same picture spot whatever the fit.
     */
    private void touch(int action, float bx, float by) {
        float[] p = {bx, by};
        view().getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
    }

    /**
     * Tool 0 skips the button click and carries on with the tool already chosen, which the angle's
     * third point needs. The middle move makes a drag between the two ends.
     */
    private void drag(int tool, float x0, float y0, float x1, float y1) {
        if (tool != 0) {
            activity.findViewById(tool).performClick();
        }
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * MeasureLabel entries are skipped, so only the drawn shapes are compared, in drawing order.
     */
    private List<String> shapes() {
        List<String> names = new ArrayList<>();
        for (Shape s : UndoManager.getInstance().m_listShapes) {
            if (!(s instanceof MeasureLabel)) {
                names.add(s.getClass().getSimpleName());
            }
        }
        return names;
    }

    @Test
    public void drawsMeasuresAndTextUndoesRedoesAndSavesIntoThePicture() throws Exception {
        // A horizontal line across y 150 from x 20 to x 380; the save check later reads a pixel on
        // it.
        drag(R.id.apple_edit_line_id, 20, 150, 380, 150);
        drag(R.id.apple_edit_rectangle_id, 30, 10, 120, 60);
        drag(R.id.apple_edit_circle_id, 200, 10, 300, 60);
        drag(R.id.apple_edit_angle_id, 20, 190, 60, 190);   // first arm, then the third point
        drag(0, 60, 170, 60, 170);
        // With the text tool, touch down opens a dialog asking for the text. After OK, touch up
        // completes the shape.
        activity.findViewById(R.id.apple_edit_text_id).performClick();
        touch(MotionEvent.ACTION_DOWN, 320, 100);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("cell");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_UP, 320, 100);
        List<String> all = List.of("MeasureLine", "RectMeasure", "EllipseMeasure", "AngleMeasure", "ShapeText");
        assertEquals(all, shapes());

        // Undo removes the last shape, the text, and redo brings it back.
        activity.findViewById(R.id.apple_edit_undo_id).performClick();
        assertEquals(all.subList(0, 4), shapes());
        activity.findViewById(R.id.apple_edit_redo_id).performClick();
        assertEquals(all, shapes());
        assertTrue(activity.findViewById(R.id.apple_edit_undo_id).isEnabled());

        // Saving ends with RESULT_OK and writes the shapes into the JPEG. Pixel (300, 150) lies on
        // the line from (20, 150) to (380, 150), so it must read strongly red instead of white.
        activity.findViewById(R.id.apple_edit_btn_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("cb-1", shadowOf(activity).getResultIntent().getStringExtra("path_callback"));
        int px = BitmapFactory.decodeFile(picture.getPath()).getPixel(300, 150);
        assertTrue(Integer.toHexString(px), Color.red(px) > 150 && Color.green(px) < 100);
    }

    @Test
    public void settingsChangeUnitLineWidthAndTextSizeOfTheSelectedShape() {
        drag(R.id.apple_edit_rectangle_id, 30, 10, 120, 60);
        // Index 1 of the raw list, which also holds MeasureLabel entries, is taken to be the
        // rectangle.
        Shape rect = UndoManager.getInstance().m_listShapes.get(1);
        activity.findViewById(R.id.apple_edit_btn_unit).performClick();
        // The unit button opens the settings popup, and each spinner choice is expected to apply
        // to the rectangle just drawn.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        select(popup, R.id.unit_show, 1);                 // mm
        select(popup, R.id.line_width_spinner, 3);        // "4"
        select(popup, R.id.text_size_spinner, 4);         // "18"
        assertEquals(1, rect.getUnit());
        assertEquals(4, rect.getLineWidth());
        assertEquals(18f, rect.getTextSize(), 0.01f);
        // The unit is also stored in the default preferences, as the text "1".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("unit", null));
        popup.getContentView().findViewById(R.id.edit_title_close_id).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void aPolygonOfManyCornersCanStillBeClosed() {
        // The arc button starts a polygon here, and each tap adds a corner.
        activity.findViewById(R.id.apple_edit_arc_id).performClick();
        // one tap past the 512 corners a polygon holds, then a tap on the first corner closes it
        for (int i = 0; i <= 512; i++) {
            touch(MotionEvent.ACTION_DOWN, i == 0 ? 20 : 300, i == 0 ? 20 : 150);
            touch(MotionEvent.ACTION_UP, i == 0 ? 20 : 300, i == 0 ? 20 : 150);
        }
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        // Closing gives exactly one PolygonMeasure and enables undo.
        assertEquals(List.of("PolygonMeasure"), shapes());
        assertTrue(activity.findViewById(R.id.apple_edit_undo_id).isEnabled());
    }

    private void select(PopupWindow popup, int id, int position) {
        Spinner spinner = popup.getContentView().findViewById(id);
        // setSelection alone reports the change later, on layout, so the listener is called
        // directly to apply it now.
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    @Test
    public void cancelAsksAndLeavesThePictureUntouched() throws Exception {
        // The file's bytes before any edit, kept to compare after cancel.
        byte[] before = Files.readAllBytes(picture.toPath());
        drag(R.id.apple_edit_line_id, 20, 150, 380, 150);
        activity.findViewById(R.id.apple_edit_btn_cancel).performClick();
        // Cancel first asks for confirmation, so the activity is still open.
        assertTrue(!activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The file is unchanged byte for byte, so cancelling wrote nothing.
        assertArrayEquals(before, Files.readAllBytes(picture.toPath()));
    }
}
