package com.lanreno.component.sdk.cloud;

/**
 * 患者信息（上传数字玻片时附带）
 */
public class PatientInfo {
}
