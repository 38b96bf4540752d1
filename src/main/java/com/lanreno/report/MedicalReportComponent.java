/*
 * On build, registers a report API bound to the application context with the shared
 * ComponentManager, so callers reach TemplateActivity through it.
 */
package com.lanreno.report;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

public class MedicalReportComponent implements Component {
    @Override
    public void onBuild(Application app) {
        ComponentManager.getInstance().setMedicalReportApi(new MedicalReportApiImpl(app));
    }
}
