/*
 * Stands in for the system's service handling in Robolectric tests. serve builds and creates each
 * service once, keyed by class name, and registers its onBind binder so that explicit binds to
 * that component receive it. runStartRequests later drains the app's started-service queue into
 * onStartCommand on those instances, and stop destroys them all. The bound set persists across
 * calls, so only connections new since the last run count against queued plain intents.
 */
package com.lanreno.digilab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * What the system does for services and Robolectric does not: one instance of each declared
 * service, whose binder goes to whoever binds it with an explicit intent and which runs the start
 * requests the app makes.
 */
public final class ServiceHost {
  private final Application app;
  /**
   * Insertion order is kept, so stop destroys services in the order they were served.
   */
  private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
  /** The bound connections already matched with their bind requests. */
  private final Set<ServiceConnection> bound = new HashSet<>();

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
   * among them too, each with a connection in its bound connections: as many plain intents (the
   * component only) as connections bound since the last run are those binds and are skipped; the
   * rest, plain ones included, are starts.
   */
  public void runStartRequests() {
    List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
    // Dropping connections that are no longer bound lets one that binds again count as new.
    bound.retainAll(connections);
    int binds = 0;
    for (ServiceConnection connection : connections) {
      binds += bound.add(connection) ? 1 : 0;
    }
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      // Plain means no extras and nothing but the component; after two new binds, the first two
      // plain intents are skipped and a third plain one is started.
      boolean plain = intent.getExtras() == null && intent.filterEquals(new Intent().setComponent(intent.getComponent()));
      if (plain && binds > 0) {
        binds--;
        continue;
      }
      ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
      // Intents for classes that were never served are dropped without an error.
      if (controller != null) {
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
