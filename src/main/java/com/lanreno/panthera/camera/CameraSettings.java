/*
 * Holds one camera's picture settings as a Realm object: integer controls such as brightness,
 * contrast, gamma, hue, gain and exposure, auto exposure and auto white balance switches stored as
 * ints, colour and white balance gains, a noise reduction level, a name and a type code. Public
 * getters read through the overridden short-named accessors (acQ to ado), and most setters write
 * through the matching store methods, so each setting has one read path and one write path. A new
 * object starts as TYPE_WIFI_CAMERA with a null name and every number at zero.
 */
package com.lanreno.panthera.camera;

import io.realm.RealmObject;
import io.realm.ad;
import io.realm.internal.RealmObjectProxy;

/**
 * 存储相机的设置，如亮度，色彩等
 */
public class CameraSettings extends RealmObject implements ad {
    /**
     * Values for the type field; setType stores any int without checking it against these three.
     */
    public static final int TYPE_USB_CAMERA = 1;
    public static final int TYPE_WIFI_CAMERA = 2;
    public static final int TYPE_TOUPTEK_CAMERA = 3;
    private String name;

    /**
     * Picture controls kept as plain ints; nothing in this class clamps them, so any valid range
     * has to be kept by callers.
     */
    private int nBrightness;
    private int nContrast;
    private int nSharpness; // 锐度
    private int nGamma; // Gamma校正因子
    private int nSaturation;
    private int nHue;
    private int nGain;

    private int nExpouse;
    private int nWhitebalnece; // 白平衡
    /**
     * Auto exposure and auto white balance switches stored as int rather than boolean;
     * getBExposure and setBExposure pass the value through unchanged.
     */
    private int bExpouse;     // 自动曝光
    private int bWhitebalance; // 自动白平衡

    private int gamma_offset;
    /**
     * The only float setting; it is read through adb and no method in this class assigns it.
     */
    private float gamma_windows;
    private int enhance_low;
    private int enhance_high;
    private int colorCorrect;
    private int redGain;
    private int greenGain;
    private int blueGain;
    private int WBRed;
    private int WBGreen;
    private int WBBlue;
    private int m3dnrLevel;

    // wifi camera, usb camera, touptek camera
    private int type;

    public CameraSettings() {
        // A Realm proxy subclass needs its object context injected before the defaults below are
        // written through the store methods.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A fresh object counts as a Wi-Fi camera with no name until setType or setName changes
        // it.
        storeType(TYPE_WIFI_CAMERA);
        storeName(null);
    }

    // 1, 2, 3
    public void setType(int type) {
        // Stored as given, so a value outside 1 to 3 is kept too.
        storeType(type);
    }

    public String getName() {
        // Reads through the overridable accessor ado instead of the field, like the other getters
        // here.
        return ado();
    }

    public void setName(String name) {
        storeName(name);
    }

    public void setGammaOffset(int gammaOffset) {
        storeGammaOffset(gammaOffset);
    }

    public int getBrightness() {
        return acQ();
    }

    public void setBrightness(int brightness) {
        storeBrightness(brightness);
    }

    public void setRedGain(int redGain) {
        storeRedGain(redGain);
    }

    public void setGreenGain(int greenGain) {
        // Assigns the field directly instead of through a store method; the value is read back
        // through adh.
        this.greenGain = greenGain;
    }

    public void setBlueGain(int blueGain) {
        // Assigns the field directly; the value is read back through adi.
        this.blueGain = blueGain;
    }

    public int getContrast() {
        return acR();
    }

    public void setContrast(int contrast) {
        storeContrast(contrast);
    }

    public int getSharpness() {
        return acS();
    }

    public void setSharpness(int sharpness) {
        storeSharpness(sharpness);
    }

    public int getSaturation() {
        return acT();
    }

    public void setSaturation(int saturation) {
        storeSaturation(saturation);
    }

    public int getHue() {
        return acU();
    }

    public void setHue(int hue) {
        storeHue(hue);
    }

    public int getGamma() {
        return acW();
    }

