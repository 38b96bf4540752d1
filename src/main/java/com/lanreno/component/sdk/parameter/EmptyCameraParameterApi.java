/*
 * A do-nothing CameraParameterApi in which every setter, start, stop and config call ignores its
 * arguments, and every getter returns a fixed default that never reflects earlier writes. Numeric
 * reads give 0, boolean reads give false, both category lookups give null, and the add, remove and
 * store calls report 0. getSomeParameters is the only read that allocates, returning a new
 * two-element array of zeros on each call.
 */
package com.lanreno.component.sdk.parameter;

import java.util.List;

public class EmptyCameraParameterApi implements CameraParameterApi {
    /**
     * A fresh array is made on each call, so writing into it never changes later results; indexes
     * 0 and 1 both hold 0.
     */
    @Override
    public int[] getSomeParameters(int channel) {
        return new int[2];
    }

    /**
     * Returns 0 and stores nothing, so getCameraParameter still returns null for that category
     * afterwards.
     */
    @Override
    public long addCameraParameter(CamParameter camParameter) {
        return 0;
    }

    @Override
    public void configDatabase(String dbDirectory) {

    }

    @Override
    public void configDatabase(String dbDirectory, String dbName) {

    }

    @Override
    public int get3DNRLevel() {
        return 0;
    }

    /**
     * Colour gains read 0 here, whereas a new CamParameter starts each gain at 1.
     */
    @Override
    public float getBlueGain() {
        return 0;
    }

    /**
     * Returns 0, not the 120 that a new CamParameter starts with.
     */
    @Override
    public int getBrightness() {
        return 0;
    }

    /**
     * Returns null rather than a default CamParameter, so callers must null-check before reading
     * fields.
     */
    @Override
    public CamParameter getCameraParameter(String category) {
        return null;
    }

    /**
     * Returns null rather than an empty list; iterating the result without a check throws
     * NullPointerException.
     */
    @Override
    public List<CamParameter> getCameraParameters() {
        return null;
    }

    @Override
    public int getContrast() {
        return 0;
    }

    @Override
    public int getExposure() {
        return 0;
    }

    @Override
    public int getGain() {
        return 0;
    }

    @Override
    public int getGammaFactory() {
        return 0;
    }

    @Override
    public int getGammaOffset() {
        return 0;
    }

    @Override
    public float getGreenGain() {
        return 0;
    }

    @Override
    public int getHue() {
        return 0;
    }

    @Override
    public int getIntegration() {
        return 0;
    }

    @Override
    public float getRedGain() {
        return 0;
    }

    @Override
    public int getSaturation() {
        return 0;
    }

    @Override
    public int getSharpness() {
        return 0;
    }



    @Override
    public int getWBBlue() {
        return 0;
    }

    @Override
    public int getWBColor() {
        return 0;
    }

    @Override
    public int getWBGreen() {
        return 0;
    }

    @Override
    public int getWBRed() {
        return 0;
    }

    @Override
    public int getWhiteBalanceSource() {
        return 0;
    }

    /**
     * Reports auto exposure as off, unlike a new CamParameter whose flag starts true.
     */
    @Override
    public boolean isAutoExposure() {
        return false;
    }

    @Override
    public boolean isAutoWhiteBalance() {
        return false;
    }

    @Override
    public boolean isFlip() {
        return false;
    }

    @Override
    public boolean isMirror() {
        return false;
    }

    @Override
    public boolean isWhiteBalanceEnabled() {
        return false;
    }

    /**
     * Ignores both the channel and the value; nothing is forwarded.
     */
    @Override
    public void notifyParameterChanged(int parameter, float value) {

    }

    @Override
    public long removeCameraParameter(String category) {
        return 0;
    }

    @Override
    public void restoreSomeParameters(int channel) {

    }

    @Override
    public void set3DNRLevel(int level) {

    }

    @Override
    public void setAutoExposure(boolean autoExposure) {

    }

    @Override
    public void setAutoWhiteBalance(boolean autoWhiteBalance) {

    }

    @Override
    public void setBlueGain(float blueGain) {

    }

    @Override
    public void setBrightness(int brightness) {

    }

    @Override
    public void setContrast(int contrast) {

    }

    @Override
    public void setExposure(int exposure) {

    }

    @Override
    public void setFlipMode(boolean flipMode) {

    }

    @Override
    public void setGain(int gain) {

    }

    @Override
    public void setGammaFactory(int gammaFactory) {

    }

    @Override
    public void setGammaOffset(int gammaOffset) {

    }

    @Override
    public void setGreenGain(float greenGain) {

    }

    @Override
    public void setHue(int hue) {

    }

    @Override
    public void setIntegration(int integration) {

    }

    @Override
    public void setMirrorMode(boolean mirrorMode) {

    }

    @Override
    public void setObjectiveHole(int objectiveHole) {

    }

    @Override
    public void setRedGain(float redGain) {

    }

    @Override
    public void setSaturation(int saturation) {

    }

    @Override
    public void setSharpness(int sharpness) {

    }

    @Override
    public void setWBBlue(int blue) {

    }

    @Override
    public void setWBColor(int whiteBalanceColor) {

    }

    @Override
    public void setWBGreen(int green) {

    }

    @Override
    public void setWBRed(int red) {

    }

    @Override
    public void setWhiteBalanceEnabled(boolean whiteBalanceEnabled) {

    }

    @Override
    public void setWhiteBalanceSource(int whiteBalanceSourceIndex) {

    }

    /**
     * Starting does nothing, so calling stopTask with or without a prior start has no effect
     * either.
     */
    @Override
    public void startTask() {

    }

    @Override
    public void startWhiteBalanceCalc() {

    }

    @Override
    public void stopTask() {

    }

    @Override
    public void stopWhiteBalanceCalc() {

    }

    /**
     * Returns 0 and keeps nothing, so a later restoreSomeParameters on the same channel has
     * nothing to apply.
     */
    @Override
    public long storeSomeParameters(int channel) {
        return 0;
    }

    /**
     * Always 0, whatever was passed to setObjectiveHole.
     */
    @Override
    public int whichObjectiveHole() {
        return 0;
    }
}
