/*
 * Exercises CalibrationListActivity on a store reset to the default preset plus A at 10X and B at
 * 20X. Rows are ticked by touching the table. The ok button applies the single ticked preset, and
 * del deletes the ticked ones. The tests then read CalibrationKV, ObjectiveKV and the DAO to see
 * the effect.
 */
package com.lanreno.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.storage.CalibrationKV;
import com.lanreno.calibration.storage.ObjectiveKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The calibration list selects and deletes presets. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationListActivityTest {

    private CalibrationDao dao;

    @Before
    public void setUp() {
        CalibrationKV.resetCalibrationName();
        ObjectiveKV.resetObjective();
        dao = new CalibrationDao(RuntimeEnvironment.getApplication());
        dao.getOrCreateCurrent();
        // The rows are expected as Default, A, B in that order, with the current Default ticked.
        dao.insert(preset("A", "10X"));
        dao.insert(preset("B", "20X"));
    }

    @After
    public void tearDown() {
        dao.close();
    }

    /**
     * Name and objective vary; the pixel sizes are the same for every preset.
     */
    private static CaliBeen preset(String name, String object) {
        CaliBeen been = new CaliBeen();
        been.setName(name);
        been.setObject(object);
        been.setPixX("1.5");
        been.setPixY("1.5");
        return been;
    }

    /** Taps the tick cell of a row (rows 0..n-1) in the list's table. */
    private static void tick(Activity activity, int row) {
        View table = activity.findViewById(R.id.table);
        // Rows are 32 dp high, and y skips one row height above row 0 and lands mid-row: at
        // density 1, row 1 gives 32 × 2.5 = 80 px. x 4 hits the tick cell at the left edge.
        float rowHeight = 32 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float y = rowHeight * (row + 1.5f);
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, y, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 4, y, 0));
    }

    private static Activity open() {
        // setup takes the activity to resumed, and idling the looper lets the work it posted
        // finish before the taps.
        ActivityController<CalibrationListActivity> c = Robolectric.buildActivity(CalibrationListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void selectsOnePresetThenDeletesTheCurrentOne() {
        Activity list = open();
        // Ticks A while Default is still ticked, so ok must refuse with the one-only toast.
        tick(list, 1);
        list.findViewById(R.id.ok).performClick();
        assertEquals("select only one", list.getString(R.string.select_only_one_calibration), ShadowToast.getTextOfLatestToast());

        tick(list, 0); // untick the pre-ticked current one
        list.findViewById(R.id.ok).performClick();
        assertTrue(list.isFinishing());
        // Choosing A makes it current and sets the objective from its 10X.
        assertEquals("A", CalibrationKV.getCalibrationName());
        assertEquals(10f, ObjectiveKV.getObjectiveMagnification(), 0f);

        list = open(); // A is ticked as the current one
        // Ticks B next to the current A. del removes both, and the current falls back to Default
        // with the objective at 1.
        tick(list, 2);
        list.findViewById(R.id.del).performClick();
        assertNull(dao.findByName("A"));
        assertNull(dao.findByName("B"));
        assertEquals("Default", CalibrationKV.getCalibrationName());
        assertEquals(1f, ObjectiveKV.getObjectiveMagnification(), 0f);

        // With only Default ticked, del refuses with a toast and keeps it.
        tick(list, 0);
        list.findViewById(R.id.del).performClick();
        assertEquals(list.getString(R.string.default_config_not_deleted), ShadowToast.getTextOfLatestToast());
        assertNotNull(dao.findByName("Default"));
    }

    @Test
    public void presetDeletedBeforeTheDefaultLeavesTheList() {
        // Removing Default first makes getOrCreateCurrent add it again as a new record.
        dao.delete(dao.findByName("Default"));
        dao.getOrCreateCurrent(); // the default, ticked as current, now comes after A and B
        Activity list = open();
        // Row 0 is now A, which is ticked next to the current Default and then deleted.
        tick(list, 0);
        list.findViewById(R.id.del).performClick();
        assertNull(dao.findByName("A"));
        list.findViewById(R.id.ok).performClick(); // only the default is still ticked
        assertTrue(list.isFinishing());
        assertEquals("Default", CalibrationKV.getCalibrationName());
    }
}
