package com.lanreno.digilab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.net.SocketClient;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.digilab.service.ChatService;
import com.lanreno.digilab.service.ChatServiceClient;
import com.lanreno.digilab.service.FileReceiverService;

import java.io.File;
import java.net.ConnectException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.teacher.TeacherServer;

/** Chat on 21011, the camera video on 21003 and files on 21008, with the stand-in teacher. */
@RunWith(RobolectricTestRunner.class)
public class TeacherChannelsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private Application app;

  @Before
  public void pointAtTheTeacher() {
    app = RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
  }

  @Test
  public void chatGoesBothWays() throws Exception {
    try (TeacherServer teacher = new TeacherServer("127.0.0.1").start(TeacherServer.PORT_CHAT)) {
      new ServiceHost(app).serve(ChatService.class);
      ChatServiceClient chat = new ChatServiceClient(app);
      chat.connect();
      shadowOf(Looper.getMainLooper()).idle();
      for (int i = 0; i < 500 && !teacher.isChatting(); i++) {
        Thread.sleep(20);
      }

      // the device report (ReportDialog): student number and message in a device-info packet
      chat.sendText("7", "lamp is out");
      TeacherServer.Packet report = TeacherServer.await(teacher.chatPackets, 10_000);
      assertEquals(9, report.dataType);
      assertEquals(206, report.size);
      assertEquals("7", report.text(14, 64));
      assertEquals("lamp is out", report.text(78, 128));

      Captured chatting = Captured.register(app, DigilabBroadcaster.createChattingFilter());
      teacher.sendChatText("see me");
      DataPacket got = chatting.await(i -> true).getParcelableExtra(DataPacket.KEY_DATA_PACKET);
      assertEquals(4, got.cmdType);
      assertEquals("see me", new String(got.data, 13, 6, StandardCharsets.UTF_8));
    }
  }

  @Test
  public void cameraVideoReachesTheTeacher() throws Exception {
    try (TeacherServer teacher = new TeacherServer("127.0.0.1").start(TeacherServer.PORT_VIDEO)) {
      // as the camera screens do: a socket to the teacher's 21003, frames from the encoder
      SocketClient video = new SocketClient(BroadcastHelper.getServerIp(app), ProtocolCodec.PORT_TEACHING);
      video.connect();
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      info.set(0, 3, 0, 0);
      byte[] frame = ProtocolCodec.encodeFrame(ByteBuffer.wrap(new byte[] {0x41, 1, 2}), info, 1280, 720);
      for (int i = 0; i < 500 && !video.sendBytes(frame); i++) {
        Thread.sleep(20);
      }
      TeacherServer.Frame got = TeacherServer.await(teacher.frames, 10_000);
      video.disconnect();
      assertFalse(got.keyFrame);
      assertEquals(1280, got.width);
      assertEquals(720, got.height);
      assertArrayEquals(new byte[] {0x41, 1, 2}, got.h264);
    }
  }

  @Test
  public void uploadSendsEachFileWithItsHeader() throws Exception {
    File a = tmp.newFile("a.jpg");
    File b = tmp.newFile("b.txt");
    Files.write(a.toPath(), new byte[3000]);
    Files.write(b.toPath(), "notes".getBytes(StandardCharsets.US_ASCII));
    try (TeacherServer teacher = new TeacherServer("127.0.0.1").start(TeacherServer.PORT_FILES)) {
      new DigiLabApiImpl(app).uploadFiles(Arrays.asList(a.getPath(), b.getPath()));
      Map<String, byte[]> files = TeacherServer.await(teacher.uploads, 10_000);
      assertEquals(Arrays.asList("a.jpg", "b.txt"), Arrays.asList(files.keySet().toArray()));
      assertEquals(3000, files.get("a.jpg").length);
      assertArrayEquals("notes".getBytes(StandardCharsets.US_ASCII), files.get("b.txt"));
    }
  }

  @Test
  public void pushedFilesLandInTheDirectoryOnly() throws Exception {
    File dir = new File(tmp.getRoot(), "docs");
    ServiceController<FileReceiverService> service = Robolectric.buildService(FileReceiverService.class,
        FileReceiverService.createIntent(app, dir.getPath())).create().startCommand(0, 1);
    try (TeacherServer teacher = new TeacherServer("127.0.0.1")) {
      Map<String, byte[]> files = new LinkedHashMap<>();
      files.put("../escape.txt", "out".getBytes(StandardCharsets.US_ASCII));
      files.put("lesson.txt", "in".getBytes(StandardCharsets.US_ASCII));
      for (int i = 0; ; i++) {
        try {
          teacher.pushFiles("127.0.0.1", TeacherServer.PORT_FILES, files);
          break;
        } catch (ConnectException e) {
          if (i == 100) throw e;
          Thread.sleep(50); // the receiver opens its port on its own thread
        }
      }
      File lesson = new File(dir, "lesson.txt");
      for (int i = 0; i < 500 && !receiving(lesson); i++) {
        Thread.sleep(20);
      }
      assertTrue(receiving(lesson));
      assertEquals("in", new String(Files.readAllBytes(lesson.toPath()), StandardCharsets.US_ASCII));
      assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
    } finally {
      service.destroy();
    }
  }

  private boolean receiving(File file) {
    shadowOf(Looper.getMainLooper()).idle();
    for (Intent i : shadowOf(app).getBroadcastIntents()) {
      if ("com.lanreno.sdk.receiving".equals(i.getAction())
          && file.getAbsolutePath().equals(i.getStringExtra("file_path"))) {
        return true;
      }
    }
    return false;
  }
}
