/*
 * Fills a buffer of a fixed size from a stream, looping because one read may return fewer bytes
 * than asked.
 */
package com.lanreno.common.toast;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /** Reads exactly length bytes; throws EOFException when the stream ends first. */
    public static byte[] readFully(InputStream in, int length) throws IOException {
        // A length of 0 returns an empty array without touching the stream.
        byte[] buffer = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(buffer, read, length - read);
            if (n < 0) {
                throw new EOFException("stream ended after " + read + " of " + length + " bytes");
            }
            // Advances the offset so the next read fills only the part still missing.
            read += n;
        }
        return buffer;
    }
}
