/*
 * Names the three frame formats; ordinals follow declaration order.
 */
package com.lanreno.camera;

public enum VideoFormat {
    RBG,
    H264,
    NV21;
}
