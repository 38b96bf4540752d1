/*
 * Builds the DigiLab API from the Application when the component is built and registers it with
 * the shared ComponentManager.
 */
package com.lanreno.digilab;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

public class DigiLabComponent implements Component {
    @Override
    public void onBuild(Application application) {
        DigiLabApiImpl digiLabApi = new DigiLabApiImpl(application);
        ComponentManager.getInstance().setDigiLabApi(digiLabApi);
    }
}
