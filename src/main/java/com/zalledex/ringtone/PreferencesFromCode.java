/*
 * Shows the app's settings as a preference hierarchy built entirely in code, and keeps four folder
 * choices in step across the screen, the stored preferences and two static holders.
 * buildPreferenceScreen creates one category holding a default-action list, a browse-by-folder
 * checkbox and four folder entries, each carrying an intent to BrowseFolder. onCreate installs
 * that hierarchy and attaches change listeners to the first two entries by key. A tap on a folder
 * entry goes through onPreferenceTreeClick into startActivityForResult with that entry's request
 * code. onActivityResult maps the code back to the entry and copies the returned folder into
 * PreferenceValues, AppSettings, the entry's summary and storage.
 */
package com.zalledex.ringtone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.zalledex.ringtone.filebrowser.BrowseFolder;
import com.zalledex.ringtone.util.PreferenceValues;

import helpers.AppSettings;

public class PreferencesFromCode extends PreferenceActivity {

	// Distinguish Activity return action
	private static final int MUSIC_FOLDER = 0;
	/**
	 * Request codes run 0 to 3 and are separate from the "type" extra sent to BrowseFolder, so the
	 * alarm entry uses code 2 with type 4 and the notification entry uses code 3 with type 3.
	 */
	private static final int RINGTONE_FOLDER = 1;
	private static final int ALARM_FOLDER = 2;
	private static final int NOTIFICATION_FOLDER = 3;

	// All PreferenceScreen of the folder
	PreferenceScreen musicFolderPreference;
	/**
	 * These fields are assigned in buildPreferenceScreen. They are then compared by identity in
	 * onPreferenceTreeClick and have their summaries rewritten in onActivityResult, so they must
	 * be the same objects added to the hierarchy.
	 */
	PreferenceScreen ringtoneFolderPreference;
	PreferenceScreen alarmFolderPreference;
	PreferenceScreen notificationFolderPreference;
	// The intents that open BrowseFolder
	Intent musicFolderIntent;
	/**
	 * Kept as fields so the click handler can relaunch exactly the intent built for each entry,
	 * now with a request code.
	 */
	Intent ringtoneFolderIntent;
	Intent alarmFolderIntent;
	Intent notificationFolderIntent;

