/*
 * Contract for a module that sets itself up given the Application.
 */
package com.lanreno.component;

import android.app.Application;

public interface Component {
  void onBuild(Application application);
}
