/*
 * Lets the user pick a storage folder for a setting. The "type" extra, from 1 to 4, picks the
 * title from TITLES. open lists current's visible subfolders into names, the adapter's own backing
 * list, and sorts them case-insensitively. It adds ".." except at the storage root, so browsing
 * never climbs above it. The button returns current's path as the result intent's action with
 * RESULT_OK; leaving any other way keeps the default canceled result.
 */
package com.zalledex.ringtone.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalledex.ringtone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Chooses a folder for the settings; the chosen path is the result intent's action, back cancels. */
public class BrowseFolder extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Index 0 has no title; the titles are indexed by the same type numbers as the extra.
     */
    private static final int[] TITLES = {Resources.ID_NULL, R.string.title_music_intent_preference,
            R.string.title_ringtone_intent_preference, R.string.title_notification_intent_preference,
            R.string.title_alarm_intent_preference};
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private File root;
    private File current;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.folder_list);
        ((TextView) findViewById(R.id.folderTitle)).setText(TITLES[getIntent().getIntExtra("type", 1)]);
        pathView = findViewById(R.id.folderPath);
        // The adapter shares names, so open edits that list and then calls notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ListView list = findViewById(R.id.folderList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        Button choose = findViewById(R.id.folderButton);
        choose.setText(R.string.chooseFolder);
        choose.setOnClickListener(this);
        root = Environment.getExternalStorageDirectory();
        open(root);
    }

    private void open(File folder) {
        current = folder;
        pathView.setText(folder.getPath());
        names.clear();
        // An unreadable folder gives null and shows no subfolders.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) names.add(file.getName());
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        // ".." is inserted after sorting so it stays at the top.
        if (!folder.equals(root)) names.add(0, "..");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = names.get(position);
        open(name.equals("..") ? current.getParentFile() : new File(current, name));
    }

    @Override
    public void onClick(View view) {
        // The path travels as the intent's action string, so the caller reads it with getAction.
        setResult(RESULT_OK, new Intent(current.getPath()));
        finish();
    }
}
