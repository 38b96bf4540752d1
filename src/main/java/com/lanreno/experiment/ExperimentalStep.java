/*
 * A plain mutable bean for one experiment step. Each field has a getter and a setter that store
 * and return the value unchanged, with no checks, so ints read 0 and strings read null until they
 * are set.
 */
package com.lanreno.experiment;

/**
 * One step of an experiment as ExperimentalStepDao stores it: its number n within the experiment,
 * name, picture, remarks, star count and confirmation state.
 */
public class ExperimentalStep {
    /**
     * id and no are independent fields; nothing here links them or keeps either one unique.
     */
    private int id;
    private int no;
    private String name;
    /**
     * The owning experiment is held as a text name, not as a numeric key.
     */
    private String experimentalName;
    private String imgPath;
    private String remarks;
    /**
     * No range is enforced; any int, including a negative one, is kept as given.
     */
    private int starCount;
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExperimentalName() {
        return experimentalName;
    }

    public void setExperimentalName(String experimentalName) {
        this.experimentalName = experimentalName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
