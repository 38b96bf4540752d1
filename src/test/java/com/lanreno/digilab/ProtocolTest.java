/*
 * Checks the byte layouts of the protocol packets: each test builds a packet, serialises it and
 * compares bytes at fixed offsets, then parses bytes back and checks the mask or signature test.
 * The packet header and file headers are little-endian, while the login size and the video frame's
 * width and height are read big-endian. The video-packet tests hand-build a 56-byte packet of a
 * 13-byte header, a 40-byte video header and 3 data bytes.
 */
package com.lanreno.digilab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import com.lanreno.digilab.protocol.DeviceInfoPacket;
import com.lanreno.digilab.protocol.FileHeader;
import com.lanreno.digilab.protocol.FilesHeader;
import com.lanreno.digilab.protocol.LoginPacket;
import com.lanreno.digilab.protocol.PacketHeader;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.digilab.protocol.VideoPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The codecs' rules: layouts, byte orders, the mask and signature checks. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

  @Test
  public void headerIsLittleEndianAndItsMaskIsWhatTheCheckAccepts() {
    PacketHeader header = new PacketHeader();
    header.setMask(ProtocolCodec.CMD_LANRENO_MASK);
    header.setSize(0x01020304);
    header.setDataType((byte) 4);
    byte[] bytes = header.toBytes();
    // The size 0x01020304 comes first in little-endian order as 4, 3, 2, 1; bytes 4 to 9 hold the
    // mask, byte 10 the data type 4, and the header is 13 bytes long.
    assertArrayEquals(new byte[] {4, 3, 2, 1, 'L', 'a', 'n', 'r', 'e', 0, 4, 1, 0}, bytes);
    assertTrue(new PacketHeader(bytes).isLanreno());

    // Byte 6 lies inside the mask, so changing one character there is enough to fail isLanreno.
    bytes[6] = 'x';
    assertFalse(new PacketHeader(bytes).isLanreno());
    assertFalse(new PacketHeader(new byte[13]).isLanreno());
  }

  @Test
  public void filesHeaderSignatureIsWhatTheCheckAccepts() {
    FilesHeader files = new FilesHeader();
    files.setSignature("Lanreno");
    files.byFileCount = 2;
    files.dwSize = 300;
    byte[] bytes = files.toBytes();
    // Six signature bytes, the file count 2 as a little-endian short (2, 0), then the size 300 =
    // 0x012C as a little-endian int (44, 1, 0, 0), 12 bytes in all.
    assertArrayEquals(new byte[] {'L', 'a', 'n', 'r', 'e', 0, 2, 0, 44, 1, 0, 0}, bytes);
    FilesHeader read = new FilesHeader();
    read.parse(bytes);
    assertTrue(read.isValidSignature());

    // Changing the first signature byte is enough to fail the check after parsing again.
    bytes[0] = 'X';
    read.parse(bytes);
    assertFalse(read.isValidSignature());
  }

  @Test
  public void fileHeaderCarriesNameAndSizes() {
    FileHeader file = new FileHeader();
    file.setName("lesson.ppt");
    file.dwFileSize = 70000;
    byte[] bytes = file.toBytes();
    assertEquals(61, bytes.length);
    // The file size sits as a little-endian int at offset 53, ending at 57 of the 61 bytes.
    assertEquals(70000, ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(53));
    FileHeader read = new FileHeader();
    read.parse(bytes);
    assertTrue(read.isDefaultMask());
    assertEquals("lesson.ppt", read.getName());
    file.encodeType = 2; // a wide-encoded name keeps the single-byte mask
    read.parse(file.toBytes());
    assertTrue(read.isDefaultMask());
    // bytes still holds the first serialisation; changing its byte 0 must make the mask check
    // fail.
    bytes[0] = 'G';
    read.parse(bytes);
    assertFalse(read.isDefaultMask());
  }

  @Test
  public void aReportLongerThanItsFieldIsCutToIt() {
    byte[] text = new byte[200];
    Arrays.fill(text, (byte) 'a');
    DeviceInfoPacket report = new DeviceInfoPacket();
    report.setRemarks(text);
    byte[] bytes = report.toBytes();
    // The packet length stays 206 whatever the remarks length: the field is 128 bytes at offsets
    // 78 to 205 (78 + 128 = 206), so 72 of the 200 bytes are dropped.
    assertEquals(206, bytes.length);
    assertArrayEquals(Arrays.copyOf(text, 128), Arrays.copyOfRange(bytes, 78, 206));
  }

  @Test
  public void loginSizeIsBigEndianAndFieldsSitAtTheirOffsets() {
    byte[] bytes = new LoginPacket("Stu07", "7").toBytes();
    assertEquals(172, bytes.length);
    // ByteBuffer reads big-endian by default, so the first int must equal the packet length 172 in
    // that order.
    assertEquals(172, ByteBuffer.wrap(bytes).getInt());
    assertEquals("Lanreno", new String(bytes, 4, 7));
    assertEquals("Stu07", new String(bytes, 12, 5));
    // The second constructor argument is written as a single byte at offset 152.
    assertEquals('7', bytes[152]);
  }

  @Test
  public void keyFramesCarryTheConfigAndABigEndianSize() {
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    info.set(0, 4, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
    // A codec-config buffer produces no packet; its bytes are held and show up at the front of the
    // next key frame, as checked below.
    assertNull(ProtocolCodec.encodeFrame(ByteBuffer.wrap(new byte[] {0, 0, 1, 0x67}), info, 640, 480));

    info.set(0, 2, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
    byte[] frame = ProtocolCodec.encodeFrame(ByteBuffer.wrap(new byte[] {0x65, 9}), info, 640, 480);
    // 24 bytes: an 18-byte header part, the 4 held config bytes and the 2 key-frame bytes.
    assertEquals(24, frame.length);
    assertEquals(24, ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getInt());
    assertTrue(new PacketHeader(frame).isLanreno());
    // Byte 10 is the data-type slot of the 13-byte header, as in the first test.
    assertEquals(10, frame[10]);
    assertEquals(1, frame[13]);
    // Width and height are big-endian shorts at offsets 14 and 16, read with ByteBuffer's default
    // order.
    assertEquals(640, ByteBuffer.wrap(frame).getShort(14));
    assertEquals(480, ByteBuffer.wrap(frame).getShort(16));
    assertArrayEquals(new byte[] {0, 0, 1, 0x67, 0x65, 9}, Arrays.copyOfRange(frame, 18, 24));
  }

  @Test
  public void videoPacketTakesTheFrameBehindBothHeaders() {
    // 13 + 40 + 3 = 56, the total written first as the little-endian size.
    ByteBuffer b = ByteBuffer.allocate(13 + 40 + 3).order(ByteOrder.LITTLE_ENDIAN);
    b.putInt(56).put("Lanre".getBytes()).put((byte) 0).put((byte) 0).put((byte) 1).put((byte) 1);
    // The video header begins here: 12 bytes of signature and small fields, then width and height
    // as shorts, five ints and two shorts, 40 bytes in all.
    b.put("Lanreno".getBytes()).putShort((short) 1).put((byte) 1).put((byte) 1).put((byte) 0);
    b.putShort((short) 320).putShort((short) 240).putInt(5).putInt(0).putInt(1).putInt(3);
    b.putInt(0).putShort((short) 3).putShort((short) 1).put(new byte[] {7, 8, 9});
    VideoPacket video = new VideoPacket();
    video.parse(b.array());
    // The data type is the zero byte written right after the five mask characters, at offset 10.
    assertEquals(0, video.header.getDataType());
    assertEquals(320, video.videoHeader.wWidth);
    assertEquals(240, video.videoHeader.wHeight);
    assertArrayEquals(new byte[] {7, 8, 9}, video.data);
  }

  @Test
  public void videoPacketOfASplitFrameTakesOnlyItsOwnPart() {
    ByteBuffer b = ByteBuffer.allocate(13 + 40 + 3).order(ByteOrder.LITTLE_ENDIAN);
    b.putInt(56).put("Lanre".getBytes()).put((byte) 0).put((byte) 0).put((byte) 1).put((byte) 1);
    b.put("Lanreno".getBytes()).putShort((short) 1).put((byte) 1).put((byte) 1).put((byte) 0);
    // The int before the data ints states a 9000-byte frame, yet only the 3 bytes after both
    // headers may be taken as this packet's data.
    b.putShort((short) 320).putShort((short) 240).putInt(5).putInt(0).putInt(1).putInt(9000); // whole frame
    b.putInt(0).putShort((short) 3).putShort((short) 3).put(new byte[] {7, 8, 9}); // this packet's part
    VideoPacket video = new VideoPacket();
    video.parse(b.array());
    assertArrayEquals(new byte[] {7, 8, 9}, video.data);
  }
}
