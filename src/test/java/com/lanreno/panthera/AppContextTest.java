/*
 * Verifies that starting from the manifest makes AppContext the application, and that its startup
 * registers an implementation of each API in the ComponentManager singleton.
 */
package com.lanreno.panthera;

import static org.junit.Assert.assertTrue;

import com.lanreno.calibration.CalibrationApiImpl;
import com.lanreno.camera.CameraSourceApiImpl;
import com.lanreno.component.ComponentManager;
import com.lanreno.device.CameraDeviceApiImpl;
import com.lanreno.digilab.DigiLabApiImpl;
import com.lanreno.report.MedicalReportApiImpl;
import com.lanreno.teaching.TeachingApiImpl;
import com.lanreno.yuv.BufferedYuvApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

  @Test
  public void manifestStartsAppContextAndRegistersTheComponents() {
    // The application object is built from the class named in the manifest, so this fails if
    // AppContext is not declared there.
    assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
    ComponentManager components = ComponentManager.getInstance();
    // Each getter must return the concrete type registered at startup; if a registration is
    // missing, its instanceof check fails.
    assertTrue(components.getYuvApi() instanceof BufferedYuvApi);
    assertTrue(components.getCalibrateApi() instanceof CalibrationApiImpl);
    assertTrue(components.getCameraSourceApi() instanceof CameraSourceApiImpl);
    assertTrue(components.getDigiLabApi() instanceof DigiLabApiImpl);
    assertTrue(components.getTeachingApi() instanceof TeachingApiImpl);
    assertTrue(components.getMedicalReportApi() instanceof MedicalReportApiImpl);
    assertTrue(components.getCameraDeviceApi() instanceof CameraDeviceApiImpl);
  }
}
