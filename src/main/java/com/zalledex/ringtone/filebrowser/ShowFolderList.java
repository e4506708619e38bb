package com.zalledex.ringtone.filebrowser;

import android.app.Activity;

public class ShowFolderList extends Activity {
}
