/*
 * Callback that receives a report file name; ReportController calls it from notifyReportChanged.
 */
package com.lanreno.generatepdf.report2;

public interface ReportChangeListener {
	void onReportChanged(String fileName);

}
