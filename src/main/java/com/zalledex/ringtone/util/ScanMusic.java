/*
 * Walks the music folder recursively and collects the paths of files whose lowercased name ends in
 * one of SoundFile's supported extensions. It passes them to the media scanner in one batch, shows
 * a toast with the count, and finishes at once. All of this runs on the main thread inside
 * onCreate, and no layout is ever set.
 */
package com.zalledex.ringtone.util;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.soundfile.SoundFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import helpers.AppSettings;

/** Hands the music folder's supported audio files to the media scanner, says how many, and finishes. */
public class ScanMusic extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ArrayList<String> paths = new ArrayList<>();
        collect(new File(AppSettings.musicFolder), paths);
        if (!paths.isEmpty()) {
            // No mime types and no completion callback are given, so the activity finishes without
            // waiting for the scan.
            MediaScannerConnection.scanFile(getApplicationContext(), paths.toArray(new String[0]), null, null);
        }
        Toast.makeText(this, getString(R.string.scanResult, paths.size()), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    private static void collect(File folder, ArrayList<String> paths) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder, so such a folder adds nothing
        // instead of failing.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, paths);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String extension : SoundFile.getSupportedExtensions()) {
                if (name.endsWith("." + extension)) {
                    paths.add(file.getPath());
                    // Stops after the first matching extension so a file is added only once.
                    break;
                }
            }
        }
    }
}
