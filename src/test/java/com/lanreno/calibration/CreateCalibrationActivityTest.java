/*
 * Drives the calibration screens end to end under Robolectric, building each next activity from
 * the Intent the previous one started so extras pass exactly as the app sets them. Test images are
 * written as PNGs into a temporary folder, and results posted to the main looper are reached by
 * polling with looper idling. The first test goes from a failed calibration through image import,
 * inversion, settings and saving, then reads the stored record back. The second reuses one
 * settings request to check the micrometres-per-pixel figure for every scale bar unit.
 */
package com.lanreno.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.storage.CalibrationKV;
import com.lanreno.calibration.storage.ObjectiveKV;
import com.lanreno.component.ComponentManager;

import org.angmarch.views.NiceSpinner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** A calibration made from an image, from the create screen through settings to save. */
@RunWith(RobolectricTestRunner.class)
public class CreateCalibrationActivityTest {

    /**
     * Creates the image files for each test and deletes them after it, so names like "big.png" can
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A white image; with a black ground and a white disc of the given diameter when it is > 0. */
    private File image(String name, int width, int height, int diameter) throws Exception {
        return image(name, width, height, diameter, Color.WHITE, Color.BLACK);
    }

    /**
     * The disc's bounding box starts 40 pixels in from the top-left corner, so a 100-pixel disc in
     * a 300x200 image covers x and y 40..140 and leaves pixel (0,0) in the ground colour.
     */
    private File image(String name, int width, int height, int diameter, int disc, int ground) throws Exception {
        int[] pixels = new int[width * height];
        float r = diameter / 2f;
        for (int i = 0; i < pixels.length; i++) {
            // Adding 0.5 measures from each pixel's centre; i % width and i / width turn the flat
            // index back into column and row.
            float dx = i % width + 0.5f - 40 - r;
            float dy = i / width + 0.5f - 40 - r;
            // Diameter 0 gives an all-white image with nothing to find; otherwise a pixel is
            // disc-coloured when its centre lies within radius r of the disc centre.
            pixels[i] = diameter == 0 ? Color.WHITE : dx * dx + dy * dy <= r * r ? disc : ground;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixel values read back match those written; the quality
            // argument has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so posted
     * toasts, results and image updates run; the final assert fails the test if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads the top-left pixel of the shown bitmap, which the test images always leave in the
     * ground colour, so it shows whether the image is inverted.
     */
    private static int shownPixel(Activity activity) {
        ImageView view = activity.findViewById(R.id.calibration_image);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Starts the screen through the component API and builds the activity from the Intent it
     * produced, so the image path arrives as the app passes it.
     */
    private static Activity open(File image) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentManager.getInstance().getCalibrateApi().toCreateCalibration(app, image.getAbsolutePath());
        Intent start = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CreateCalibrationActivity.class, start).setup().get();
    }

    @Test
    public void importedImageInvertedCalibratedAndSavedUnderAName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the objective list and magnification so index 1 of the objective spinner is "10X"
        // and the later magnification check starts from stored defaults.
        ObjectiveKV.clear();
        // large enough to be subsampled by 2 on the test screen
        Activity create = open(image("big.png", 640, 940, 0));

        shadowOf(create).clickMenuItem(R.id.menu_calibration);
        // The all-white first image has no disc to measure, so calibrating it must end in the
        // failure toast instead of opening the settings screen.
        waitFor(() -> create.getString(R.string.calibrate_failed).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(create).clickMenuItem(R.id.menu_import);
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300x200 image with a 100-pixel white disc on black; its pixel (0,0) is black until
        // inverted.
        Uri picked = Uri.fromFile(image("slide.png", 300, 200, 100));
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Color.BLACK, shownPixel(create));

        shadowOf(create).clickMenuItem(R.id.menu_inverse);
        // Inversion runs off the main thread, so the test polls until the corner pixel turns
        // white.
        waitFor(() -> shownPixel(create) == Color.WHITE);

        shadowOf(create).clickMenuItem(R.id.menu_calibration);
        // Calibration succeeds only after the inverted image shows a disc, and it reports success
        // by starting the settings activity.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent settingsIntent = shadowOf(create).getNextStartedActivity();

        Activity settings = Robolectric.buildActivity(CalibrationSettingsActivity.class, settingsIntent).setup().get();
        ((NiceSpinner) settings.findViewById(R.id.spinner_objective_multiple)).setSelectedIndex(1);
        ((NiceSpinner) settings.findViewById(R.id.spinner_round_diameter_unit)).setSelectedIndex(1);
        ((EditText) settings.findViewById(R.id.input)).setText("1");
        settings.findViewById(R.id.ok).performClick();
        assertTrue(settings.isFinishing());
        // The settings result is handed back to the create screen under the same request Intent,
        // which makes it start the save screen next.
        shadowOf(create).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        Intent saveIntent = shadowOf(create).getNextStartedActivity();
        Activity save = Robolectric.buildActivity(SaveCalibrationActivity.class, saveIntent).setup().get();
        ((EditText) save.findViewById(R.id.calibration_name)).setText("Slide");
        save.findViewById(R.id.ok).performClick();
        assertTrue(save.isFinishing());

        CalibrationDao dao = new CalibrationDao(app);
        CaliBeen saved = dao.findByName("Slide");
        dao.close();
        // 1 mm over a 100-pixel circle
        assertEquals(10f, Float.parseFloat(saved.getPixX()), 0.15f);
        assertEquals(10f, Float.parseFloat(saved.getPixY()), 0.15f);
        // The stored width is that of the imported 300-pixel image, not of the 640-pixel image the
        // screen opened with.
        assertEquals("300", saved.getWidth());
        assertEquals("10X", saved.getObject());
        assertEquals("Slide", CalibrationKV.getCalibrationName());
        // Saving also stores the calibration name and the chosen objective's magnification, 10 for
        // "10X".
        assertEquals(10f, ObjectiveKV.getObjectiveMagnification(), 0f);
    }

    @Test
    public void eachScaleBarUnitIsConvertedToMicrometresPerPixel() throws Exception {
        // Black disc on white ground, so calibration succeeds without inverting first.
        Activity create = open(image("dot.png", 300, 200, 100, Color.BLACK, Color.WHITE));
        shadowOf(create).clickMenuItem(R.id.menu_calibration);
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent settingsIntent = shadowOf(create).getNextStartedActivity();

        String[] units = create.getResources().getStringArray(R.array.scale_bar_units);
        // Micrometres per one of each unit, in the order of the scale_bar_units array; a change to
        // that array's order or length must be matched here.
        float[] micrometres = {1, 1000, 10000, 25400};
        for (int i = 0; i < units.length; i++) {
            CaliBeen settings = new CaliBeen();
            settings.setUnit(units[i]);
            settings.setObject("4X");
            settings.setDiameter("2");
            // The same settings request is answered once per unit, each answer starting a fresh
            // save Intent that the loop consumes.
            shadowOf(create).receiveResult(settingsIntent, Activity.RESULT_OK,
                    new Intent().putExtra(CalibrationSettingsActivity.KEY_RESULT, settings));
            CaliBeen result = shadowOf(create).getNextStartedActivity()
                    .getParcelableExtra("ccom.lanreno.digilab.activity.SaveCalibrationActivity");
            // A diameter of 2 units over the 100-pixel disc; for the second unit, 2 × 1000 / 100 =
            // 20 micrometres per pixel, with a 2% tolerance of 0.4.
            float expected = 2 * micrometres[i] / 100;
            assertEquals(units[i], expected, Float.parseFloat(result.getPixX()), expected / 50);
        }
    }
}
