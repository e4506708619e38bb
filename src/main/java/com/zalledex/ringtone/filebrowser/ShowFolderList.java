package com.zalledex.ringtone.filebrowser;

import android.content.SharedPreferences;

import com.zalledex.ringtone.R;

import java.util.Map;

import helpers.AppUtils;

/** Lists the hidden folders with check boxes; saving shows the checked ones again. */
public class ShowFolderList extends HiddenFolderList {
    @Override
    int title() {
        return R.string.showFoldersTitle;
    }

    @Override
    Map<?, ?> folders() {
        return AppUtils.getHiddenFolders(this);
    }

    @Override
    String label(String folder, Object path) {
        return folder;
    }

    @Override
    void save(SharedPreferences.Editor editor, String folder) {
        editor.remove(folder);
    }
}
