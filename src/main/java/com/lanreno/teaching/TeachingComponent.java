/*
 * Registers a TeachingApiImpl with the ComponentManager singleton when built, exposing the stored
 * teaching mode to other components.
 */
package com.lanreno.teaching;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

public class TeachingComponent implements Component {

    @Override
    public void onBuild(Application app) {
        ComponentManager.getInstance().setTeachingApi(new TeachingApiImpl());
    }
}
