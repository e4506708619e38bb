/*
 * Lists folders with check boxes and saves the checked ones into the "hidden_folders" preferences.
 * onCreate sorts the folders from folders(), builds each label with label() in the same order, and
 * shows a multiple-choice list. onClick passes each checked folder to save() and then applies the
 * edit. title, folders, label and save are hooks that ShowFolderList overrides to reverse the
 * action.
 */
package com.zalledex.ringtone.filebrowser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalledex.ringtone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** Lists the folders (extra "folder": path to track count) with check boxes; saving hides the checked ones. */
public class HiddenFolderList extends Activity implements View.OnClickListener {
    /**
     * Row i of the list is folders.get(i), because labels are built from this sorted list.
     */
    private final ArrayList<String> folders = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.folder_list);
        ((TextView) findViewById(R.id.folderTitle)).setText(title());
        // Every key must be a String path, or the cast below fails; the map itself must be
        // non-null.
        Map<?, ?> map = folders();
        for (Object folder : map.keySet()) folders.add((String) folder);
        Collections.sort(folders);
        ArrayList<String> labels = new ArrayList<>();
        for (String folder : folders) labels.add(label(folder, map.get(folder)));
        list = findViewById(R.id.folderList);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        Button save = findViewById(R.id.folderButton);
        save.setText(R.string.saveFolders);
        save.setOnClickListener(this);
    }

    int title() {
        return R.string.hideFoldersTitle;
    }

    Map<?, ?> folders() {
        // The extra must be a serializable Map from folder path to track count.
        return (Map<?, ?>) getIntent().getSerializableExtra("folder");
    }

    String label(String folder, Object count) {
        return getString(R.string.folderCount, folder, count);
    }

    void save(SharedPreferences.Editor editor, String folder) {
        // Key and value are both the path, so the stored keys form the hidden-folder set.
        editor.putString(folder, folder);
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = getSharedPreferences("hidden_folders", MODE_PRIVATE).edit();
        // Positions never touched are absent and read as false.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < folders.size(); i++) {
            if (checked.get(i)) save(editor, folders.get(i));
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
        setResult(RESULT_OK);
        finish();
    }
}
