/*
 * Mutable record of a slide's case data: two int codes and string fields with plain getters and
 * setters. The constructor replaces the null string defaults with empty strings, except
 * firstDiagnosis, which stays null until set. No setter checks its input, so null can be stored in
 * any string field again.
 */
package com.lanreno.component.sdk.cloud;

/**
 * Case 电子玻片的病例类
 */

public class Case {
    /**
     * Initializer and constructor both set 1, so a new Case always starts at 1.
     */
    private int caseStatus = 1;        // 病例状态
    /**
     * This 0 never survives construction; the constructor overwrites it with 4.
     */
    private int caseType = 0;          // 病例类型

    private String caseId = null;          // 病例编号
    private String specimen = null;        // 标本
    private String clinicalRecord = null;  // 临床记录
    private String medicalHistory = null;  // 病史
    /**
     * Left out of the constructor, so getFirstDiagnosis returns null on a new Case while the other
     * string getters return "".
     */
    private String firstDiagnosis = null;  // 初步诊断
    private String grossDescription = null;// 病例的大体描述
    private String remark = null;          // 注释，备注

    public Case() {
        caseId = "";
        specimen = "";
        clinicalRecord = "";
        medicalHistory = "";
        grossDescription = "";
        remark = "";

        // Runs after the field initializers, so getCaseType on a new Case returns 4.
        caseType = 4;
        caseStatus = 1;
    }

    public int getCaseStatus() {
        return caseStatus;
    }

    public void setCaseStatus(int caseStatus) {
        this.caseStatus = caseStatus;
    }

    public int getCaseType() {
        return caseType;
    }

    public void setCaseType(int caseType) {
        this.caseType = caseType;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getSpecimen() {
        return specimen;
    }

    public void setSpecimen(String specimen) {
        this.specimen = specimen;
    }

    public String getClinicalRecord() {
        return clinicalRecord;
    }

    public void setClinicalRecord(String clinicalRecord) {
        this.clinicalRecord = clinicalRecord;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        this.medicalHistory = medicalHistory;
    }

    public String getGrossDescription() {
        return grossDescription;
    }

    public void setGrossDescription(String grossDescription) {
        this.grossDescription = grossDescription;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFirstDiagnosis() {
        return firstDiagnosis;
    }

    public void setFirstDiagnosis(String firstDiagnosis) {
        this.firstDiagnosis = firstDiagnosis;
    }
}
