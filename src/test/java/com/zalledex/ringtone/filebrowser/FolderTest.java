/*
 * Robolectric tests of the folder browser and of the screens that hide and show music folders,
 * read through two helpers that collect the list adapter's items and the path label. The first
 * test builds subfolders under the external storage root, walks into one and back, and checks that
 * the folder button finishes with RESULT_OK and the shown path, while back finishes with
 * RESULT_CANCELED. The second hides a folder from the music picker's drawer and expects its tracks
 * to vanish from that picker and from a fresh one. It then shows the folder again and expects the
 * first rows back.
 */
package com.zalledex.ringtone.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalledex.ringtone.AppHost;
import com.zalledex.ringtone.MusicPicker;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.SettingsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import helpers.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns every adapter item in position order as plain objects, which the tests compare with
     * lists of strings; an empty adapter gives an empty list.
     */
    static List<Object> items(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.folderList)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
        return items;
    }

    static String path(Activity activity) {
        return ((TextView) activity.findViewById(R.id.folderPath)).getText().toString();
    }

    @Test
    public void browseFolderReturnsTheChosenPathOrCancels() {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Tones/Old").mkdirs();
        new File(root, "Alarms").mkdirs();
        // With type 4 the title is expected to read Alarm folder.
        Intent open = new Intent().putExtra("type", 4);
        BrowseFolder browser = Robolectric.buildActivity(BrowseFolder.class, open).setup().get();
        assertEquals("Alarm folder", ((TextView) browser.findViewById(R.id.folderTitle)).getText().toString());
        assertEquals(root.getPath(), path(browser));
        // At the root there is no .. entry, and Alarms is listed before Tones though it was made
        // second.
        assertEquals(Arrays.asList("Alarms", "Tones"), items(browser));

        SettingsTest.tap(browser.findViewById(R.id.folderList), "Tones");
        assertEquals(new File(root, "Tones").getPath(), path(browser));
        // One level down, .. comes first and then the subfolder.
        assertEquals(Arrays.asList("..", "Old"), items(browser));
        SettingsTest.tap(browser.findViewById(R.id.folderList), "..");
        assertEquals(root.getPath(), path(browser));
        browser.findViewById(R.id.folderButton).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The chosen path comes back as the result intent's action.
        assertEquals(root.getPath(), shadowOf(browser).getResultIntent().getAction());

        // A fresh browser with the same intent, left by back without a choice.
        BrowseFolder backed = Robolectric.buildActivity(BrowseFolder.class, open).setup().get();
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
    }

    @Test
    public void hideFoldersRemovesTheirTracksAndShowFoldersBringsThemBack() throws Exception {
        AppHost.device();
        File rock = folder.newFolder("Rock");
        File jazz = folder.newFolder("Jazz");
        AppHost.addTrack(AppHost.audioFile(rock, "r1.ogg"), "Rock one", "Ann", "A", 1000);
        AppHost.addTrack(AppHost.audioFile(rock, "r2.ogg"), "Rock two", "Ann", "A", 2000);
        AppHost.addTrack(AppHost.audioFile(jazz, "j1.ogg"), "Jazz one", "Ben", "B", 3000);
        MusicPicker picker = AppHost.startMusicPicker();
        List<String> all = AppHost.rows(picker);
        assertEquals(3, all.size());

        Intent hide = SettingsTest.tapDrawer(picker, R.string.titleHideFolders);
        HiddenFolderList hideList = Robolectric.buildActivity(HiddenFolderList.class, hide).setup().get();
        // Each entry is a path with its track count in parentheses; Jazz, with one track, comes
        // before Rock, with two, so index 1 below is Rock.
        assertEquals(Arrays.asList(jazz.getPath() + " (1)", rock.getPath() + " (2)"), items(hideList));
        SettingsTest.tap(hideList.findViewById(R.id.folderList), 1);
        hideList.findViewById(R.id.folderButton).performClick();
        // The hidden set is a map from each path to itself.
        assertEquals(Collections.singletonMap(rock.getPath(), rock.getPath()), AppUtils.getHiddenFolders(picker));
        AppHost.reload(picker, () -> shadowOf(picker).receiveResult(hide, shadowOf(hideList).getResultCode(), null));
        assertEquals(Collections.singletonList("Jazz one | Ben | 0:03"), AppHost.rows(picker));
        MusicPicker restarted = AppHost.startMusicPicker(); // the hidden folders load on another thread
        // Waits instead of asserting at once; the fresh picker must end with only the Jazz row.
        AppHost.waitUntil(() -> AppHost.rows(restarted).size() == 1);

        Intent show = SettingsTest.tapDrawer(picker, R.string.titleShowFolders);
        ShowFolderList showList = Robolectric.buildActivity(ShowFolderList.class, show).setup().get();
        // Only hidden folders are listed here, as bare paths without counts.
        assertEquals(Collections.singletonList(rock.getPath()), items(showList));
        SettingsTest.tap(showList.findViewById(R.id.folderList), 0);
        showList.findViewById(R.id.folderButton).performClick();
        assertTrue(AppUtils.getHiddenFolders(picker).isEmpty());
        AppHost.reload(picker, () -> shadowOf(picker).receiveResult(show, shadowOf(showList).getResultCode(), null));
        // The rows match the first three again, in the same order.
        assertEquals(all, AppHost.rows(picker));
    }
}
