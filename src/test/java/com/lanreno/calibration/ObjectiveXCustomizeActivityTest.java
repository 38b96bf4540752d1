/*
 * Opens the objective list from the calibration settings screen, adds an objective through the add
 * dialog, deletes the first row through its swipe menu, and checks that each step is written to
 * ObjectiveKV and that the settings spinner picks up the shorter list when the settings screen
 * resumes.
 */
package com.lanreno.calibration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanreno.calibration.storage.ObjectiveKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The objective list, opened from the calibration settings, gains and loses entries. */
@RunWith(RobolectricTestRunner.class)
public class ObjectiveXCustomizeActivityTest {

    @Test
    public void addsAndDeletesObjectives() {
        // Clearing restores the default five objectives, which the list assertions below rely on.
        ObjectiveKV.clear();
        ActivityController<CalibrationSettingsActivity> settings =
                Robolectric.buildActivity(CalibrationSettingsActivity.class).setup();
        // The customize button only starts the list activity; the test builds it from that Intent.
        settings.get().findViewById(R.id.customize_x).performClick();
        Intent open = shadowOf(settings.get()).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(ObjectiveXCustomizeActivity.class, open).setup().get();

        shadowOf(list).clickMenuItem(R.id.menu_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_input)).setText("60");
        dialog.findViewById(R.id.edit_dialog_ok).performClick();
        // Lets work the dialog's OK button posted finish before the stored list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The entered "60" is stored with an "X" suffix and appended after the defaults.
        assertEquals(Arrays.asList("4X", "10X", "20X", "40X", "100X", "60X"), ObjectiveKV.getObjectiveList());

        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Measuring and laying out the RecyclerView makes it create row views; without this
        // getChildAt(0) returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        assertEquals(6, recycler.getAdapter().getItemCount());
        assertEquals("4X", ((TextView) recycler.getChildAt(0).findViewById(android.R.id.text1)).getText());
        ViewGroup deleteMenu = recycler.getChildAt(0).findViewById(R.id.swipe_right);
        // Clicking the first button of row 0's swipe menu deletes "4X" without a swipe gesture.
        deleteMenu.getChildAt(0).performClick();
        assertEquals(Arrays.asList("10X", "20X", "40X", "100X", "60X"), ObjectiveKV.getObjectiveList());

        list.finish();
        // Pausing and resuming makes the settings screen reload the objectives, so its spinner now
        // shows the new first entry.
        settings.pause().resume();
        assertEquals("10X", ((TextView) settings.get().findViewById(R.id.spinner_objective_multiple)).getText().toString());
    }
}
