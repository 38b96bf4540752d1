/*
 * Fills the about screen built from the pref_about preference XML. Once the view exists it writes
 * the app's version name and version code into two preferences and makes two upgrade entries open
 * web links. Each link handler reads its address from a string resource and opens it with an
 * ACTION_VIEW intent.
 */
package com.lanreno.panthera.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.lanreno.common.toast.ActivityUtils;
import com.lanreno.panthera.R;

public class AboutFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated here, before onViewCreated looks them up by key.
        addPreferencesFromResource(R.xml.pref_about);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findPreference returns null when a key is absent from pref_about, so every key used
        // below must exist in that XML or the next call throws.
        Preference versionName = findPreference("key_category_version");
        String name = ActivityUtils.getAppVersionName(getActivity());
        versionName.setTitle(name);

        Preference versionCode = findPreference("key_version");
        versionCode.setSummary(ActivityUtils.getAppVersionCode(getActivity()));

        Preference downloadUrl = findPreference("key_software_upgrade_download_url");
        downloadUrl.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String url = getString(R.string.app_download_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                // Returning false reports the click as not handled, so the preference's own click
                // handling still runs after the intent is started.
                return false;
            }
        });

        Preference googlePlay = findPreference("key_software_upgrade_google_play");
        googlePlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String url = getString(R.string.app_google_download_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return false;
            }
        });
    }

}
