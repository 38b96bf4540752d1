/*
 * Drives the report screen through Robolectric. It checks that the navigation host first shows the
 * Na form, types into three of its fields, saves, and reads Download/ReportNa.xls back with the
 * jxl library to check the title, the header and where each value landed. It then moves to the Hg
 * form and saves it as ReportHg.xls. Finally it destroys the activity and opens a new report
 * screen to check that the Na values are restored from what was saved.
 */
package com.lanreno.panthera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanreno.panthera.R;
import com.lanreno.panthera.fragment.ReportHgFragment;
import com.lanreno.panthera.fragment.ReportNaFragment;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The Na form, then the Hg form; each kept and saved as .xls. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

  /**
   * Runs before each test because both spreadsheets are written to and read back from under the
   * external storage directory.
   */
  @Before
  public void mountStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  private static Fragment shown(FragmentActivity activity) {
    // Idles the main looper first, so a navigation started by a click has finished before the
    // current destination is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    // The child manager's primary navigation fragment is the destination now on screen; this line
    // throws NullPointerException if there is no fragment with the report_nav_host id.
    return activity.getSupportFragmentManager().findFragmentById(R.id.report_nav_host)
        .getChildFragmentManager().getPrimaryNavigationFragment();
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  @Test
  public void formsAreKeptAndSavedAsSpreadsheets() throws Exception {
    ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
    ReportActivity activity = controller.get();
    assertTrue(shown(activity) instanceof ReportNaFragment);
    // Every value is typed as text, including numbers, so the cell contents below are compared as
    // strings.
    type(activity, R.id.data1, "1.5");
    // A non-numeric value, which the assertions expect to come back as the same text.
    type(activity, R.id.data14, "zero");
    type(activity, R.id.data26, "9");
    activity.findViewById(R.id.btnSave).performClick();

    File na = new File(Environment.getExternalStorageDirectory(), "Download/ReportNa.xls");
    // jxl's getCell takes (column, row), both zero-based, so getCell(2, 2) below is the third
    // column of the third row.
    Sheet sheet = Workbook.getWorkbook(na).getSheet(0);
    // Row 0 holds the form title and row 1 the first header, both compared with string resources
    // so the test follows the active locale.
    assertEquals(activity.getString(R.string.data_na), sheet.getCell(0, 0).getContents());
    assertEquals(activity.getString(R.string.head1), sheet.getCell(0, 1).getContents());
    assertEquals("1.5", sheet.getCell(2, 2).getContents());
    assertEquals("zero", sheet.getCell(3, 6).getContents());
    // Expects the literal "/" in column 4 of row 6, beside the typed text in column 3.
    assertEquals("/", sheet.getCell(4, 6).getContents());
    assertEquals("9", sheet.getCell(4, 10).getContents());

    // The Hg form's layout reuses the ids data1 and data50, so findViewById on the activity now
    // reaches that form's fields.
    activity.findViewById(R.id.btnNext).performClick();
    assertTrue(shown(activity) instanceof ReportHgFragment);
    type(activity, R.id.data1, "hg1");
    type(activity, R.id.data50, "hg50");
    activity.findViewById(R.id.btnSave).performClick();
    Sheet hg = Workbook.getWorkbook(new File(Environment.getExternalStorageDirectory(), "Download/ReportHg.xls")).getSheet(0);
    assertEquals(activity.getString(R.string.data_hg), hg.getCell(0, 0).getContents());
    assertEquals("hg1", hg.getCell(2, 2).getContents());
    // data50 is expected in column 4 of row 18, the furthest cell the test checks on the Hg sheet.
    assertEquals("hg50", hg.getCell(4, 18).getContents());
    // Takes the first activity through its whole teardown, so the new screen below can only show
    // values that were persisted.
    controller.pause().stop().destroy();

    // a new report screen opens with what was saved
    ReportActivity again = Robolectric.buildActivity(ReportActivity.class).setup().get();
    // The returned fragment is ignored; the call is made to idle the looper so the form exists and
    // is filled before its fields are read.
    shown(again);
    assertEquals("1.5", ((EditText) again.findViewById(R.id.data1)).getText().toString());
    assertEquals("9", ((EditText) again.findViewById(R.id.data26)).getText().toString());
  }
}
