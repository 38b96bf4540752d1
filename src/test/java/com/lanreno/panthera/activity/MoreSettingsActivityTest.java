/*
 * Builds MoreSettingsActivity, either plain to read its headers or with EXTRA_SHOW_FRAGMENT to
 * open one settings fragment directly. On the general screen, the test applies values the way a
 * tap does: it asks each preference's change listener first and sets the value only if the
 * listener accepts. It then reads the saved values back through PreferenceSettings, the same path
 * the rest of the program uses. The clear-cache and about screens are checked only for their
 * preference keys, types and fixed texts.
 */
package com.lanreno.panthera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.fragment.AboutFragment;
import com.lanreno.panthera.fragment.ClearCacheSettingsFragment;
import com.lanreno.panthera.fragment.GeneralSettingsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The more-settings headers, and the general settings kept where the program reads them. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsActivityTest {

  private static PreferenceFragment open(Class<?> fragment) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreSettingsActivity.class)
        .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
    MoreSettingsActivity activity = Robolectric.buildActivity(MoreSettingsActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // After idling, the fragment transaction has run, so the first fragment in the manager is the
    // one shown.
    return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
  }

  @Test
  public void headersNameTheThreeScreensAndNoOther() {
    MoreSettingsActivity activity = Robolectric.buildActivity(MoreSettingsActivity.class).setup().get();
    List<PreferenceActivity.Header> headers = new ArrayList<>();
    // Called directly on an empty list to collect the headers the activity builds.
    activity.onBuildHeaders(headers);
    assertEquals(3, headers.size());
    assertEquals(GeneralSettingsFragment.class.getName(), headers.get(0).fragment);
    assertEquals(ClearCacheSettingsFragment.class.getName(), headers.get(1).fragment);
    assertEquals(AboutFragment.class.getName(), headers.get(2).fragment);
    // isValidFragment refuses an unknown class name and null, so the extra cannot open any
    // fragment outside the headers.
    assertFalse(activity.isValidFragment("com.example.Evil"));
    assertFalse(activity.isValidFragment(null));
  }

  @Test
  public void generalSettingsAreKept() {
    PreferenceFragment general = open(GeneralSettingsFragment.class);
    SwitchPreference projection = (SwitchPreference) general.findPreference(GeneralSettingsFragment.KEY_PROJECTION_SCREEN_SWITCH);
    ListPreference clarity = (ListPreference) general.findPreference(GeneralSettingsFragment.KEY_PROJECTION_SCREEN_CLARITY);
    ListPreference fps = (ListPreference) general.findPreference(GeneralSettingsFragment.KEY_RECORD_VIDEO_FPS);
    // Clarity starts disabled while projection is off, and the fps list starts with 30 fps as its
    // summary.
    assertFalse(clarity.isEnabled());
    assertEquals("30 fps", fps.getSummary());

    // what a tap on the switch and a pick in the lists do
    if (projection.getOnPreferenceChangeListener().onPreferenceChange(projection, true)) projection.setChecked(true);
    if (clarity.getOnPreferenceChangeListener().onPreferenceChange(clarity, "1")) clarity.setValue("1");
    if (fps.getOnPreferenceChangeListener().onPreferenceChange(fps, "15")) fps.setValue("15");
    assertTrue(clarity.isEnabled());
    assertEquals("High", clarity.getSummary());
    assertEquals("15 fps", fps.getSummary());

    android.content.Context app = RuntimeEnvironment.getApplication();
    assertTrue(PreferenceSettings.isProjectionScreenSwitchOn(app));
    // PreferenceSettings reads the same stored values: the switch is on, clarity "1" reads as 1
    // and fps "15" reads as 15.
    assertEquals(1, PreferenceSettings.getProjectionScreenClarity(app));
    assertEquals(15, PreferenceSettings.getRecordVideoFps(app));
  }

  @Test
  public void clearFilesAndAboutScreensShowTheirKeys() {
    PreferenceFragment clear = open(ClearCacheSettingsFragment.class);
    assertTrue(clear.findPreference(ClearCacheSettingsFragment.KEY_CLEAR_CACHE_WHEN_SWITCH_USER) instanceof SwitchPreference);
    assertTrue(clear.findPreference(ClearCacheSettingsFragment.KEY_CLEAR_CACHE_WHEN_LAUNCHING_APP) instanceof SwitchPreference);
    PreferenceFragment about = open(AboutFragment.class);
    // The version category is titled 1.0 and the version entry's summary is 1.
    assertEquals("1.0", about.findPreference("key_category_version").getTitle());
    assertEquals("1", about.findPreference("key_version").getSummary());
  }
}
