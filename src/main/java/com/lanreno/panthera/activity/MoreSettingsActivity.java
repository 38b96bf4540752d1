/*
 * Lists the settings headers from R.xml.pref_more_settings. For fragment launches, it accepts a
 * fragment class only when one of those headers names it exactly; a null name or any other name is
 * refused.
 */
package com.lanreno.panthera.activity;

import android.preference.PreferenceActivity;

import com.lanreno.panthera.R;

import java.util.ArrayList;
import java.util.List;

public class MoreSettingsActivity extends AppCompatPreferenceActivity{
  @Override
  public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    loadHeadersFromResource(R.xml.pref_more_settings, target);
  }
  
  @Override
  protected boolean isValidFragment(String fragmentName) {
    if (fragmentName == null) {
      return false;
    }
    final List<PreferenceActivity.Header> headers = new ArrayList<>();
    // The header list is rebuilt on each check.
    onBuildHeaders(headers);
    for (PreferenceActivity.Header header : headers) {
      if (fragmentName.equals(header.fragment)) {
        return true;
      }
    }
    return false;
  }
}
