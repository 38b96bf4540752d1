/*
 * Registers a new CalibrationApiImpl with the ComponentManager singleton when the component is
 * built, and does not use the application argument.
 */
package com.lanreno.calibration;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

public class CalibrateComponent implements Component {
    @Override
    public void onBuild(Application application) {
        ComponentManager.getInstance().setCalibrateApi(new CalibrationApiImpl());
    }
}
