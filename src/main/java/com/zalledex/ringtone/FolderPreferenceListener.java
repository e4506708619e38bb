package com.zalledex.ringtone;

import android.preference.Preference;

import com.zalledex.ringtone.util.PreferenceValues;

import helpers.AppSettings;

/** Keeps browse-by-folder (and the main screen's copy) in step with the settings check box. */
class FolderPreferenceListener implements Preference.OnPreferenceChangeListener {

    FolderPreferenceListener(PreferencesFromCode activity) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        PreferenceValues.browseFolder = AppSettings.useSourceFolder = (Boolean) newValue;
        return true;
    }
}