	// This method will return Preference view of all settings of software
	private PreferenceScreen buildPreferenceScreen() {
		// The root holds a single category, and every setting below is added to that category
		// rather than to the root.
		PreferenceScreen rootPreferenceScreen = this.getPreferenceManager().createPreferenceScreen(this);
		PreferenceCategory headPrefernceCategory = new PreferenceCategory(this);
		// Set the title
		headPrefernceCategory.setTitle(R.string.default_setting_text);
		rootPreferenceScreen.addPreference(headPrefernceCategory);

		// The default action list
		ListPreference defualtActionPreference = new ListPreference(this);
		// Set values of the ListPreference
		defualtActionPreference.setEntries(R.array.defaultAction);
		defualtActionPreference.setEntryValues(R.array.defaultActionValues);
		defualtActionPreference.setDialogTitle(R.string.action_title_text_preferences);
		// The key names the stored value and is also how onCreate looks the list up with
		// findPreference, so both strings must match.
		defualtActionPreference.setKey("action_list_preference");
		defualtActionPreference.setTitle(R.string.title_action_text_preferences);
		defualtActionPreference.setSummary(R.string.summary_action_text_preferences);
		// This value applies only until the user has stored a choice under this key.
		defualtActionPreference.setDefaultValue(PreferenceValues.defaultAction);
		headPrefernceCategory.addPreference(defualtActionPreference);

		// Whether to browse by folder
		CheckBoxPreference isFolderPreference = new CheckBoxPreference(this);
		isFolderPreference.setKey("is_folder_preference");
		isFolderPreference.setTitle(R.string.title_browse_folder_preference);
		isFolderPreference.setSummary(R.string.summary_browse_folder_preference);
		isFolderPreference.setDefaultValue(PreferenceValues.browseFolder);
		headPrefernceCategory.addPreference(isFolderPreference);

		// The "type" extra tells BrowseFolder which folder is being chosen
		musicFolderPreference = this.getPreferenceManager().createPreferenceScreen(this);
		musicFolderIntent = new Intent();
		musicFolderIntent.setClass(PreferencesFromCode.this, BrowseFolder.class);
		musicFolderIntent.putExtra("type", 1);
		musicFolderPreference.setIntent(musicFolderIntent);
		musicFolderPreference.setKey("music_folder_preference");
		musicFolderPreference.setTitle(R.string.title_music_intent_preference);
		// The summary shows the folder held in PreferenceValues when the screen is built;
		// onActivityResult replaces it after a new pick.
		musicFolderPreference.setSummary(PreferenceValues.musicFolder);
		musicFolderPreference.setDefaultValue(PreferenceValues.musicFolder);
		headPrefernceCategory.addPreference(musicFolderPreference);

		ringtoneFolderPreference = this.getPreferenceManager().createPreferenceScreen(this);
		ringtoneFolderIntent = new Intent();
		ringtoneFolderIntent.setClass(PreferencesFromCode.this, BrowseFolder.class);
		ringtoneFolderIntent.putExtra("type", 2);
		ringtoneFolderPreference.setIntent(ringtoneFolderIntent);
		ringtoneFolderPreference.setKey("ringtone_folder_preference");
		ringtoneFolderPreference.setTitle(R.string.title_ringtone_intent_preference);
		ringtoneFolderPreference.setSummary(PreferenceValues.ringtoneFolder);
		ringtoneFolderPreference.setDefaultValue(PreferenceValues.ringtoneFolder);
		headPrefernceCategory.addPreference(ringtoneFolderPreference);

		alarmFolderPreference = this.getPreferenceManager().createPreferenceScreen(this);
		alarmFolderIntent = new Intent();
		alarmFolderIntent.setClass(PreferencesFromCode.this, BrowseFolder.class);
		// The type values do not follow the listing order: alarm sends 4 here, while notification
		// below sends 3.
		alarmFolderIntent.putExtra("type", 4);
		alarmFolderPreference.setIntent(alarmFolderIntent);
		alarmFolderPreference.setKey("alarm_folder_preference");
		alarmFolderPreference.setTitle(R.string.title_alarm_intent_preference);
		alarmFolderPreference.setSummary(PreferenceValues.alarmFolder);
		alarmFolderPreference.setDefaultValue(PreferenceValues.alarmFolder);
		headPrefernceCategory.addPreference(alarmFolderPreference);

		notificationFolderPreference = this.getPreferenceManager().createPreferenceScreen(this);
		notificationFolderIntent = new Intent();
		notificationFolderIntent.setClass(PreferencesFromCode.this, BrowseFolder.class);
		notificationFolderIntent.putExtra("type", 3);
		notificationFolderPreference.setIntent(notificationFolderIntent);
		notificationFolderPreference.setKey("notification_folder_preference");
		notificationFolderPreference.setTitle(R.string.title_notification_intent_preference);
		notificationFolderPreference.setSummary(PreferenceValues.notificationFolder);
		notificationFolderPreference.setDefaultValue(PreferenceValues.notificationFolder);
		headPrefernceCategory.addPreference(notificationFolderPreference);

		return rootPreferenceScreen;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch acts on any result code other than RESULT_CANCELED and reads the chosen
		// folder from the returned intent's action string.
		if (requestCode == MUSIC_FOLDER) {
			if (resultCode != RESULT_CANCELED) {
				// The chained assignment puts the same string into both static holders, so code
				// reading either one sees the new folder without reloading preferences.
				PreferenceValues.musicFolder = AppSettings.musicFolder = data.getAction();
				musicFolderPreference.setSummary(PreferenceValues.musicFolder);
				// Rebinds the preference list so the updated summary is displayed.
				this.onContentChanged();
				// Store the chosen folder in the preferences
				SharedPreferences.Editor editor = musicFolderPreference.getEditor();
				editor.putString("music_folder_preference", PreferenceValues.musicFolder);
				// commit writes synchronously under the key the entry was built with, so any later
				// read of that key returns the chosen folder.
				editor.commit();
			}
		} else if (requestCode == RINGTONE_FOLDER) {
			if (resultCode != RESULT_CANCELED) {
				PreferenceValues.ringtoneFolder = AppSettings.ringtoneFolder = data.getAction();
				ringtoneFolderPreference.setSummary(PreferenceValues.ringtoneFolder);
				this.onContentChanged();
				SharedPreferences.Editor editor = ringtoneFolderPreference.getEditor();
				editor.putString("ringtone_folder_preference", PreferenceValues.ringtoneFolder);
				editor.commit();
			}
		} else if (requestCode == ALARM_FOLDER) {
			if (resultCode != RESULT_CANCELED) {
				PreferenceValues.alarmFolder = AppSettings.alarmFolder = data.getAction();
				alarmFolderPreference.setSummary(PreferenceValues.alarmFolder);
				this.onContentChanged();
				SharedPreferences.Editor editor = alarmFolderPreference.getEditor();
				editor.putString("alarm_folder_preference", PreferenceValues.alarmFolder);
				editor.commit();
			}
		} else if (requestCode == NOTIFICATION_FOLDER) {
			if (resultCode != RESULT_CANCELED) {
				PreferenceValues.notificationFolder = AppSettings.notificationFolder = data.getAction();
				notificationFolderPreference.setSummary(PreferenceValues.notificationFolder);
				this.onContentChanged();
				SharedPreferences.Editor editor = notificationFolderPreference.getEditor();
				editor.putString("notification_folder_preference", PreferenceValues.notificationFolder);
				editor.commit();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hierarchy must be installed first because findPreference searches the screen set
		// here; a key that matched nothing would return null, and the listener call would then
		// fail.
		this.setPreferenceScreen(PreferencesFromCode.this.buildPreferenceScreen());

		// Register listeners
		ListPreference actionPreference = (ListPreference) this.findPreference("action_list_preference");
		// Changes to the default action and to the browse-by-folder checkbox are handed to
		// separate listener objects that receive this activity.
		actionPreference.setOnPreferenceChangeListener(new ActionPreferenceListener(this));

		CheckBoxPreference isFolderPreference = (CheckBoxPreference) this.findPreference("is_folder_preference");
		isFolderPreference.setOnPreferenceChangeListener(new FolderPreferenceListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Notify the user about the settings
		Toast.makeText(this, R.string.setting_success, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The pause, resume, start and stop hooks only call the superclass and add no behavior of
	 * their own.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	// Depends on the Intent to switch different activity
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Routing relies on object identity with the stored screens; clicks on the list or
		// checkbox match no branch and start nothing here.
		if (preference == musicFolderPreference) {
			this.startActivityForResult(musicFolderIntent, MUSIC_FOLDER);
		} else if (preference == ringtoneFolderPreference) {
			this.startActivityForResult(ringtoneFolderIntent, RINGTONE_FOLDER);
		} else if (preference == alarmFolderPreference) {
			this.startActivityForResult(alarmFolderIntent, ALARM_FOLDER);
		} else if (preference == notificationFolderPreference) {
			this.startActivityForResult(notificationFolderIntent, NOTIFICATION_FOLDER);
		}
		// Returning true marks every click as handled, so the framework does not also start a
		// folder entry's attached intent without a request code.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
