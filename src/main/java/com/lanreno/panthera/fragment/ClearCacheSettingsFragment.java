/*
 * Shows a settings screen built from the pref_settings_clear_files preference XML and exposes two
 * key strings, one for clearing the cache when switching users and one for clearing it when
 * launching the app.
 */
package com.lanreno.panthera.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lanreno.panthera.R;

public class ClearCacheSettingsFragment extends PreferenceFragment {
    public static final String KEY_CLEAR_CACHE_WHEN_SWITCH_USER = "key_clear_cache_when_switch_user";
    public static final String KEY_CLEAR_CACHE_WHEN_LAUNCHING_APP = "key_clear_cache_when_launching_app";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_settings_clear_files);
    }
}
