/*
 * Implements the report interface with a toTemplates that does nothing when called.
 */
package com.lanreno.component.sdk.report;

public class EmptyMedicalReportApi implements MedicalReportApi {

    @Override
    public void toTemplates(String templaetId) {

    }
}
