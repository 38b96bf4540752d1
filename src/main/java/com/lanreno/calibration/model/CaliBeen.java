/*
 * Mutable calibration record that travels between screens as a Parcelable. Every measurement is
 * kept as a String, so callers parse the numbers themselves. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR is what Android uses to
 * rebuild the object from a Parcel.
 */
package com.lanreno.calibration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One named calibration: objective, micrometres per pixel on each axis, the image size it was made
 * at and its unit. The settings screen sets the circle's diameter, which the create screen reads
 * as the length: one value. SmartTable reads the fields by name.
 */
public class CaliBeen implements Parcelable {

    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String name;
    private String object;
    private String pixX;
    private String pixY;
    private String width;
    private String height;
    private String isCalibration;
    private String unit;
    private String length;
    /**
     * Selection flag, carried through the parcel as a single byte.
     */
    private boolean isSelected;

    public CaliBeen() {
    }

    /**
     * The reads must match writeToParcel field for field. Adding a field to one and not the other
     * shifts every later value onto the wrong field.
     */
    protected CaliBeen(Parcel in) {
        id = in.readInt();
        name = in.readString();
        object = in.readString();
        pixX = in.readString();
        pixY = in.readString();
        width = in.readString();
        height = in.readString();
        isCalibration = in.readString();
        unit = in.readString();
        length = in.readString();
        // Any nonzero byte reads back as selected; writeToParcel only ever writes 1 or 0.
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(object);
        dest.writeString(pixX);
        dest.writeString(pixY);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(isCalibration);
        dest.writeString(unit);
        dest.writeString(length);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static field named CREATOR. newArray only sizes the array and
     * leaves its slots null.
     */
    public static final Creator<CaliBeen> CREATOR = new Creator<CaliBeen>() {
        @Override
        public CaliBeen createFromParcel(Parcel in) {
            return new CaliBeen(in);
        }

        @Override
        public CaliBeen[] newArray(int size) {
            return new CaliBeen[size];
        }
    };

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

    public String getIsCalibration() {
        return isCalibration;
    }

    public void setIsCalibration(String isCalibration) {
        this.isCalibration = isCalibration;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLength() {
        return length;
    }

    /**
     * Stores the value in length, which getLength returns. No other setter writes that field.
     */
    public void setDiameter(String diameter) {
        this.length = diameter;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
