package com.zalledex.ringtone;

import android.preference.Preference;

import com.zalledex.ringtone.util.PreferenceValues;

import helpers.AppSettings;

/** Keeps the default action (and the main screen's copy) in step with the settings list. */
class ActionPreferenceListener implements Preference.OnPreferenceChangeListener {

    ActionPreferenceListener(PreferencesFromCode activity) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        PreferenceValues.defaultAction = AppSettings.actionListMode = (String) newValue;
        return true;
    }
}
