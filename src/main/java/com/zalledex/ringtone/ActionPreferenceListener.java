package com.zalledex.ringtone;

import android.preference.Preference;

import com.zalledex.ringtone.util.PreferenceValues;

/** Keeps the default action in step with the settings list. */
class ActionPreferenceListener implements Preference.OnPreferenceChangeListener {

    ActionPreferenceListener(PreferencesFromCode activity) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        PreferenceValues.defaultAction = (String) newValue;
        return true;
    }
}
