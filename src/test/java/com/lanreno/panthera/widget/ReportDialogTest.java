/*
 * Sends a device report from ReportDialog through ChatService to a local TeacherServer. The
 * teacher host preference and student number are set first, and the chat service is started. The
 * test waits for the chat connection, then checks that an empty report is held back. It then
 * checks that a typed report arrives as one packet carrying the student number and the text.
 */
package com.lanreno.panthera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.digilab.ServiceHost;
import com.lanreno.digilab.service.ChatService;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.StudentWifiStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.teacher.TeacherServer;

/** The device report reaches the teacher over the chat service. */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest {

  @Test
  public void reportIsSentToTheTeacher() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    StudentWifiStore.setStudentNo("12");
    // try-with-resources closes the teacher server even when an assertion fails.
    try (TeacherServer teacher = new TeacherServer("127.0.0.1").start(TeacherServer.PORT_CHAT)) {
      new ServiceHost(app).serve(ChatService.class);
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      ReportDialog dialog = new ReportDialog(activity);
      dialog.setDescription(activity.getString(R.string.hint_device_report_desc));
      dialog.show();
      shadowOf(Looper.getMainLooper()).idle();
      // Waits up to 500 × 20 ms for the chat connection, then a fixed 300 ms more before anything
      // is sent.
      for (int i = 0; i < 500 && !teacher.isChatting(); i++) {
        Thread.sleep(20);
      }
      Thread.sleep(300);

      // an empty report is not sent and keeps the dialog open
      EditText edit = dialog.findViewById(R.id.edit);
      dialog.findViewById(R.id.ok).performClick();
      assertTrue(dialog.isShowing());
      // The text given to setDescription is also the error shown on the empty field.
      assertEquals(activity.getString(R.string.hint_device_report_desc), edit.getError().toString());

      edit.setText("lamp is out");
      dialog.findViewById(R.id.ok).performClick();
      // Waits up to 10 s for the packet; the student number 12 and the typed text are read from
      // their own fixed fields.
      TeacherServer.Packet report = TeacherServer.await(teacher.chatPackets, 10_000);
      assertEquals(9, report.dataType);
      assertEquals("12", report.text(14, 64));
      assertEquals("lamp is out", report.text(78, 128));
      // The dialog is checked only after the main looper has run.
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(dialog.isShowing());
    }
  }
}
