package com.lanreno.digilab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.protocol.CommandPacket;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.PacketImageSize;
import com.lanreno.digilab.service.LanrenoService;
import com.lanreno.panthera.AppContext;
import com.lanreno.panthera.config.StudentWifiStore;


import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.teacher.TeacherServer;

/** The lab link from the start: AppContext, DigiLabApi, LanrenoService, the stand-in teacher. */
@RunWith(RobolectricTestRunner.class)
public class LabLinkTest {
  private AppContext app;
  private TeacherServer teacher;
  private DigiLabApi api;
  private ServiceHost host;

  @Before
  public void startTheLink() throws Exception {
    app = (AppContext) RuntimeEnvironment.getApplication();
    // commit writes synchronously, so the host is stored before the service is started below.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    teacher = new TeacherServer("127.0.0.1").heartbeat(500).start(TeacherServer.PORT_LOGIN, TeacherServer.PORT_LINK);
    host = new ServiceHost(app);
    // The service is served before app.startService, so a bind to it already finds its binder.
    host.serve(LanrenoService.class);
    app.startService();
    // Runs what startService queued on the main looper before the api is fetched.
    shadowOf(Looper.getMainLooper()).idle();
    api = ComponentManager.getInstance().getDigiLabApi();
  }

  @After
  public void stop() {
    api.logout();
    app.stopService();
    host.stop();
    teacher.close();
  }

  @Test
  public void loginShowsTheTeacherAndLogoutDropsIt() throws Exception {
    Captured state = Captured.register(app, DigilabBroadcaster.createDigilabFilter());
    assertTrue(api.isConnected());

    StudentWifiStore.setName("Stu07");
    StudentWifiStore.setStudentNo("7");
    // as WelcomeActivity logs in: the stored name and number
    api.login(StudentWifiStore.getName(), StudentWifiStore.getStudentNo());
    // Blocks up to 10 s for the teacher to record a login, and that login must carry the stored
    // name and number.
    TeacherServer.Login login = TeacherServer.await(teacher.logins, 10_000);
    assertEquals("Stu07", login.userName);
    assertEquals("7", login.desktopNum);
    // Each await consumes its match, so the state broadcast and the heartbeat must be two distinct
    // broadcasts.
    state.await(i -> i.getIntExtra("connectivity_state_id", 0) == 103);
    // the teacher's heartbeat (data type 3) is what the live screen shows as "connected"
    state.await(i -> i.getIntExtra("connectivity_Flags", 0) == 2
        && ((DataPacket) i.getParcelableExtra(DataPacket.KEY_DATA_PACKET)).cmdType == 3);
    // teacherState scans every broadcast the app has sent, so consumption by Captured does not
    // hide this one.
    waitFor(() -> teacherState(103));

    api.logout();
    state.await(i -> i.getIntExtra("connectivity_state_id", 0) == 105);
    waitFor(() -> teacherState(105));
    // The teacher's link has to close after logout; isConnected is checked only once the service
    // is stopped.
    waitFor(() -> !teacher.isLinked());
    app.stopService();
    assertFalse(api.isConnected());
  }

  @Test
  public void teacherCommandsArriveAsTheBroadcastsTheirReceiversListenFor() throws Exception {
    Captured call = Captured.register(app, DigilabBroadcaster.createTeacherCallFilter());
    Captured macro = Captured.register(app, DigilabBroadcaster.createMacroChannelFilter());
    api.login("Stu07", "7");
    TeacherServer.await(teacher.logins, 10_000);
    waitFor(teacher::isLinked);

    teacher.call(0);
    // The first broadcast on the call filter is taken, and a call to 0 must show flags 3 and state
    // 0.
    Intent c = call.await(i -> true);
    assertEquals(3, c.getIntExtra("connectivity_Flags", 0));
    assertEquals(0, c.getIntExtra("connectivity_state_id", -1));

    teacher.projectionMacroOn(640, 480);
    DataPacket p = macro.await(i -> true).getParcelableExtra(DataPacket.KEY_DATA_PACKET);
    CommandPacket command = new CommandPacket();
    // The macro broadcast's DataPacket data is parsed again as a CommandPacket to read the command
    // and the image size.
    command.parse(p.data);
    assertTrue(command.isProjectionMacroOn());
    assertEquals(640, new PacketImageSize(command).getWidth());
    assertEquals(480, new PacketImageSize(command).getHeight());
  }

  @Test
  public void reportedAddressReachesTheTeacher() throws Exception {
    api.login("Stu07", "7");
    TeacherServer.await(teacher.logins, 10_000);
    waitFor(teacher::isLinked);

    api.reportIpAddress("127.0.0.1", 8080);
    TeacherServer.Packet info = teacher.awaitLink(8, 10_000);
    // 35 bytes: the 13-byte header, the address as text at 13 in 16 bytes (13 + 16 = 29), and the
    // port at 29 in 6 bytes (29 + 6 = 35), so the fields run to the end.
    assertEquals(35, info.size);
    assertEquals("Lanre", info.mask);
    assertEquals("127.0.0.1", info.text(13, 16));
    assertEquals("8080", info.text(29, 6));
  }

  /**
   * Polls up to 500 times at 20 ms, about 10 s, then asserts once more, so a late true still
   * passes and a timeout fails.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Searches all broadcasts the app ever sent, including those from before any receiver was
   * registered, for the teacher-state action with this state id.
   */
  private boolean teacherState(int state) {
    for (Intent i : shadowOf(app).getBroadcastIntents()) {
      if ("com.lanreno.sdk.teacher.state".equals(i.getAction())
          && i.getIntExtra("connectivity_state_id", 0) == state) {
        return true;
      }
    }
    return false;
  }
}
