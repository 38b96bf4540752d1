/*
 * Implements the report API by opening TemplateActivity with the given path under the extra key
 * "path".
 */
package com.lanreno.report;

import android.content.Context;
import android.content.Intent;

import com.lanreno.component.sdk.report.MedicalReportApi;
import com.lanreno.template.TemplateActivity;

public class MedicalReportApiImpl implements MedicalReportApi {
    private Context mContext = null;

    public MedicalReportApiImpl(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void toTemplates(String path) {
        Intent intent = new Intent(mContext, TemplateActivity.class);
        // NEW_TASK is needed because the stored context can be the Application, which cannot start
        // an activity without a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path",path);
        mContext.startActivity(intent);
    }
}
