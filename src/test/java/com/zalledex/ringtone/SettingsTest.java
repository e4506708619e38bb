/*
 * Opens the settings screen from the main screen's drawer and stores an editor action and a
 * ringtone folder picked through the folder browser. It checks both the stored preferences and the
 * static copies in PreferenceValues and AppSettings. The stored action must then decide what a row
 * tap opens, and the stored folder must be read back after a simulated restart.
 */
package com.zalledex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalledex.ringtone.filebrowser.BrowseFolder;
import com.zalledex.ringtone.util.PreferenceValues;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import helpers.AppSettings;
import res.Ids;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreSettings() {
        // The static settings outlive each test's activities, so they are reset to their defaults
        // here; otherwise a later test would start with this test's choices.
        PreferenceValues.defaultAction = AppSettings.actionListMode = "0";
        PreferenceValues.ringtoneFolder = AppSettings.ringtoneFolder = AppSettings.defaultRingtoneFolder;
    }

    /** Taps the drawer row with that title and gives the intent it started. */
    public static Intent tapDrawer(MusicPicker activity, int title) {
        // The drawer's first child holds one TextView per entry, and every row whose text matches
        // the title is clicked; the intent returned is null when no row started anything.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(Ids.navigationView)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getText().toString().equals(activity.getString(title))) row.performClick();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the item at that position of the list, or the one showing that text. */
    public static void tap(ListView list, Object item) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The item is compared both with the boxed position and with the adapter's item, so a
            // position or a Preference both work; the clicked view is null and the id equals the
            // position.
            if (item.equals(i) || item.equals(adapter.getItem(i))) list.performItemClick(null, i, i);
        }
        // Running the main looper lets posted work, such as showing a dialog or starting an
        // activity, happen before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorActionAndRingtoneFolderAreSavedAndUsed() throws Exception {
        AppHost.device();
        AppHost.addTrack(AppHost.audioFile(folder.newFolder("Music"), "a.ogg"), "Song", "Ann", "One", 5000);
        File tones = new File(Environment.getExternalStorageDirectory(), "Tones");
        tones.mkdirs();
        MusicPicker picker = AppHost.startMusicPicker();

        Intent open = tapDrawer(picker, R.string.titleSettings);
        PreferencesFromCode settings = Robolectric.buildActivity(PreferencesFromCode.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(settings.getListView(), settings.findPreference("action_list_preference"));
        // Picking the dialog's second entry stores "1" for the editor action, as the first
        // assertion below checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        tap(settings.getListView(), settings.findPreference("ringtone_folder_preference"));
        ShadowActivity.IntentForResult browse = shadowOf(settings).getNextStartedActivityForResult();
        BrowseFolder browser = Robolectric.buildActivity(BrowseFolder.class, browse.intent).setup().get();
        tap(browser.findViewById(R.id.folderList), "Tones");
        browser.findViewById(R.id.folderButton).performClick();
        // The browser's result is delivered by hand against the intent the settings screen
        // started, and only then does the preference take the chosen folder.
        shadowOf(settings).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("1", sp.getString("action_list_preference", null));
        assertEquals(tones.getPath(), sp.getString("ringtone_folder_preference", null));
        assertEquals(tones.getPath(), settings.findPreference("ringtone_folder_preference").getSummary());
        assertEquals(tones.getPath(), AppSettings.ringtoneFolder);

        settings.finish();
        // With the action stored as "1", a tap on the first track row must open the editor screen.
        picker.recyclerView.getAdapter().getView(0, null, picker.recyclerView).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.zalledex.ringtone.RingdroidEditActivity", edit.getComponent().getClassName());

        // A restart: the static values back to their start, the main screen loads the stored ones
        restoreSettings();
        AppSettings.musicFolder = AppSettings.defaultMusicFolder;
        picker = AppHost.startMusicPicker();
        // The new main screen loads the stored folder asynchronously, so the test polls until the
        // static copy catches up.
        AppHost.waitUntil(() -> tones.getPath().equals(AppSettings.ringtoneFolder));
        settings = Robolectric.buildActivity(PreferencesFromCode.class, tapDrawer(picker, R.string.titleSettings)).setup().get();
        assertEquals(tones.getPath(), settings.findPreference("ringtone_folder_preference").getSummary());
        // The music folder was never chosen, so after the restart its summary still shows the
        // default.
        assertEquals(AppSettings.defaultMusicFolder, settings.findPreference("music_folder_preference").getSummary());
    }
}
