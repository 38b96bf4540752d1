/*
 * Stand-in for UVCCamera's Size (com.serenegiant.usb): one frame size a UVC camera streams.
 * Only the members the app reads.
 */
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
