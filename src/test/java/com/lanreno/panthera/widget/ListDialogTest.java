/*
 * Builds a ListDialog over a mutable list of three names, records every callback, deletes through
 * the swipe menu and then taps a row. The dialog asks onDeleteItem first and removes the name from
 * the caller's list only when it returns true. row is also used by CameraSettingsDialogsTest to
 * reach laid-out rows.
 */
package com.lanreno.panthera.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanreno.panthera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The preset list: a tapped row reports its own index and name; a swipe delete asks first. */
@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    /** A row of a list dialog, laid out. */
    static View row(Dialog dialog, int index) {
        RecyclerView list = dialog.findViewById(R.id.list);
        // RecyclerView creates child views only once it is measured and laid out; an exact 600 ×
        // 600 size gives room for every row here, so child index equals list index.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list.getChildAt(index);
    }

    @Test
    public void rowsReportTheirIndexAndDeleteOnlyWhenAllowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        List<String> names = new ArrayList<>(Arrays.asList("default", "bright", "dim"));
        List<String> events = new ArrayList<>();
        ListDialog dialog = new ListDialog(activity, names);
        dialog.setCallback(new ListDialog.OnItemActionListener() {
            @Override
            public void onItemClick(int i, String item) {
                events.add("click " + i + " " + item);
            }

            @Override
            public boolean onDeleteItem(int i, String item) {
                events.add("delete " + i + " " + item);
                // Refuses to delete default, so one of the two deletes is refused and the other
                // goes through.
                return !"default".equals(item);
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // the delete item of a row's swipe menu
        ((ViewGroup) row(dialog, 0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        ((ViewGroup) row(dialog, 2).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog edits the caller's list in place: dim is gone and default stays.
        assertEquals(Arrays.asList("default", "bright"), names);

        row(dialog, 1).performClick();
        // Each callback receives the row's index and name, and the refused delete is reported too.
        assertEquals(Arrays.asList("delete 0 default", "delete 2 dim", "click 1 bright"), events);
    }
}
