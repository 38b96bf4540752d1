/*
 * Checks CalibrationDao against the Robolectric app's store, starting from a reset calibration
 * name. getOrCreateCurrent makes one selected 40X preset and returns the same record on later
 * calls. After the preset is changed and replaced, the component API is expected to see the new
 * values.
 */
package com.lanreno.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.storage.CalibrationKV;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.calibration.CalibrationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calibration store: the current preset, unique names, and the objective change. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationDaoTest {

    @Test
    public void currentPresetIsCreatedOnceAndCanBeReplacedWhenTheObjectiveChanges() {
        CalibrationKV.resetCalibrationName();
        CalibrationDao dao = new CalibrationDao(RuntimeEnvironment.getApplication());
        CaliBeen current = dao.getOrCreateCurrent();
        assertEquals("40X", current.getObject());
        assertEquals(current.getId(), dao.getOrCreateCurrent().getId());
        assertEquals(1, dao.getAll().size());
        assertTrue(dao.getAll().get(0).isSelected());
        // The same record can't be inserted twice; insert answers -1.
        assertEquals(-1, dao.insert(current));

        // what the live screen's objective spinner does to the freshly created preset
        current.setObject("10X");
        current.setPixX("0.6154");
        // Delete then insert swaps the stored record for the changed one without adding a second
        // preset.
        dao.delete(current);
        assertTrue(dao.insert(current) > 0);
        assertEquals("10X", dao.getOrCreateCurrent().getObject());
        assertEquals(1, dao.getAll().size());
        dao.close();

        // the live screen's view of it, through the component AppContext registers
        CalibrationInfo info = ComponentManager.getInstance().getCalibrateApi().getCalibration(RuntimeEnvironment.getApplication());
        // The name stays Default, and the 10X objective is reported as the number 10.
        assertEquals("Default", info.getName());
        assertEquals(10f, info.getObjectiveX(), 0f);
        assertEquals("0.6154", info.getPixX());
    }
}
