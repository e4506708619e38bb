/*
 * Lets the user walk the storage tree and open a supported audio file in the editor. The entries
 * list and the adapter are filled in step by show, so a clicked position indexes both. show lists
 * ".", then folders, then audio files, sorting each group case-insensitively. open either descends
 * into a folder or starts RingdroidEditActivity on the file's path.
 */
package com.zalledex.ringtone.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalledex.ringtone.soundfile.SoundFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Browses the folders of the storage; an audio file the editor supports opens in the editor. */
public class AndroidFileBrowser extends Activity {
    /**
     * entries[i] is the file behind adapter row i, so both are always cleared and filled together.
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        setContentView(list);
        // Browsing starts at external storage, but ".." can climb above it to the filesystem root.
        show(Environment.getExternalStorageDirectory());
    }

    /** Lists ".." (when the folder has a parent), then the subfolders, then the audio files. */
    private void show(File folder) {
        setTitle(folder.getPath());
        entries.clear();
        adapter.clear();
        // The parent is null only at the filesystem root.
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        File[] files = folder.listFiles();
        // An unreadable path or a non-folder yields null, which is treated as an empty folder.
        if (files == null) files = new File[0];
        // false sorts before true, so folders come first; names then sort case-insensitively,
        // putting "alarms" before "Music".
        Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory())
                .thenComparing(f -> f.getName().toLowerCase(Locale.ROOT)));
        for (File file : files) {
            // Hidden entries are not filtered here.
            if (file.isDirectory() || isAudio(file)) {
                entries.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }

    private static boolean isAudio(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : SoundFile.getSupportedExtensions()) {
            // Only the name is lowercased, so only lowercase supported extensions can match;
            // "SONG.M4A" matches "m4a".
            if (name.endsWith("." + extension)) return true;
        }
        return false;
    }

    private void open(File file) {
        if (file.isDirectory()) {
            show(file);
            return;
        }
        // The same intent as the main screen's editor start.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_EDIT);
        // Uri.parse of a plain path returns the same string from toString, which the editor uses
        // as the path.
        i.setData(Uri.parse(file.getPath()));
        i.putExtra("was_get_content_intent", false);
        i.setClassName("com.zalledex.ringtone", "com.zalledex.ringtone.RingdroidEditActivity");
        startActivityForResult(i, 1);
    }
}
