/*
 * Contract for a camera-settings service. It reads and writes live imaging values, keeps named
 * CamParameter sets in a database whose location is configurable, and runs a task and a
 * white-balance calculation that each have a start and a stop call. Stored sets are added, fetched
 * and removed by category, and the add and remove calls return longs. Per-channel methods store,
 * fetch and restore a subset of values.
 */
package com.lanreno.component.sdk.parameter;

import java.util.List;

public interface CameraParameterApi {
    long addCameraParameter(CamParameter camParameter);

    void configDatabase(String dbDirectory);

    /**
     * Same as the one-argument overload but also names the database file in the directory.
     */
    void configDatabase(String dbDirectory, String dbName);

    int get3DNRLevel();

    float getBlueGain();

    int getBrightness();

    CamParameter getCameraParameter(String category);

    List<CamParameter> getCameraParameters();

    int getContrast();

    int getExposure();

    int getGain();

    int getGammaFactory();

    int getGammaOffset();

    float getGreenGain();

    int getHue();

    int getIntegration();

    float getRedGain();

    int getSaturation();

    int getSharpness();

    /**
     * Returns a channel's values as an int array whose length the implementation decides; the
     * empty implementation returns two elements.
     */
    int[] getSomeParameters(int channel);

    int getWBBlue();

    int getWBColor();

    int getWBGreen();

    int getWBRed();

    int getWhiteBalanceSource();

    boolean isAutoExposure();

    boolean isAutoWhiteBalance();

    boolean isFlip();

    boolean isMirror();

    boolean isWhiteBalanceEnabled();

    /**
     * Takes a channel number and a float, unlike the typed per-setting setters.
     */
    void notifyParameterChanged(int channel, float value);

    long removeCameraParameter(String category);

    void restoreSomeParameters(int channel);

    void set3DNRLevel(int level);

    void setAutoExposure(boolean autoExposure);

    void setAutoWhiteBalance(boolean autoWhiteBalance);

    void setBlueGain(float blueGain);

    void setBrightness(int brightness);

    void setContrast(int contrast);

    void setExposure(int exposure);

    void setFlipMode(boolean flip);

    void setGain(int gain);

    void setGammaFactory(int factor);

    void setGammaOffset(int offset);

    void setGreenGain(float greenGain);

    void setHue(int hue);

    void setIntegration(int integration);

    void setMirrorMode(boolean mirror);

    void setObjectiveHole(int objectiveHole);

    void setRedGain(float redGain);

    void setSaturation(int saturation);

    void setSharpness(int sharpness);

    void setWBBlue(int blue);

    void setWBColor(int whiteBalanceColor);

    void setWBGreen(int green);

    void setWBRed(int red);

    void setWhiteBalanceEnabled(boolean whiteBalanceEnabled);

    void setWhiteBalanceSource(int whiteBalanceSourceIndex);

    /**
     * Paired with stopTask, as startWhiteBalanceCalc is with stopWhiteBalanceCalc.
     */
    void startTask();

    void startWhiteBalanceCalc();

    void stopTask();

    void stopWhiteBalanceCalc();

    /**
     * Counterpart of restoreSomeParameters for the same channel, returning a long result.
     */
    long storeSomeParameters(int channel);

    int whichObjectiveHole();
}
