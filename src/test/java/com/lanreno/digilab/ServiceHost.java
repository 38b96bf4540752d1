package com.lanreno.digilab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * What the system does for services and Robolectric does not: one instance of each declared
 * service, whose binder goes to whoever binds it with an explicit intent and which runs the start
 * requests the app makes.
 */
public final class ServiceHost {
  private final Application app;
  private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

  public ServiceHost(Application app) {
    this.app = app;
  }

  public <T extends Service> T serve(Class<T> cls) {
    Intent intent = new Intent(app, cls);
    ServiceController<T> controller = Robolectric.buildService(cls, intent).create();
    services.put(cls.getName(), controller);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, new ComponentName(app, cls), controller.get().onBind(intent));
    return controller.get();
  }

  /**
   * Hands the app's startService requests to the served instances. Robolectric lists bind requests
   * among them too: those (the plain served intents) are not starts and are skipped.
   */
  public void runStartRequests() {
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
      boolean bind = intent.getExtras() == null && intent.filterEquals(new Intent(app, controller == null ? Service.class : controller.get().getClass()));
      if (controller != null && !bind) {
        controller.get().onStartCommand(intent, 0, 1);
      }
    }
  }

  public void stop() {
    for (ServiceController<? extends Service> controller : services.values()) {
      controller.destroy();
    }
  }
}
