/*
 * Asks ScreenRecordManager to request screen capture only when the projection-screen preference is
 * on and recording is not already running; otherwise it finishes at once. Any activity result is
 * passed to ScreenRecordManager, and then the activity finishes.
 */
package com.lanreno.panthera.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.media.recorder.ScreenRecordManager;

public class ScreenRecordActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (PreferenceSettings.isProjectionScreenSwitchOn(this)
        && !ScreenRecordManager.getInstance().isRunning(this)) {
      ScreenRecordManager.getInstance().requestCapture(this);
    } else {
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ScreenRecordManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    finish();
  }
}
