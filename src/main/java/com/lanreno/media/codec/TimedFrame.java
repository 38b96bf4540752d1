/*
 * Pairs frame bytes with a System.nanoTime-based timestamp in microseconds.
 */
package com.lanreno.media.codec;

public class TimedFrame {

    public byte[] data = null;
    public long presentationTimeUs = 0;

    public TimedFrame(byte[] data) {
        this.data = data;
        this.presentationTimeUs = System.nanoTime() / 1000;
    }
}
