/*
 * Serves a hand-written multipart HTTP stream from a local socket and reads it with ParamCamera.
 * Each part's bytes must be exactly Content-Length long and keep the format of their content type,
 * however the writes split headers and bodies. The server thread skips the request headers, sends
 * three parts with a pause after each write, and keeps the socket open until the latch is released
 * after the test has its frames.
 */
package com.lanreno.camera.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.WifiCameraTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The multipart reader: parts cut by Content-Length, whatever the chunk edges. */
@RunWith(RobolectricTestRunner.class)
public class WifiCameraStreamTest {

    /**
     * The fill depends on size, so parts of different lengths differ. For size 200, byte 0 is
     * (byte) 200 = -56 and byte 1 is (byte) 231 = -25.
     */
    private static byte[] body(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + size);
        }
        return b;
    }

    /**
     * Writes the header text, then the body, then optionally the closing boundary line. The 300 ms
     * pause gives the reader time to consume this write before the next one arrives.
     */
    private static void send(OutputStream out, String head, byte[] body, boolean boundary) throws Exception {
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        if (boundary) {
            out.write("\r\n--boundarydonotcross\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.flush();
        Thread.sleep(300);
    }

    @Test
    public void partsAreCutByContentLengthAcrossChunkEdges() throws Exception {
        // h264 is 4096 + 60 = 4156 bytes and big is 20000 bytes, so both bodies span more than one
        // read.
        byte[] h264 = body(4096 + 60), small = body(200), big = body(20000);
        CountDownLatch done = new CountDownLatch(1);
        // Port 0 on loopback with a backlog of 1: the server takes a free port and the single
        // connection the camera makes.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                // Reads request lines until the blank line that ends the headers; their content is
                // ignored.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                }
                OutputStream out = s.getOutputStream();
                send(out, "HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=boundarydonotcross\r\n\r\n"
                        + "--boundarydonotcross\r\nContent-Type: image/h264\r\nContent-Length: " + h264.length + "\r\n\r\n", h264, true);
                // One header over two reads, split between its lines.
                send(out, "Content-Type: image/jpeg\r\n", new byte[0], false);
                send(out, "Content-Length: " + small.length + "\r\n\r\n", small, true);
                send(out, "Content-Type: image/jpeg\r\nContent-Length: " + big.length + "\r\n\r\n", big, true);
                // Holding the connection open means the stream does not end before the test has
                // collected its frames.
                done.await();
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a server thread still blocked here cannot keep the JVM running.
        t.setDaemon(true);
        t.start();

        List<Object[]> frames = new ArrayList<>();
        ParamCamera camera = new ParamCamera("127.0.0.1", server.getLocalPort());
        camera.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
            @Override
            public void onFrame(byte[] data, int length, VideoFormat format) {
                synchronized (frames) {
                    // Copies exactly length bytes, because the array handed to the callback is not
                    // assumed to end at the frame.
                    frames.add(new Object[]{Arrays.copyOf(data, length), format});
                }
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }

            @Override
            public void onError() {
            }
        });
        try {
            camera.startPreview();
            WifiCameraTest.await(() -> {
                synchronized (frames) {
                    return frames.size() >= 3;
                }
            });
        } finally {
            camera.stopPreview();
            done.countDown();
            server.close();
        }
        // Exactly three frames: split headers and boundary lines must not produce extra or empty
        // parts.
        assertEquals(3, frames.size());
        assertArrayEquals(h264, (byte[]) frames.get(0)[0]);
        assertEquals(VideoFormat.H264, frames.get(0)[1]);
        assertArrayEquals(small, (byte[]) frames.get(1)[0]);
        // An image/jpeg part is reported as RBG, and the image/h264 part as H264.
        assertEquals(VideoFormat.RBG, frames.get(1)[1]);
        assertArrayEquals(big, (byte[]) frames.get(2)[0]);
    }
}
