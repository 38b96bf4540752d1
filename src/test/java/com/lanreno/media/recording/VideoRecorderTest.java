/*
 * Feeds frames to the two recorders and checks the muxer's file: BitmapVideoRecorder takes Bitmaps
 * directly, while TextureVideoRecorder grabs them from a TextureView on its own thread. Every
 * frame becomes one 16x8 YUV 4:2:0 sample of 192 bytes, so the file length counts frames and fixed
 * offsets select Y and chroma samples. The tests wait on the MuxerManager and on the file length
 * because encoding happens asynchronously, and native graphics mode gives real pixel colours for
 * the conversion.
 */
package com.lanreno.media.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.TextureView;

import com.lanreno.media.codec.HostCodecs;
import com.lanreno.media.codec.MuxerManager;
import com.lanreno.panthera.helper.StoragePaths;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Recording as far as this package carries it: frames in, through the encoder (Robolectric's
 * pass-through codec, so each sample is the YUV frame the encoder was fed), out to the muxer's file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRecorderTest {

  private static final int W = 16;
  private static final int H = 8;
  /**
   * 4:2:0 keeps one chroma pair per 2x2 block: 16*8 = 128 luma bytes plus 64 chroma bytes, 192 in
   * all.
   */
  private static final int FRAME = W * H * 3 / 2;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void setUp() {
    HostCodecs.install();
  }

  /**
   * Polls every 10 ms for about five seconds, then asserts, so a stalled encoder fails the test
   * instead of blocking it.
   */
  private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  /**
   * A bitmap filled with a single colour, so every converted pixel of a frame has the same Y, U
   * and V.
   */
  private static Bitmap solid(int w, int h, int color) {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    return b;
  }

  @Test
  public void bitmapFramesAreEncodedIntoTheMuxersFile() throws Exception {
    File out = new File(tmp.getRoot(), "VID1.mp4");
    BitmapVideoRecorder recorder =
        new BitmapVideoRecorder(TextureVideoRecorder.BITMAP_FORMAT_ARGB, 10);
    // The recorder starts the shared muxer itself; the test waits until it is ready before writing
    // frames.
    recorder.startRecording(W, H, out.getPath());
    await(() -> MuxerManager.getInstance().isReady());
    assertEquals(out.getPath(), recorder.getFilePath());

    recorder.writeFrame(solid(W, H, Color.RED));
    recorder.writeFrame(solid(2 * W, 2 * H, Color.BLUE));  // scaled to the recording size
    // Each written bitmap becomes one 192-byte sample, so 384 bytes means both frames have been
    // encoded and muxed.
    await(() -> out.length() == 2 * FRAME);
    recorder.stop();

    byte[] bytes = Files.readAllBytes(out.toPath());
    assertEquals(2 * FRAME, bytes.length);
    assertEquals(82, bytes[0] & 0xFF);               // red: Y 82, NV12 chroma U 90, V 240
    assertEquals(90, bytes[W * H] & 0xFF);           // (the host's encoder is semi-planar)
    assertEquals(240, bytes[W * H + 1] & 0xFF);
    assertEquals(41, bytes[FRAME] & 0xFF);           // blue: Y 41, U 240
    assertEquals(240, bytes[FRAME + W * H] & 0xFF);
  }

  @Test
  public void textureViewFramesAreRecordedUntilStopAndThePathIsReturned() throws Exception {
    final int[] grabbed = new int[1];
    // Overrides getBitmap so that each grab is counted and returns a red bitmap of the requested
    // size.
    TextureView view = new TextureView(RuntimeEnvironment.getApplication()) {
      @Override
      public Bitmap getBitmap(int width, int height) {
        grabbed[0]++;
        return solid(width, height, Color.RED);
      }
    };
    File dir = StoragePaths.getVideoDir(RuntimeEnvironment.getApplication());
    TextureVideoRecorder recorder = new TextureVideoRecorder(view, W, H);
    recorder.setDirectory(dir.getAbsolutePath());
    // Holds any exception thrown on the recorder thread, so the test can assert that none
    // happened.
    final Throwable[] crash = new Throwable[1];
    recorder.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);  // kills the app on a device
    // Records at 30 frames a second and reads the grabbed pixels with the ABGR bitmap format.
    recorder.startRecording("VID2.mp4", TextureVideoRecorder.BITMAP_FORMAT_ABRG, 30);
    File out = new File(dir, "VID2.mp4");
    // Waits for at least three whole frames, since the thread keeps grabbing until stopRecording.
    await(() -> out.length() >= 3 * FRAME);

    // stopRecording returns the full path, built from the directory set above and the file name.
    assertEquals(out.getAbsolutePath(), recorder.stopRecording());
    // The recording runs on the recorder's own thread; the join lets the test check that the
    // thread ended without an exception.
    recorder.join(2000);
    assertFalse(recorder.isAlive());
    assertNull(crash[0]);
    assertTrue(grabbed[0] <= 60);                    // at most 30 a second
    // Every sample is a whole frame, so the length must be a multiple of 192.
    assertEquals(0, out.length() % FRAME);
    byte[] bytes = Files.readAllBytes(out.toPath());
    assertEquals(41, bytes[0] & 0xFF);               // ABGR reads red pixels as blue
  }
}
