/*
 * Plain holder of one image's calibration, filled through setters. caliX and caliY stay 0 until
 * they are set, and id has a setter but nothing here reads it back.
 */
package com.lanreno.calibration.model;

/**
 * The calibration of one image: its title and micrometres per pixel on each axis.
 */
public class CalibrationData {

    private int id;
    private String title;
    private float caliX;
    private float caliY;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getCaliX() {
        return caliX;
    }

    public void setCaliX(float caliX) {
        this.caliX = caliX;
    }

    public float getCaliY() {
        return caliY;
    }

    public void setCaliY(float caliY) {
        this.caliY = caliY;
    }
}
