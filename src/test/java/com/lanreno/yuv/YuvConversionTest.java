package com.lanreno.yuv;

import static org.junit.Assert.assertArrayEquals;

import com.lanreno.component.sdk.yuv.YUVApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The YUV component's conversions (native library "yuv") against values worked out by hand with
 * the BT.601 studio-range formulas: red is Y 82, U 90, V 240; blue is Y 41, U 240, V 110.
 */
@RunWith(RobolectricTestRunner.class)
public class YuvConversionTest {

  private static final int RED = 0xFFFF0000;
  private static final int BLUE = 0xFF0000FF;

  private static byte[] bytes(int... v) {
    byte[] b = new byte[v.length];
    for (int i = 0; i < v.length; i++) {
      b[i] = (byte) v[i];
    }
    return b;
  }

  private final YUVApi yuv = new BufferedYuvApi();

  @Test
  public void argbFramesBecomeNv21WithOneChromaPairPerTwoByTwoBlock() {
    int[] redThenBlue = {RED, RED, BLUE, BLUE, RED, RED, BLUE, BLUE};
    assertArrayEquals(bytes(82, 82, 41, 41, 82, 82, 41, 41, 240, 90, 110, 240),
        yuv.argbToNv21(redThenBlue, 4, 2));
    // ABGR reads the same ints with red and blue swapped
    assertArrayEquals(bytes(41, 41, 82, 82, 41, 41, 82, 82, 110, 240, 240, 90),
        yuv.abrgToNv21(redThenBlue, 4, 2));
    // chroma comes from the block's average colour: white and black average to grey (128, 128)
    int[] whiteBlack = {0xFFFFFFFF, 0xFF000000, 0xFF000000, 0xFFFFFFFF};
    assertArrayEquals(bytes(235, 16, 16, 235, 128, 128), yuv.argbToNv21(whiteBlack, 2, 2));
  }

  @Test
  public void nv21ChromaIsReorderedForI420AndNv12() {
    byte[] nv21 = bytes(1, 2, 3, 4, 5, 6, 7, 8, 240, 90, 110, 200);
    assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8, 90, 200, 240, 110), yuv.nv21Toi420(nv21, 4, 2));
    assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8, 90, 240, 200, 110), yuv.nv21ToNv12(nv21, 4, 2));
  }

  @Test
  public void compressScalesAnNv21FrameDownToTheDestinationSize() {
    byte[] nv21 = new byte[4 * 4 * 3 / 2];
    for (int i = 0; i < 16; i++) {
      nv21[i] = (byte) i;
    }
    byte[] chroma = bytes(100, 200, 101, 201, 102, 202, 103, 203);
    System.arraycopy(chroma, 0, nv21, 16, 8);
    // as FrameDispatcher.scaleFrame calls it: no filter, no rotation, no mirror
    assertArrayEquals(bytes(0, 2, 8, 10, 100, 200),
        yuv.compressYUV(nv21, 4, 4, 2, 2, 0, 0, false));
  }
}