    public void setGamma(int gamma) {
        storeGamma(gamma);
    }

    public int getExposure() {
        return acX();
    }

    public void setExposure(int exposure) {
        storeExposure(exposure);
    }

    public int getWhiteBalance() {
        return acY();
    }

    public void setWhiteBalance(int whiteBalance) {
        storeWhiteBalance(whiteBalance);
    }

    public int getBExposure() {
        return acZ();
    }

    public void setBExposure(int bExposure) {
        storeBExposure(bExposure);
    }

    public int getBWhiteBalance() {
        return ada();
    }

    public void setBWhiteBalance(int bWhiteBalance) {
        storeBWhiteBalance(bWhiteBalance);
    }

    public void setM3dnrLevel(int m3dnrLevel) {
        storeM3dnrLevel(m3dnrLevel);
    }

    /**
     * Each of the accessors from acQ to ado returns one field; for example getBrightness calls
     * acQ, which returns nBrightness.
     */
    @Override
    public int acQ() {
        return nBrightness;
    }

    @Override
    public int acR() {
        return nContrast;
    }

    @Override
    public int acS() {
        return nSharpness;
    }

    @Override
    public int acT() {
        return nSaturation;
    }

    @Override
    public int acU() {
        return nHue;
    }

    /**
     * nGain is readable only through acV; no method in this class writes it, so it stays 0 here.
     */
    @Override
    public int acV() {
        return nGain;
    }

    @Override
    public int acW() {
        return nGamma;
    }

    @Override
    public int acX() {
        return nExpouse;
    }

    @Override
    public int acY() {
        return nWhitebalnece;
    }

    @Override
    public int acZ() {
        return bExpouse;
    }

    @Override
    public int ada() {
        return bWhitebalance;
    }

    /**
     * Returns gamma_windows, the only float the accessors expose.
     */
    @Override
    public float adb() {
        return gamma_windows;
    }

    @Override
    public int adc() {
        return gamma_offset;
    }

    @Override
    public int add() {
        return enhance_low;
    }

    @Override
    public int ade() {
        return enhance_high;
    }

    @Override
    public int adf() {
        return colorCorrect;
    }

    @Override
    public int adg() {
        return redGain;
    }

    @Override
    public int adh() {
        return greenGain;
    }

    @Override
    public int adi() {
        return blueGain;
    }

    @Override
    public int adj() {
        return WBRed;
    }

    @Override
    public int adk() {
        return WBGreen;
    }

    @Override
    public int adl() {
        return WBBlue;
    }

    @Override
    public int adm() {
        return m3dnrLevel;
    }

    @Override
    public int adn() {
        return type;
    }

    @Override
    public String ado() {
        return name;
    }

    /**
     * The store methods are the write side matching the accessors; the constructor and the public
     * setters call them.
     */
    public void storeName(String name) {
        this.name = name;
    }

    public void storeBrightness(int brightness) {
        nBrightness = brightness;
    }

    public void storeContrast(int contrast) {
        nContrast = contrast;
    }

    public void storeSharpness(int sharpness) {
        nSharpness = sharpness;
    }

    public void storeSaturation(int saturation) {
        nSaturation = saturation;
    }

    public void storeHue(int hue) {
        nHue = hue;
    }

    public void storeGamma(int gamma) {
        nGamma = gamma;
    }

    public void storeExposure(int exposure) {
        nExpouse = exposure;
    }

    public void storeWhiteBalance(int whiteBalance) {
        nWhitebalnece = whiteBalance;
    }

    public void storeBExposure(int bExposure) {
        bExpouse = bExposure;
    }

    public void storeBWhiteBalance(int bWhiteBalance) {
        bWhitebalance = bWhiteBalance;
    }

    public void storeGammaOffset(int offset) {
        gamma_offset = offset;
    }

    public void storeRedGain(int redGain) {
        this.redGain = redGain;
    }

    public void storeM3dnrLevel(int level) {
        m3dnrLevel = level;
    }

    /**
     * Used by both the constructor default and setType.
     */
    public void storeType(int type) {
        this.type = type;
    }
}
