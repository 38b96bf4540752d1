/*
 * Drives YuvEncoder and MuxerManager together with the host codecs installed. The encoder's
 * listener keeps the output format and forwards each encoded buffer to the shared MuxerManager
 * once it is ready, and the test then reads the written file back. The host encoder passes samples
 * through unchanged, so the file's bytes are the repacked frames and a byte comparison checks the
 * YV12 to semi-planar conversion. MuxerManager is one process-wide instance, so each test closes
 * it at the end.
 */
package com.lanreno.media.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * YuvEncoder and MuxerManager as CameraFragment records with them: the encoder's format starts the
 * muxer, camera frames (YV12) are repacked for the host's semi-planar encoder and written.
 */
@RunWith(RobolectricTestRunner.class)
public class YuvEncoderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Polls every 10 ms for up to 500 tries, about five seconds, then asserts, so a result that
   * never arrives fails the test instead of hanging it.
   */
  private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void yv12FramesQueuedWhileRunningAreRepackedAndRecorded() throws Exception {
    HostCodecs.install();
    // A one-element array lets the anonymous listener publish the format; times is a
    // CopyOnWriteArrayList because the listener may add to it from another thread while the test
    // reads it.
    final MediaFormat[] format = new MediaFormat[1];
    final List<Long> times = new CopyOnWriteArrayList<>();
    // A 4x2 frame at 10 frames a second, so successive samples are 100000 us apart, as the
    // timestamp assertion below expects.
    YuvEncoder encoder = new YuvEncoder(4, 2, 10, 1,
        android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR, CodecProfileLevel.AVCProfileBaseline,
        CodecProfileLevel.AVCLevel41);
    encoder.setOnEncodeResponseListener(new YuvEncoder.YuvEncodeListener() {
      @Override
      public void onFormatChanged(MediaFormat f) {
        format[0] = f;
      }

      @Override
      public void onBufferEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        times.add(info.presentationTimeUs);
        // Buffers that arrive before toggleRecording has started the muxer are not written.
        if (MuxerManager.getInstance().isReady()) {
          MuxerManager.getInstance().writeSampleData(0, buffer, info);
        }
      }
    });
    // Y plane, then YV12's V and U planes (2 samples each at 4x2)
    byte[] yv12 = {1, 2, 3, 4, 5, 6, 7, 8, 70, 71, 90, 91};
    encoder.queueYuvFrame(yv12);  // dropped: not started yet
    encoder.start();
    await(() -> format[0] != null);
    File out = new File(tmp.getRoot(), "rec.mp4");
    // The muxer needs the encoder's output format to start, so recording can only begin after the
    // await above.
    assertTrue(MuxerManager.getInstance().toggleRecording(out.getPath(), format[0]));

    encoder.queueYuvFrame(yv12);
    encoder.queueYuvFrame(yv12);
    // Two 12-byte frames make 24 bytes, so this waits until both samples have reached the file.
    await(() -> out.length() == 24);
    // A second toggle on the same path stops the recording, and for a stop it returns false.
    assertEquals(false, MuxerManager.getInstance().toggleRecording(out.getPath(), format[0]));
    MuxerManager.getInstance().close();
    encoder.stop();

    // Only the two frames queued after start were encoded, so the timestamps begin at 0.
    assertEquals(List.of(0L, 100000L), times);
    // YV12 stores V (70, 71) before U (90, 91); the semi-planar frame interleaves them as U, V,
    // giving 90, 70, 91, 71.
    byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8, 90, 70, 91, 71};  // Y, then U/V pairs
    byte[] bytes = Files.readAllBytes(out.toPath());
    assertArrayEquals(frame, java.util.Arrays.copyOf(bytes, 12));
    assertArrayEquals(frame, java.util.Arrays.copyOfRange(bytes, 12, 24));
  }

  @Test
  public void recordingIntoAFolderThatCannotBeOpenedIsRefused() {
    // The folder "missing" is never created, so the muxer cannot open its output and
    // toggleRecording refuses with false.
    File out = new File(tmp.getRoot(), "missing/rec.mp4");
    assertEquals(false, MuxerManager.getInstance().toggleRecording(out.getPath(),
        MediaFormat.createVideoFormat(HostCodecs.AVC, 4, 2)));
    MuxerManager.getInstance().close();
  }
}
