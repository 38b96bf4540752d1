/*
 * Checks CalibrationDao against a database file whose location comes from the static
 * CalibrationDbHelper.dbPath. Every operation opens a new helper and writable database, so each
 * read must see what the previous call committed to the file.
 */
package com.lanreno.camera.database;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CalibrationDaoTest {

    /**
     * A new helper per call means no open connection is shared between steps.
     */
    private CalibrationDao dao(Context context) {
        return new CalibrationDao(new CalibrationDbHelper(context).getWritableDatabase());
    }

    /** Per-image calibration rows: written, read back, renamed, deleted; each call reopens the file. */
    @Test
    public void storesCalibrationPerImage() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "database");
        dir.mkdirs();
        // dbPath is static and is set before the first dao call, so every helper built afterwards
        // opens this file.
        CalibrationDbHelper.dbPath = new File(dir, "calibration.db").getAbsolutePath();

        dao(context).insertCalibration("IMG_1", 0.25f, 0.5f);
        // The apostrophe checks that a name containing a quote is stored and matched like any
        // other.
        dao(context).insertCalibration("it's", 2f, 3f);
        assertArrayEquals(new float[]{0.25f, 0.5f}, dao(context).queryCalibration("IMG_1"), 0f);
        assertArrayEquals(new float[]{2f, 3f}, dao(context).queryCalibration("it's"), 0f);
        // A name with no row gives the default pair {1, 1} rather than null.
        assertArrayEquals(new float[]{1f, 1f}, dao(context).queryCalibration("IMG_2"), 0f);

        // The rename moves the values to IMG_2, after which IMG_1 falls back to {1, 1}.
        dao(context).renameCalibration("IMG_1", "IMG_2");
        assertArrayEquals(new float[]{0.25f, 0.5f}, dao(context).queryCalibration("IMG_2"), 0f);
        assertArrayEquals(new float[]{1f, 1f}, dao(context).queryCalibration("IMG_1"), 0f);

        // After the delete, IMG_2 also reads as the default pair.
        dao(context).delete("IMG_2");
        assertArrayEquals(new float[]{1f, 1f}, dao(context).queryCalibration("IMG_2"), 0f);
    }
}
