/*
 * Drives three flows that leave the main screen, each through AppHost: a row's menu item 4 opens
 * RingdroidEditActivity, which saves a trimmed part to the ringtone folder and the MusicID3 table;
 * the Record menu item opens SoundRecorder, whose result the picker passes on to the editor; the
 * file browser item opens AndroidFileBrowser, whose file taps start an edit intent. Each test
 * builds the next activity from the intent the previous one started, so the chain is checked one
 * link at a time.
 */
package com.zalledex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalledex.ringtone.filebrowser.AndroidFileBrowser;
import com.zalledex.ringtone.myrecorder.SoundRecorder;
import com.zalledex.ringtone.soundfile.SoundFileTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helpers.AppSettings;
import helpers.MusicDatabase;
import res.Ids;

/** The editor, the recorder and the file browser, each started from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    /**
     * Gives each test its own folder for generated audio, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs first in every test so each one starts from AppHost's freshly set up device.
        AppHost.device();
        SoundFileTest.codecs();
    }

    @Test
    public void editorSavesThePartAsAnOwnTrack() throws Exception {
        File song = SoundFileTest.track(new File(folder.newFolder("Music"), "tune.aac"), 2, SoundFileTest.squares(40));
        // Registers the file with a 5120 ms duration, which later appears as Length: 5.12 s in the
        // editor.
        AppHost.addTrack(song, "Tune", "Ann", "One", 5120);
        MusicPicker picker = AppHost.startMusicPicker();
        // Row 0's view is built straight from the adapter so its menu button can be clicked.
        View row = picker.recyclerView.getAdapter().getView(0, null, picker.recyclerView);
        row.findViewById(Ids.trackMenu).performClick();
        // Item 4 is the edit entry; the picker answers with a for-result launch whose data is the
        // plain file path.
        picker.onContextItemSelected(new RoboMenuItem(4));
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(song.getPath(), started.intent.getData().toString());

        // Read before the editor is built, because building it must raise the count by exactly
        // one.
        int launches = AppSettings.launchCount;
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, started.intent).setup().get();
        assertEquals(launches + 1, AppSettings.launchCount);
        View save = editor.findViewById(R.id.editSave);
        // Save stays disabled until the file has loaded, so the length and fields are only checked
        // and set after that.
        AppHost.waitUntil(save::isEnabled);
        assertEquals("Length: 5.12 s", AppHost.text(editor.getWindow().getDecorView(), R.id.editInfo));
        ((EditText) editor.findViewById(R.id.editStart)).setText("1");
        ((EditText) editor.findViewById(R.id.editEnd)).setText("3");
        ((EditText) editor.findViewById(R.id.editName)).setText("Part");
        // Start 1 s and end 3 s cut the 5.12 s track; the name Part is saved as Part.aac in the
        // ringtone folder.
        save.performClick();
        AppHost.waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // 1 s and 3 s are frames 7 and 23 at 8000 Hz: 16 frames, 2048 ms, plus the 2-frame pad.
        File saved = new File(AppSettings.ringtoneFolder, "Part.aac");
        assertEquals(18, SoundFileTest.M4a.read(saved).frames);
        try (Cursor c = new MusicDatabase(AppHost.app()).getReadableDatabase().rawQuery(
                "SELECT artist_id, is_ringtone, duration, _size FROM MusicID3 WHERE _data = ?", new String[]{saved.getPath()})) {
            assertTrue(c.moveToFirst());
            // The part is stored as an own track: OWN_ARTIST_ID, flagged as a ringtone, 2048 ms
            // long and carrying the saved file's real size in bytes.
            assertEquals(Arrays.asList(AppHost.OWN_ARTIST_ID, 1L, 2048L, saved.length()),
                    Arrays.asList(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3)));
        }
        // A RESULT_OK answer makes the picker reload; the part shows in row 0, and its 2048 ms
        // keeps 2 whole seconds, shown as 0:02.
        AppHost.reload(picker, () -> shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, null));
        assertEquals("Part", AppHost.rows(picker).get(0).split(" \\| ")[0]);
        assertTrue(AppHost.rows(picker).get(0).endsWith(" | 0:02"));
    }

    @Test
    public void recordingOpensInTheEditor() {
        // The recorder is reached here only with RECORD_AUDIO already granted.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MusicPicker picker = AppHost.startMusicPicker();
        shadowOf(picker).clickMenuItem(Ids.actionRecord);
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        // The recorder is launched for a result with request code 3.
        assertEquals(3, started.requestCode);

        SoundRecorder recorder = Robolectric.buildActivity(SoundRecorder.class, started.intent).setup().get();
        recorder.findViewById(R.id.recordStart).performClick();
        // Starting and then stopping at once is enough to finish with RESULT_OK and a FileName
        // extra.
        recorder.findViewById(R.id.recordStop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String path = shadowOf(recorder).getResultIntent().getStringExtra("FileName");
        // The recording is written straight into AppSettings.musicFolder.
        assertEquals(new File(AppSettings.musicFolder).getPath(), new File(path).getParent());

        // Handing the recorder's own result back makes the picker open the editor on the recorded
        // path.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(path, edit.getData().toString());
    }

    @Test
    public void browserOpensFoldersAndAudioFiles() throws Exception {
        // Songs holds a subfolder, an .ogg and a .txt, so the listing shows which kinds the
        // browser keeps.
        File songs = new File(Environment.getExternalStorageDirectory(), "Songs");
        new File(songs, "Deep").mkdirs();
        AppHost.audioFile(songs, "a.ogg");
        AppHost.audioFile(songs, "notes.txt");
        MusicPicker picker = AppHost.startMusicPicker();
        shadowOf(picker).clickMenuItem(Ids.actionFileBrowser);
        AndroidFileBrowser browser = Robolectric.buildActivity(AndroidFileBrowser.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ListView list = browser.findViewById(android.R.id.list);

        // Inside Songs the list is .. first, then folders with a trailing slash, then audio files;
        // notes.txt is left out.
        shadowOf(list).performItemClick(items(list).indexOf("Songs/"));
        assertEquals(Arrays.asList("..", "Deep/", "a.ogg"), items(list));
        // Row 0, .., goes back up to the storage root, where Songs/ is listed again.
        shadowOf(list).performItemClick(0);
        assertTrue(items(list).contains("Songs/"));
        shadowOf(list).performItemClick(items(list).indexOf("Songs/"));
        // Index 2 is a.ogg per the listing checked above; tapping it starts ACTION_EDIT on the
        // editor with the file path as data.
        shadowOf(list).performItemClick(2);
        Intent edit = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(new File(songs, "a.ogg").getPath(), edit.getData().toString());
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // Each entry is read by toString(), the same strings the assertions compare.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }
}
