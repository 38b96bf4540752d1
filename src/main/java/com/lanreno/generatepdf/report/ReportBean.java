/*
 * A plain holder for one report row. Each field has a getter and a setter that store exactly what
 * is given, with no checks and no copies.
 */
package com.lanreno.generatepdf.report;

/**
 * One row of the report table: the report's file name, who and where, its pictures and texts, and
 * its type.
 */
public class ReportBean {
    private String fileName;
    private String student;
    private String school;
    private String country;
    private String imageCaption;
    /**
     * The setter keeps the caller's array itself and the getter returns that same array, so a
     * change made to it outside is visible in the bean.
     */
    private byte[] imageLogo;
    /**
     * Same sharing as imageLogo: the array is held by reference, not copied.
     */
    private byte[] data;
    /**
     * Unlike the logo and data fields, these picture fields are strings, not byte arrays.
     */
    private String imageSee;
    private String imageLearn;
    /**
     * A bare int with no constants defined here; it reads 0 until it is set.
     */
    private int type;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStudent() {
        return student;
    }

    public void setStudent(String student) {
        this.student = student;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getImageCaption() {
        return imageCaption;
    }

    public void setImageCaption(String imageCaption) {
        this.imageCaption = imageCaption;
    }

    public byte[] getImageLogo() {
        return imageLogo;
    }

    public void setImageLogo(byte[] imageLogo) {
        this.imageLogo = imageLogo;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getImageSee() {
        return imageSee;
    }

    public void setImageSee(String imageSee) {
        this.imageSee = imageSee;
    }

    public String getImageLearn() {
        return imageLearn;
    }

    public void setImageLearn(String imageLearn) {
        this.imageLearn = imageLearn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
