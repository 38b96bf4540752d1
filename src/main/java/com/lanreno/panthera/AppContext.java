/*
 * The Application subclass that builds every feature component once at process start, passing
 * itself as context. It then exposes paired start and stop calls that reach the DigiLab API
 * through ComponentManager and the chat service through ServiceLauncher.
 */
package com.lanreno.panthera;

import android.app.Application;

import com.lanreno.calibration.CalibrateComponent;
import com.lanreno.camera.CameraSourceComponent;
import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;
import com.lanreno.device.CameraDevicesComponent;
import com.lanreno.digilab.DigiLabComponent;
import com.lanreno.digilab.service.ServiceLauncher;
import com.lanreno.report.MedicalReportComponent;
import com.lanreno.teaching.TeachingComponent;
import com.lanreno.yuv.YUVComponent;

/**
 * The application: builds the components, so that ComponentManager hands out their real APIs.
 */
public class AppContext extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    // Components are built in array order, each exactly once per process.
    Component[] components = {
        new YUVComponent(),
        new CalibrateComponent(),
        new DigiLabComponent(),
        new TeachingComponent(),
        new MedicalReportComponent(),
        new CameraSourceComponent(),
        new CameraDevicesComponent(),
    };
    for (Component component : components) {
      component.onBuild(this);
    }
  }

  /** Starts the lab link: binds the teacher-server service and starts the chat service. */
  public void startService() {
    // This relies on onCreate having built DigiLabComponent first, since the API is fetched from
    // ComponentManager.
    ComponentManager.getInstance().getDigiLabApi().connect();
    ServiceLauncher.getInstance().startChatService(this);
  }

  public void stopService() {
    // Stops the two services in the same order startService started them.
    ComponentManager.getInstance().getDigiLabApi().disconnect();
    ServiceLauncher.getInstance().stopChatService(this);
  }
}
