/*
 * Shows the activity_report layout and does nothing more; MicroImageActivity opens it from its
 * report menu item.
 */
package com.lanreno.panthera.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanreno.panthera.R;

public class ReportActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_report);
  }
}
