package com.lanreno.teaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.digilab.ServiceHost;
import com.lanreno.digilab.service.ChatService;
import com.lanreno.digilab.service.LanrenoService;
import com.lanreno.panthera.AppContext;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import standin.teacher.TeacherServer;

/** Teaching from the stand-in teacher's commands, through the lab link the app starts. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest {
  private AppContext app;
  private TeacherServer teacher;
  private ServiceHost host;
  private DigiLabApi api;

  @Before
  public void loggedIn() throws Exception {
    // The cast holds only because the test application is the app's own AppContext.
    app = (AppContext) RuntimeEnvironment.getApplication();
    // The teacher host is written before the service starts, because the login below connects to
    // whatever host this preference names.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    teacher = new TeacherServer("127.0.0.1")
        .start(TeacherServer.PORT_LOGIN, TeacherServer.PORT_LINK, TeacherServer.PORT_CHAT);
    host = new ServiceHost(app);
    host.serve(LanrenoService.class);
    host.serve(ChatService.class);
    // The services must be registered with the host before startService, and the start requests
    // run and the looper idled before the DigiLab API is read.
    app.startService();
    host.runStartRequests();
    idle();
    api = ComponentManager.getInstance().getDigiLabApi();
    api.login("Stu07", "7");
    TeacherServer.await(teacher.logins, 10_000);
    // A finished login is not enough; the test waits until both the link and the chat connections
    // have reached the server.
    until(() -> teacher.isLinked() && teacher.isChatting());
  }

  @After
  public void stop() {
    // Teardown runs in the reverse order of setup, and the server is closed last.
    api.logout();
    app.stopService();
    host.stop();
    teacher.close();
  }

  @Test
  public void forcedTeachOpensTheScreenThatShowsTheVideoAndAsksOverChat() throws Exception {
    AtomicInteger decoded = new AtomicInteger();
    // This registers an H.264 decoder that copies its input to its output and counts each call, so
    // decoded > 0 proves that a frame reached the codec. Its 4096-byte input and output buffers
    // hold the 8-byte frame sent below.
    ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
      out.put(in);
      decoded.incrementAndGet();
    }));

    // Mode 1 is the forced case; test two shows that modes 2 and 0 start no activity.
    teacher.teach(1);
    Intent opened = startedActivity();
    assertEquals(TeachingActivity.class.getName(), opened.getComponent().getClassName());
    assertTrue(ComponentManager.getInstance().getTeachingApi().isForcedTeachingMode());

    // Camera permission has to be granted before setup() runs the activity's create and resume.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // granted at the first start
    ActivityController<TeachingActivity> screen = Robolectric.buildActivity(TeachingActivity.class, opened).setup();
    assertEquals(1, teacher.awaitLink(1, 10_000).wParam()); // accept
    TextureView video = screen.get().findViewById(R.id.textureView);
    // Robolectric never provides a surface texture by itself, so one is set here for the decoder
    // to render into.
    if (video.getSurfaceTexture() == null) {
      video.setSurfaceTexture(new SurfaceTexture(0)); // the device's compositor hands one over
    }

    teacher.sendVideo(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3}, 320, 240, true, 1);
    View loading = screen.get().findViewById(R.id.loading);
    // The loading view is hidden only after a frame arrives, so this waits for both that and a
    // decoder call.
    until(() -> loading.getVisibility() == View.GONE && decoded.get() > 0);

    teacher.sendChat(6, "Q1".getBytes());
    View confused = screen.get().findViewById(R.id.confused);
    until(() -> confused.getVisibility() == View.VISIBLE);
    confused.performClick();
    // The confused button's click sends the question back with the same data type and text it
    // arrived with.
    TeacherServer.Packet question = TeacherServer.await(teacher.chatPackets, 10_000);
    assertEquals(6, question.dataType);
    assertEquals("Q1", question.text(13, 2));
    assertEquals(app.getString(R.string.tip_request_QA), ShadowToast.getTextOfLatestToast());

    // Pausing the screen makes the app answer over the link again, this time with 0.
    screen.pause();
    assertEquals(0, teacher.awaitLink(1, 10_000).wParam()); // reject
  }

  @Test
  public void optionalAndEndedTeachOnlyChangeTheMode() throws Exception {
    teacher.teach(2);
    until(() -> ComponentManager.getInstance().getTeachingApi().isNonMandatoryTeachingMode());
    teacher.teach(0);
    until(() -> !ComponentManager.getInstance().getTeachingApi().isNonMandatoryTeachingMode());
    assertNull(shadowOf(app).getNextStartedActivity());
    assertFalse(ComponentManager.getInstance().getTeachingApi().isForcedTeachingMode());
  }

  private Intent startedActivity() throws InterruptedException {
    Intent[] found = new Intent[1];
    // The one-element array lets the lambda hand back the intent. getNextStartedActivity removes
    // each intent it returns, so the result must be kept.
    until(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
    return found[0];
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The loop polls up to 500 times with 20 ms sleeps, about 10 s plus idle time, and fails the
   * test with an AssertionError after that. The looper is idled before each check so that posted
   * work is visible to the condition.
   */
  private static void until(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("timed out");
  }
}
