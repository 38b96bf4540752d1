/*
 * Installs H.264 codecs into Robolectric's shadows so that code which looks up and runs an AVC
 * encoder works on the host. install has to run before those lookups. It adds one encoder entry to
 * ShadowMediaCodecList and registers a single pass-through config as both the AVC encoder and the
 * AVC decoder.
 */
package com.lanreno.media.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The host's H.264 codecs: Robolectric's pass-through MediaCodec (output = a copy of the input)
 * with buffers that hold a 1080p YUV frame, and an AVC encoder listed in MediaCodecList with the
 * YUV420 semi-planar and planar input formats and the profile levels a phone lists.
 */
public final class HostCodecs {

  public static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
  /**
   * 1920·1088·3/2 = 3,133,440 bytes, one YUV 4:2:0 frame at 1080p with the height rounded up to a
   * multiple of 16.
   */
  private static final int FRAME_BUFFER = 1920 * 1088 * 3 / 2;

  private HostCodecs() {
  }

  public static void install() {
    CodecProfileLevel baseline = new CodecProfileLevel();
    baseline.profile = CodecProfileLevel.AVCProfileBaseline;
    baseline.level = CodecProfileLevel.AVCLevel41;
    MediaCodecInfo encoder = MediaCodecInfoBuilder.newBuilder()
        .setName("host.avc.encoder")
        .setIsEncoder(true)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat(AVC, 1920, 1080))
            .setIsEncoder(true)
            .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                CodecCapabilities.COLOR_FormatYUV420Planar})
            .setProfileLevels(new CodecProfileLevel[] {baseline})
            .build())
        .build();
    ShadowMediaCodecList.addCodec(encoder);
    ShadowMediaCodec.CodecConfig passThrough =
        new ShadowMediaCodec.CodecConfig(FRAME_BUFFER, FRAME_BUFFER, (in, out) -> out.put(in));
    ShadowMediaCodec.addEncoder(AVC, passThrough);
    ShadowMediaCodec.addDecoder(AVC, passThrough);
  }
}
