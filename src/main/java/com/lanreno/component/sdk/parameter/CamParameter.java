/*
 * A mutable bean holding one named set of camera settings: exposure mode and value, brightness,
 * colour gains, gamma, a 3DNR level, a white-balance light source, flip and mirror, plus a device
 * type and a selection flag. Every getter and setter reads or writes its field directly with no
 * range checks, so any int or float is accepted. A new instance starts titled "Default" with auto
 * exposure on, brightness 120, RGB gains of 1 and -1 in both the 3DNR and light-source fields.
 */
package com.lanreno.component.sdk.parameter;

public class CamParameter {

    private String title = "Default";
    /**
     * Auto exposure starts on, so the exposure value of 0 is only the stored number until a caller
     * turns it off.
     */
    private boolean isAutoExposure = true;
    private boolean isWbEnabled = false;
    private int exposure = 0;
    private int brightness = 120;
    private int saturation = 0;
    private int gain = 0;
    private int sharpness = 0;
    private int gammaFactory = 0;
    private int gammaOffset = 0;
    /**
     * The colour gains are floats that start at 1, while most int settings start at 0; a caller
     * comparing against zero defaults must treat the gains separately.
     */
    private float redGain = 1;
    private float greenGain = 1;
    private float blueGain = 1;
    /**
     * This field and lightSourceIndex start at -1 rather than 0, so a fresh instance can be told
     * apart from one where 0 was set explicitly.
     */
    private int m3dnrLevel = -1;
    private int lightSourceIndex = -1; //whiteBalance
    private boolean flip = false;
    private boolean mirror = false;


    /**
     * deviceType and isChecked are stored beside the camera values and default to 0 and false; no
     * setter here changes them as a side effect.
     */
    private int deviceType = 0;
    private boolean isChecked = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getExposure() {
        return exposure;
    }

    public boolean isAutoExposure() {
        return isAutoExposure;
    }

    public void setAutoExposure(boolean autoExposure) {
        isAutoExposure = autoExposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getGammaFactory() {
        return gammaFactory;
    }

    public void setGammaFactory(int gammaFactory) {
        this.gammaFactory = gammaFactory;
    }

    public int getGammaOffset() {
        return gammaOffset;
    }

    public void setGammaOffset(int gammaOffset) {
        this.gammaOffset = gammaOffset;
    }

    public float getRedGain() {
        return redGain;
    }

    public void setRedGain(float redGain) {
        this.redGain = redGain;
    }

    public float getGreenGain() {
        return greenGain;
    }

    public void setGreenGain(float greenGain) {
        this.greenGain = greenGain;
    }

    public float getBlueGain() {
        return blueGain;
    }

    public void setBlueGain(float blueGain) {
        this.blueGain = blueGain;
    }

    public int getM3dnrLevel() {
        return m3dnrLevel;
    }

    public void setM3dnrLevel(int m3dnrLevel) {
        this.m3dnrLevel = m3dnrLevel;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isWbEnabled() {
        return isWbEnabled;
    }

    /**
     * Writes only the flag; lightSourceIndex keeps its value whether white balance is on or off.
     */
    public void setWbEnabled(boolean wbEnabled) {
        isWbEnabled = wbEnabled;
    }

    public int getLightSourceIndex() {
        return lightSourceIndex;
    }

    public void setLightSourceIndex(int lightSourceIndex) {
        this.lightSourceIndex = lightSourceIndex;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
