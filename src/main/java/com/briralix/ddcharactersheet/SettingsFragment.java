/*
 * Loads the settings screen from XML and keeps the summary of the maximum-rolls preference showing
 * its value, the same key and default of 50 that runDice reads.
 */
package com.briralix.ddcharactersheet;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_fragment);

        Preference maxNumRolls = findPreference("maxNumRolls");
        // Reads the stored value, or 50 when it is unset, so the summary is right before any
        // change.
        maxNumRolls.setSummary("Max Simultaneous Rolls: " + getPreferenceManager().getSharedPreferences().getInt("maxNumRolls", 50));

        maxNumRolls.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is turned into text and parsed as an int, which throws
                // NumberFormatException for non-integer text; returning true lets the new value be
                // saved.
                preference.setSummary("Max Simultaneous Rolls: " + Integer.valueOf(String.valueOf(newValue)));
                return true;
            }
        });
    }

}
