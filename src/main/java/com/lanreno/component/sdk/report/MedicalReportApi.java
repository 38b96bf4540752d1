/*
 * Declares one operation that takes a templaetId string; implementers decide its effect.
 */
package com.lanreno.component.sdk.report;

public interface MedicalReportApi {

    void toTemplates(String templaetId);
}
