/*
 * Stand-in for AndroidUSBCamera's FileUtils (com.jiangdg.usbcamera.utils): one open file that raw
 * stream bytes are appended to.
 */
package com.jiangdg.usbcamera.utils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static BufferedOutputStream outputStream;

    public static synchronized void createfile(String path) {
        releaseFile();
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void putFileStream(byte[] data, int offset, int length) {
        if (outputStream == null) return;
        try {
            outputStream.write(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void releaseFile() {
        if (outputStream == null) return;
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = null;
    }
}
