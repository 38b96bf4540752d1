package com.lanreno.panthera.activity;

import android.preference.PreferenceActivity;

/**
 * Base of MoreSettingsActivity: a PreferenceActivity whose headers the subclass builds.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
}
