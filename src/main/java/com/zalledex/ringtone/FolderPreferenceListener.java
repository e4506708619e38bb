package com.zalledex.ringtone;

import android.preference.Preference;

import com.zalledex.ringtone.util.PreferenceValues;

/** Keeps browse-by-folder in step with the settings check box. */
class FolderPreferenceListener implements Preference.OnPreferenceChangeListener {

    FolderPreferenceListener(PreferencesFromCode activity) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        PreferenceValues.browseFolder = (Boolean) newValue;
        return true;
    }
}
