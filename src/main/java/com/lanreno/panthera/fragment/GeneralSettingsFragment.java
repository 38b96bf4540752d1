/*
 * Shows the general settings screen from pref_general_settings and keeps three of its preferences
 * in step. The projection switch enables or disables the clarity list. The clarity and record-fps
 * lists show their selected entry's label as their summary, set once at creation and again on each
 * change. Every change is accepted.
 */
package com.lanreno.panthera.fragment;

import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.lanreno.panthera.R;
import com.lanreno.panthera.config.PreferenceSettings;

public class GeneralSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Public preference key strings; only the projection switch, clarity and fps keys are looked
     * up in this class.
     */
    public static final String KEY_SCREENSHOT_SHORTCUT_SWITCH = "key_screenshot_shortcut_switch";
    public static final String KEY_LASER_POINTER_TEACHING = "key_laser_pointer_teaching_switch";
    public static final String KEY_PUSH_SERVICE_SWITCH = "key_push_ip_switch";
    public static final String KEY_PROJECTION_SCREEN_SWITCH = "key_projection_screen_switch";
    public static final String KEY_PROJECTION_SCREEN_CLARITY = "key_projection_screen_clarity";
    public static final String KEY_WIFI_SWITCH = "key_wifi_switch";
    public static final String KEY_PHYSICAL_SWITCH = "key_physical_switch";
    public static final String KEY_RECORD_VIDEO_FPS = "key_record_video_fps";
    private SwitchPreference screenClaritySwitch = null;
    private ListPreference screenClarityPreference = null;
    private ListPreference recordVideoFpsPreference = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general_settings);

        // These casts require each key to name a SwitchPreference or a ListPreference in the XML,
        // or creation fails.
        screenClaritySwitch = (SwitchPreference) findPreference(KEY_PROJECTION_SCREEN_SWITCH);
        screenClarityPreference = (ListPreference) findPreference(KEY_PROJECTION_SCREEN_CLARITY);
        recordVideoFpsPreference = (ListPreference) findPreference(KEY_RECORD_VIDEO_FPS);

        screenClaritySwitch.setOnPreferenceChangeListener(this);
        screenClarityPreference.setOnPreferenceChangeListener(this);
        recordVideoFpsPreference.setOnPreferenceChangeListener(this);

        // The list's initial enabled state is read from PreferenceSettings rather than from the
        // switch widget.
        boolean projectionSwitchOn = PreferenceSettings.isProjectionScreenSwitchOn(getActivity());
        screenClarityPreference.setEnabled(projectionSwitchOn);

        // Passing null makes updateSummary fall back to each list's saved value.
        updateSummary(null, screenClarityPreference);
        updateSummary(null, recordVideoFpsPreference);

        int apiLevel = Build.VERSION.SDK_INT;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(screenClaritySwitch == preference){
            boolean on = (Boolean)newValue;
            screenClarityPreference.setEnabled(on);
        }
        if(screenClarityPreference == preference){
            updateSummary((String)newValue, screenClarityPreference);
        }
        if(recordVideoFpsPreference == preference){
            updateSummary((String)newValue, recordVideoFpsPreference);
        }
        return true;
    }

    private void updateSummary(String newValue, ListPreference preference)
    {
        // An empty or null newValue falls back to the saved value. For example, with entry values
        // "1","2" and entries "Low","High", the value "2" gives index 1 and the summary "High". A
        // value not in the list gives -1 and clears the summary.
        String value = TextUtils.isEmpty(newValue) ? preference.getValue() : newValue;
        int index = preference.findIndexOfValue(value);
        CharSequence summary = index >= 0 ? preference.getEntries()[index] : null;
        preference.setSummary(summary);
    }
}
