package com.lanreno.panthera.activity;

import androidx.fragment.app.Fragment;

import com.lanreno.panthera.fragment.ImageFragment;
import com.lanreno.panthera.fragment.WifiImageFragment;

public class LanrenoDynamicMeasureActivity extends DynamicMeasureBaseActivity {

  @Override
  protected Fragment createFragment() {
    // Always uses the Wi-Fi fragment, with its buttons hidden before it is returned.
    ImageFragment fragment = WifiImageFragment.newInstance();
    fragment.hideButtons();
    return fragment;
  }
}
