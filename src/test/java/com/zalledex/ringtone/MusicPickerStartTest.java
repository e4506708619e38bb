/*
 * Checks what the music picker shows at start-up. The first test checks which stored tracks it
 * lists and in what form, and the second checks the message it shows once the audio permission is
 * refused; each test begins from AppHost.device().
 */
package com.zalledex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import res.Strings;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        AppHost.device();
    }

    @Test
    public void listsSupportedTracksOfBothSources() throws Exception {
        File dir = folder.newFolder("Music");
        // Durations are given in milliseconds and shown as minutes:seconds with no hour part, so
        // 65000 becomes 1:05 and 3723000, which is 3723 s, becomes 62:03.
        AppHost.addTrack(AppHost.audioFile(dir, "b.ogg"), "Bells", "Anna", "One", 65000);
        AppHost.addTrack(AppHost.audioFile(dir, "a.aac"), "Arrow", "Ben", "Two", 3723000);
        AppHost.addTrack(AppHost.audioFile(dir, "c.mp3"), "Coda", "Cleo", "Three", 1000);
        AppHost.addOwnTrack(AppHost.audioFile(dir, "mine.flac"), "Mine", 9000);

        MusicPicker activity = AppHost.startMusicPicker();

        // The expected rows put the own track first, with me as its artist, then the others by
        // title; the 1000 ms mp3 added above is absent from them.
        assertEquals(Arrays.asList("Mine | me | 0:09", "Arrow | Ben | 62:03", "Bells | Anna | 1:05"),
                AppHost.rows(activity));
    }

    @Test
    public void deniedPermissionShowsTheMessage() {
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MusicPicker activity = Robolectric.buildActivity(MusicPicker.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The refusal is handed back by hand with the permissions the activity last asked for, so
        // its own callback reacts as it would after a refusal in the system dialog.
        activity.onRequestPermissionsResult(8, asked, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(activity.getText(Strings.permissionMessage).toString(), activity.emptyView.getText().toString());
    }
}
