/*
 * Plain holder of encoder settings with public fields, defaults set in the constructor, a bitrate
 * helper and a flat text dump.
 */
package com.lanreno.component.sdk.camera;

/**
 * AvcParameter 相机编码参数
 */

public class AvcParameter {

    public int width;
    public int height;
    public int frameRate;
    public int frameInterval;

    public int profile;
    public int profileLevel;
    public int bitrateMode;

    public AvcParameter() {
        width = 0;
        height = 0;
        // Width and height start at 0, so getBitrate returns 0 until both are set.
        frameRate = 30;
        frameInterval = 1;

        profile = 1;
        profileLevel = 2048;
        bitrateMode = 1;
    }


    /**
     * Bitrate is quality times pixels per second, truncated to int: quality 0.1, 30 fps, 1920x1080
     * gives 0.1*30*1920*1080 = 6220800.
     */
    int getBitrate(float quality) {
        return (int) (quality * frameRate * width * height);
    }

    @Override
    public String toString() {
        String s;

        String w = "width=" + width;
        String h = "height=" + height;
        String f = "frameRate=" + frameRate;
        String i = "frameInterval=" + frameInterval;

        String p = "profile=" + profile;
        String l = "profileLevel=" + profileLevel;
        String b = "bitrateMode=" + bitrateMode;

        // Output looks like "width=0,height=0,frameRate=30,..." with no spaces or braces.
        s = w + "," + h + "," + f + "," + i + "," + p + "," + l + "," + b;

        return s;
    }

}
