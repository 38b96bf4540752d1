/*
 * On build, registers a CameraSourceApiImpl with the component manager and then pushes default
 * encoder settings through it.
 */
package com.lanreno.camera;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.camera.AvcParameter;

public class CameraSourceComponent implements Component {



    @Override
    public void onBuild(Application application) {
        ComponentManager.getInstance().setCameraSourceApi(new CameraSourceApiImpl());
        //设置编码器参数
        AvcParameter parameter = new AvcParameter();
        parameter.frameRate = 10;
        parameter.frameInterval = 1;
        parameter.profile = 1;
        parameter.profileLevel = 32768;
        // Must follow the setCameraSourceApi call above, since the settings go to whatever
        // instance the manager now holds.
        ComponentManager.getInstance().getCameraSourceApi().configEncoder(parameter);

    }


}
