/*
 * Records microphone audio into a timestamp-named file in the music folder. onCreate asks for
 * RECORD_AUDIO, and record checks again before starting. record configures MediaRecorder in its
 * required order and swaps the buttons once it starts. stop finishes the file and returns it: on
 * Android 10 and up as a path extra, below that as the uri of a new media-store row. A recording
 * that fails to stop is deleted and the screen closes canceled. onDestroy releases a recorder
 * still running.
 */
package com.zalledex.ringtone.myrecorder;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import com.zalledex.ringtone.R;

import java.io.File;

import helpers.AppSettings;

/**
 * Records from the microphone into a new file in the music folder. Stop returns the file: its path
 * in the extra "FileName" on Android 10 and up, below that a media-store row's uri.
 */
public class SoundRecorder extends Activity {
    /**
     * The recorder is non-null only from a successful start until stop or a failed start releases
     * it.
     */
    private MediaRecorder recorder;
    private File file;
    private TextView statusText;
    private Button recordButton, stopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_recorder);
        statusText = findViewById(R.id.recordStatus);
        recordButton = findViewById(R.id.recordStart);
        stopButton = findViewById(R.id.recordStop);
        recordButton.setOnClickListener(v -> record());
        stopButton.setOnClickListener(v -> stop());
        // The request is not awaited; record checks the permission again on each press.
        if (!allowed()) requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    private boolean allowed() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void record() {
        if (!allowed()) {
            // Without the permission, a press only asks again; a later press records once it is
            // granted.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        File folder = new File(AppSettings.musicFolder);
        folder.mkdirs();
        // An AAC track in an MPEG-4 file; named .aac, an extension the editor and the list take.
        file = new File(folder, "record_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare, then start. Any other order throws.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing frees the native recorder, and null marks that none is active.
            recorder.release();
            recorder = null;
            statusText.setText(R.string.recordFailed);
            return;
        }
        statusText.setText(R.string.recording);
        // The buttons swap so that stop is reachable only while recording.
        recordButton.setEnabled(false);
        stopButton.setEnabled(true);
    }

    private void stop() {
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped right after starting: nothing valid was recorded, the result stays canceled.
            recorded = false;
            file.delete();
        }
        // The recorder is released whether or not stop succeeded.
        recorder.release();
        recorder = null;
        if (!recorded) {
            finish();
            return;
        }
        Intent result = new Intent();
        // From API 29 the caller gets the plain path. Earlier versions get a new media-store row,
        // whose insert may return a null uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result.putExtra("FileName", file.getPath());
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getPath());
            values.put(MediaStore.Audio.Media.TITLE, file.getName());
            result.setData(getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving mid-recording releases the recorder and leaves the partial file where it is.
        if (recorder != null) recorder.release();
        super.onDestroy();
    }
}
