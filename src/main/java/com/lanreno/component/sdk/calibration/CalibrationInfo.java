/*
 * Holds one calibration record as plain fields, with image size and per-pixel sizes kept as text;
 * only getObjectiveX derives a value from them.
 */
package com.lanreno.component.sdk.calibration;

/**
 * 校准信息：物镜（如 "40X"）、单位、标定图像宽高和每像素尺寸
 */
public class CalibrationInfo {

    private int id;
    private String name;
    private String object;
    private String unit;
    /**
     * Width, height, pixX and pixY are stored as strings and never parsed in this class.
     */
    private String width;
    private String height;
    private String pixX;
    private String pixY;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    /**
     * 物镜倍数，从物镜名中 "X" 之前的数字得出，例如 "40X" 为 40
     */
    public float getObjectiveX() {
        // Takes the text before the first uppercase 'X', so "40X" gives "40" and 40.0f. A
        // lowercase "40x" has no 'X', indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException; a null object throws NullPointerException, and
        // non-numeric text throws NumberFormatException.
        return Float.parseFloat(object.substring(0, object.indexOf("X")));
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getPixX() {
        return pixX;
    }

    public void setPixX(String pixX) {
        this.pixX = pixX;
    }

    public String getPixY() {
        return pixY;
    }

    public void setPixY(String pixY) {
        this.pixY = pixY;
    }
}
