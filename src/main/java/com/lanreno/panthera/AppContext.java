package com.lanreno.panthera;

import android.app.Application;

import com.lanreno.calibration.CalibrateComponent;
import com.lanreno.camera.CameraSourceComponent;
import com.lanreno.component.Component;
import com.lanreno.yuv.YUVComponent;

/**
 * The application: builds the components, so that ComponentManager hands out their real APIs.
 */
public class AppContext extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    Component[] components = {
        new YUVComponent(),
        new CalibrateComponent(),
        new CameraSourceComponent(),
    };
    for (Component component : components) {
      component.onBuild(this);
    }
  }

  public void startService() {
  }

  public void stopService() {
  }
}
