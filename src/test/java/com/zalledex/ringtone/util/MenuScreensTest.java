/*
 * Robolectric tests for two screens opened from the music picker's drawer. The scan test stores a
 * music folder in the default shared preferences and opens the scan screen. It expects the two
 * audio files to reach the media scanner as a set: one sits in a subfolder and one has an
 * upper-case extension. It also expects a toast with their count and the screen to finish at once,
 * and returning its result must reload the picker's list. The about test reads the first child of
 * the content view for the app name and version.
 */
package com.zalledex.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalledex.ringtone.AppHost;
import com.zalledex.ringtone.MusicPicker;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.SettingsTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import helpers.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        AppHost.device();
    }

    @Test
    public void scanMusicHandsTheMusicFolderToTheScannerAndTheListReloads() throws Exception {
        File music = folder.newFolder("Music");
        File a = AppHost.audioFile(music, "a.ogg");
        File b = AppHost.audioFile(new File(music, "Live"), "b.FLAC");
        // A non-audio file in the same folder; it must be absent from the scanned paths.
        AppHost.audioFile(music, "notes.txt");
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putString("music_folder_preference", music.getPath()).commit();
        MusicPicker picker = AppHost.startMusicPicker();
        // Waits until AppSettings.musicFolder holds the stored path before the drawer is used.
        AppHost.waitUntil(() -> AppSettings.musicFolder.equals(music.getPath()));

        Intent scan = SettingsTest.tapDrawer(picker, R.string.titleScanMusic);
        ScanMusic scanner = Robolectric.buildActivity(ScanMusic.class, scan).setup().get();
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals("2 audio files sent to the media scanner", ShadowToast.getTextOfLatestToast());
        assertEquals(true, scanner.isFinishing());

        // The track is added only after the scan, so its row proves the list was reread when the
        // scan result came back.
        AppHost.addTrack(a, "Found", "Ann", "One", 4000);
        AppHost.reload(picker, () -> shadowOf(picker).receiveResult(scan, shadowOf(scanner).getResultCode(), null));
        assertEquals(Arrays.asList("Found | Ann | 0:04"), AppHost.rows(picker));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MusicPicker picker = AppHost.startMusicPicker();
        Intent open = SettingsTest.tapDrawer(picker, R.string.titleAbout);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ringtone Maker\nVersion 1.0", text.getText().toString());
    }
}
