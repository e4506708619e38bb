/*
 * Runs the trimming editor. onCreate proposes a name and loads the file on a worker thread,
 * posting progress percentages. onLoaded stores the SoundFile, shows its length, fills the end
 * field and enables save. The soundFile field is set only there, and save relies on it being set.
 * save converts the second fields to frames, validates them and picks a free file name in the
 * ringtone folder. It then writes the segment on another thread. onSaved records the new file in
 * the MusicID3 table and returns RESULT_OK.
 */
package com.zalledex.ringtone;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalledex.ringtone.soundfile.SoundFile;

import java.io.File;
import java.util.Locale;

import helpers.AppSettings;
import helpers.MusicDatabase;

/**
 * The editor: loads an audio file (intent data = its path), shows its length and saves the part
 * between the chosen start and end, in seconds, as a new file in the ringtone folder.
 */
public class RingdroidEditActivity extends Activity {
    private SoundFile soundFile;
    private ProgressBar progressBar;
    private TextView infoText;
    private EditText startText, endText, nameText;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared counter goes up once for each onCreate of this screen.
        AppSettings.launchCount++;
        setContentView(R.layout.ringdroid_edit);
        progressBar = findViewById(R.id.editProgress);
        infoText = findViewById(R.id.editInfo);
        startText = findViewById(R.id.editStart);
        endText = findViewById(R.id.editEnd);
        nameText = findViewById(R.id.editName);
        saveButton = findViewById(R.id.editSave);
        saveButton.setOnClickListener(v -> save());

        // Intent data must be non-null, and its string is used directly as a filesystem path.
        String path = getIntent().getData().toString();
        String name = new File(path).getName();
        // The extension is stripped: "song.mp3" gives "song". A name without a dot is kept whole,
        // and ".aac" gives an empty name, which save later replaces.
        nameText.setText(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        new Thread(() -> {
            SoundFile loaded = null;
            try {
                // Loading stops when the editor is left before it ends.
                loaded = SoundFile.create(path, fraction -> {
                    // The fraction runs from 0 to 1, so 0.375 shows as 37.
                    runOnUiThread(() -> progressBar.setProgress((int) (fraction * 100)));
                    return !isFinishing();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // loaded is reassigned above, so it is copied to a final local that the lambda may
            // capture.
            SoundFile result = loaded;
            // The result is null when no factory takes the extension or when loading threw.
            runOnUiThread(() -> onLoaded(result));
        }).start();
    }

    private void onLoaded(SoundFile loaded) {
        // If the screen was left during loading, nothing is touched.
        if (isFinishing()) return;
        progressBar.setProgress(100);
        if (loaded == null) {
            infoText.setText(R.string.editOpenFailed);
            return;
        }
        soundFile = loaded;
        // Float division gives the length: 441000 samples at 44100 Hz is 10.0 seconds.
        float seconds = (float) loaded.getNumSamples() / loaded.getSampleRate();
        infoText.setText(getString(R.string.editLength, seconds));
        // Locale.US guarantees a dot separator, which Float.parseFloat in frame() needs, e.g.
        // "10.00".
        endText.setText(String.format(Locale.US, "%.2f", seconds));
        saveButton.setEnabled(true);
    }

    /** Seconds to a frame index of the sound file. */
    private int frame(EditText secondsText) {
        // Empty or non-numeric text throws NumberFormatException, which save catches.
        float seconds = Float.parseFloat(secondsText.getText().toString().trim());
        // For example, 2.5 s at 44100 Hz with 1024 samples per frame is 110250/1024, truncated to
        // frame 107.
        return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame());
    }

    private void save() {
        int startFrame, endFrame;
        try {
            // A negative start clamps to 0, and an end past the file clamps to the frame count.
            startFrame = Math.max(0, frame(startText));
            endFrame = Math.min(soundFile.getFrameCount(), frame(endText));
        } catch (NumberFormatException e) {
            // Either unreadable field zeroes both values, so the range check below rejects them.
            startFrame = endFrame = 0;
        }
        // This rejects empty and reversed ranges.
        if (endFrame <= startFrame) {
            infoText.setText(R.string.editBadRange);
            return;
        }
        String title = nameText.getText().toString().trim();
        // A blank title falls back to the app name.
        if (title.isEmpty()) title = getString(R.string.app_name);
        File folder = new File(AppSettings.ringtoneFolder);
        folder.mkdirs();
        // Saves keep the source's type: getExtension is what CheapM4A writes for it.
        String extension = "." + soundFile.getExtension().toLowerCase(Locale.ROOT);
        File out = new File(folder, title + extension);
        // A taken name gets a number: if "Tone.m4a" exists, the next tries are "Tone 2.m4a", then
        // "Tone 3.m4a".
        for (int n = 2; out.exists(); n++) out = new File(folder, title + " " + n + extension);

        // Disabling blocks a second save while the thread runs. Only a failure enables it again.
        saveButton.setEnabled(false);
        progressBar.setProgress(0);
        // These are final copies for the worker lambda; frames is a count, not an end index.
        int start = startFrame, frames = endFrame - startFrame;
        String name = title;
        File target = out;
        new Thread(() -> {
            boolean saved;
            try {
                soundFile.saveSegmentToFile(target, start, frames);
                // A missing or empty output counts as failure even when no exception was thrown,
                // because length() is 0 then.
                saved = target.length() > 0;
            } catch (Exception e) {
                e.printStackTrace();
                saved = false;
            }
            boolean ok = saved;
            runOnUiThread(() -> onSaved(ok, target, name, frames));
        }).start();
    }

    private void onSaved(boolean saved, File file, String title, int frames) {
        progressBar.setProgress(100);
        if (!saved) {
            infoText.setText(R.string.editSaveFailed);
            saveButton.setEnabled(true);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_data", file.getPath());
        values.put("artist_id", -1314520);
        values.put("is_ringtone", 1);
        // Milliseconds: the long cast keeps frames × samples × 1000 from overflowing int past
        // about 48 s at 44100 Hz. For example, 107 × 1024 × 1000 / 44100 gives 2484.
        values.put("duration", (long) frames * soundFile.getSamplesPerFrame() * 1000 / soundFile.getSampleRate());
        values.put("_size", file.length());
        // The raw column names must match the MusicID3 table's schema.
        new MusicDatabase(this).getWritableDatabase().insert("MusicID3", null, values);
        setResult(RESULT_OK);
        finish();
    }
}
