/*
 * Exercises MusicPicker, the main list, against a media store and MusicID3 table filled through
 * AppHost: search, sorting, previews by tap or menu, opening the editor by tap, menu or right
 * swipe, sharing, setting system sounds, deleting, the rate prompt, hidden folders and the guard
 * for a lost row position. Rows are read back as strings split on " | " whose first field is the
 * title, and each row's context menu appears as an AlertDialog whose items are found by menu id.
 * Lists that reload are awaited through reload, background results through waitUntil.
 */
package com.zalledex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalledex.ringtone.AppHost.*;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helpers.AppSettings;
import helpers.MusicDatabase;
import res.Ids;
import res.Strings;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The temporary Music folder where track creates its audio files.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        device();
        dir = folder.newFolder("Music");
        // These settings are static, so every test resets them: mode 0, where a tap previews, the
        // rate flags off, and the launch count at zero, which the rate prompt test counts up from.
        AppSettings.actionListMode = "0";
        AppSettings.rated = AppSettings.neverAskRate = AppSettings.forceRatePrompt = false;
        AppSettings.launchCount = 0;
    }

    /**
     * Creates the file, registers it in the media store and returns its path for comparing with
     * intents and the player.
     */
    private String track(String file, String title, String artist, String album, int ms) throws Exception {
        File f = audioFile(dir, file);
        addTrack(f, title, artist, album, ms);
        return f.getPath();
    }

    /** Grants or denies the write-settings permission that Settings.System.canWrite reports. */
    private static void canWrite(boolean allowed) {
        // Settings.System.canWrite is answered from the WRITE_SETTINGS app op for this uid and
        // package, so switching its mode grants or denies it.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), "com.zalledex.ringtone", allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static List<String> titles(MusicPicker a) {
        List<String> titles = new ArrayList<>();
        for (String row : rows(a)) titles.add(row.split(" \\| ")[0]);
        return titles;
    }

    private static View row(MusicPicker a, int i) {
        // RecyclerView children are only the visible rows, so the adapter position is shifted by
        // the first visible one.
        return a.recyclerView.getChildAt(i - a.recyclerView.getFirstVisiblePosition());
    }

    /** Taps the row's menu button; the context menu shows as a dialog of its items. */
    private static AlertDialog openMenu(MusicPicker a, int i) {
        row(a, i).findViewById(Ids.trackMenu).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<Integer> offered(AlertDialog menu) {
        ListAdapter items = menu.getListView().getAdapter();
        List<Integer> ids = new ArrayList<>();
        // Each dialog item is the MenuItem itself, so its id can be read back.
        for (int k = 0; k < items.getCount(); k++) ids.add(((MenuItem) items.getItem(k)).getItemId());
        return ids;
    }

    /** Opens row i's context menu and taps the item with that id. */
    private static void choose(MusicPicker a, int i, int itemId) {
        AlertDialog menu = openMenu(a, i);
        // The item's index is looked up by id because which items are offered depends on the row.
        menu.getListView().performItemClick(null, offered(menu).indexOf(itemId), 0);
        waitUntil(() -> true);
    }

    private static Intent next(MusicPicker a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static boolean animated(MusicPicker a, int i) {
        // A previewing row's icon is an AnimationDrawable; other rows show a still image.
        return ((ImageView) row(a, i).findViewById(Ids.trackIcon)).getDrawable() instanceof AnimationDrawable;
    }

    private static void assertEditorOn(Intent intent, String path) {
        assertEquals("com.zalledex.ringtone.RingdroidEditActivity", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(path, intent.getData().toString());
    }

    private static void drawer(MusicPicker a, int title) {
        // The drawer's first child holds one TextView per entry, and any entry whose label matches
        // the string is clicked.
        ViewGroup items = (ViewGroup) a.navigationView.getChildAt(0);
        for (int k = 0; k < items.getChildCount(); k++) {
            TextView item = (TextView) items.getChildAt(k);
            if (item.getText().toString().equals(a.getString(title))) item.performClick();
        }
    }

    private static SearchView search(MusicPicker a) {
        // The search box is the action view of the toolbar's search item.
        return (SearchView) a.toolbar.getMenu().findItem(Ids.actionSearch).getActionView();
    }

    @Test
    public void searchKeepsRowsContainingTheWordsAndClearingBringsAllBack() throws Exception {
        track("a.ogg", "Rock Anthem", "Ann", "Hits", 1000);
        track("b.ogg", "Calm", "Rockers", "Quiet", 1000);
        track("c.ogg", "Jazz Night", "Bo", "Rocky Road", 1000);
        track("d.ogg", "Plain", "Cy", "Other", 1000);
        MusicPicker a = startMusicPicker();

        // rock matches any field regardless of case: the Rock Anthem title, the Rockers artist and
        // the Rocky Road album; Plain has none, and the rest stay in title order.
        reload(a, () -> search(a).setQuery("rock", false));
        assertEquals(Arrays.asList("Calm", "Jazz Night", "Rock Anthem"), titles(a));
        // An empty query lists all four tracks again.
        reload(a, () -> search(a).setQuery("", false));
        assertEquals(Arrays.asList("Calm", "Jazz Night", "Plain", "Rock Anthem"), titles(a));
    }

    @Test
    public void sortItemsReorderTheRows() throws Exception {
        track("a.ogg", "Amber", "Ben", "Cove", 30000);
        track("b.ogg", "Birch", "Cid", "Alps", 20000);
        track("c.ogg", "Cedar", "Ada", "Bay", 10000);
        MusicPicker a = startMusicPicker();

        // Album comes first so the first click moves away from the starting title order: album
        // gives Alps, Bay, Cove; custom here follows the artists Ada, Ben, Cid; duration gives 10,
        // 20, 30 s; title gives A, B, C.
        int[] items = {Ids.sortAlbum, Ids.sortCustom, Ids.sortDuration, Ids.sortTitle};
        String[][] orders = {{"Birch", "Cedar", "Amber"}, {"Cedar", "Amber", "Birch"},
                {"Cedar", "Birch", "Amber"}, {"Amber", "Birch", "Cedar"}};
        for (int k = 0; k < items.length; k++) {
            int item = items[k];
            // The loop value is copied to a local because the lambda needs an effectively final
            // one.
            reload(a, () -> shadowOf(a).clickMenuItem(item));
            assertEquals(Arrays.asList(orders[k]), titles(a));
        }
    }

    @Test
    public void tapPlaysThatRowAndTapAgainStopsAndMenuPlayPlays() throws Exception {
        String bells = track("b.ogg", "Bells", "Anna", "One", 65000);
        String coda = track("c.ogg", "Coda", "Cleo", "Two", 1000);
        MusicPicker a = startMusicPicker();

        // Title order puts Bells at 0 and Coda at 1; tapping row 1 previews Coda and only that row
        // animates.
        row(a, 1).performClick();
        waitPlaying(a, coda);
        assertTrue(animated(a, 1) && !animated(a, 0));
        // A second tap on the playing row stops the player and its icon stops animating.
        row(a, 1).performClick();
        waitUntil(() -> shadowOf(a.mediaPlayer).getState() == ShadowMediaPlayer.State.STOPPED);
        assertTrue(!animated(a, 1));

        // Menu item 12 previews the row it was opened on.
        choose(a, 0, 12);
        waitPlaying(a, bells);
        assertTrue(animated(a, 0));
    }

    private static void waitPlaying(MusicPicker a, String path) {
        // The player must exist, be started and hold exactly this file as its data source.
        waitUntil(() -> a.mediaPlayer != null && shadowOf(a.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(path).equals(shadowOf(a.mediaPlayer).getDataSource()));
    }

    @Test
    public void tapOpensTheEditorWhenThatIsTheDefaultAction() throws Exception {
        // Value 1 makes a tap open the editor instead of previewing.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("action_list_preference", "1").commit();
        String bells = track("b.ogg", "Bells", "Anna", "One", 65000);
        MusicPicker a = startMusicPicker();
        waitUntil(() -> AppSettings.actionListMode.equals("1")); // the preferences load in the background

        // The tap opens the editor and never creates a player.
        row(a, 0).performClick();
        assertEditorOn(next(a), bells);
        assertNull(a.mediaPlayer);
    }

    @Test
    public void menuEditAndRightSwipeOpenTheEditor() throws Exception {
        String bells = track("b.ogg", "Bells", "Anna", "One", 65000);
        String coda = track("c.ogg", "Coda", "Cleo", "Two", 1000);
        MusicPicker a = startMusicPicker();

        // Menu item 4 opens the editor on that row's file.
        choose(a, 0, 4);
        assertEditorOn(next(a), bells);
        // 10 px below row 1's top, so the gesture lands on that row.
        float y = row(a, 1).getTop() + 10;
        // A rightward drag from x 20 to 250, 230 px at fixed y, ending in ACTION_UP; it must open
        // the editor on row 1, Coda.
        int[][] moves = {{20, MotionEvent.ACTION_DOWN}, {120, MotionEvent.ACTION_MOVE}, {250, MotionEvent.ACTION_MOVE},
                {250, MotionEvent.ACTION_UP}};
        for (int[] m : moves) a.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[1], m[0], y, 0));
        assertEditorOn(next(a), coda);
    }

    @Test
    public void shareAndSendToAuthorMailTheFile() throws Exception {
        String bells = track("b.ogg", "Bells", "Anna", "One", 65000);
        MusicPicker a = startMusicPicker();
        String subject = a.getString(Strings.shareTitle) + " 'Bells'";

        // Item 6 starts a chooser whose EXTRA_INTENT is ACTION_SEND with subject shareTitle plus
        // the quoted title, text subject plus shareBody, and the file as stream.
        choose(a, 0, 6);
        Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(subject + a.getString(Strings.shareBody), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(bells)), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Item 15 mails the same file and subject, but its text starts with the Android release
        // and the app version on lines split by CRLF.
        choose(a, 0, 15);
        mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Android : " + Build.VERSION.RELEASE + "\r\nRingtone Maker : 1.0"));
        assertEquals(Uri.fromFile(new File(bells)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsDefaultAsksForWriteSettingsThenSetsIt() throws Exception {
        Uri bells = addTrack(audioFile(dir, "b.ogg"), "Bells", "Anna", "One", 65000);
        Uri coda = addTrack(audioFile(dir, "c.ogg"), "Coda", "Cleo", "Two", 1000);
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MusicPicker> c = Robolectric.buildActivity(MusicPicker.class).setup();
        MusicPicker a = c.get();
        // Rows are loaded in the background, so the test waits for listShown before touching them.
        waitUntil(() -> a.listShown);

        // Without write permission, item 8 opens the system write-settings screen instead of
        // setting the sound.
        canWrite(false);
        choose(a, 0, 8);
        Intent ask = next(a);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        canWrite(true);
        // Once permission is granted, pausing and resuming the picker completes the pending
        // ringtone set on Bells.
        c.pause().resume();
        assertDefault(a, RingtoneManager.TYPE_RINGTONE, bells, Strings.ringtoneSet);

        // Items 10 and 11 set row 1, Coda, as notification and alarm sound, with permission
        // already granted.
        choose(a, 1, 10);
        assertDefault(a, RingtoneManager.TYPE_NOTIFICATION, coda, Strings.notificationSet);
        choose(a, 1, 11);
        assertDefault(a, RingtoneManager.TYPE_ALARM, coda, Strings.alarmSet);
    }

    private static void assertDefault(MusicPicker a, int type, Uri uri, int said) {
        // The toast comes once the background set has finished, so the test waits for its text
        // before reading the default back.
        waitUntil(() -> a.getString(said).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(a, type));
    }

    @Test
    public void deleteAfterConfirmingRemovesStoreTrackAndOwnFile() throws Exception {
        File bells = audioFile(dir, "b.ogg");
        addTrack(bells, "Bells", "Anna", "One", 65000);
        File mine = audioFile(dir, "mine.flac");
        addOwnTrack(mine, "Mine", 9000);
        // Own tracks are listed before store tracks, so Mine is row 0 and Bells row 1.
        MusicPicker a = startMusicPicker();

        // Item 5 asks for confirmation; confirming on Bells removes it from the media store while
        // Mine stays.
        choose(a, 1, 5);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        reload(a, () -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(Arrays.asList("Mine"), titles(a));
        assertEquals(0, a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());

        // Deleting the own track removes its file and its MusicID3 row.
        choose(a, 0, 5);
        AlertDialog confirmOwn = ShadowAlertDialog.getLatestAlertDialog();
        reload(a, () -> confirmOwn.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(0, titles(a).size());
        assertTrue(!mine.exists());
        assertEquals(0, DatabaseUtils.queryNumEntries(new MusicDatabase(a).getReadableDatabase(), "MusicID3"));
    }

    @Test
    public void ratePromptOnceDueThenRateAndRemoveAdsOpenTheStorePages() throws Exception {
        track("a.ogg", "Anthem", "Ann", "Live", 1000);
        MusicPicker a = startMusicPicker();
        for (int k = 0; k < 3; k++) { // the rate prompt is due once the editor has opened three times
            choose(a, 0, 4);
            Robolectric.buildActivity(RingdroidEditActivity.class, next(a)).create();
        }

        // With the prompt due, Back shows the rate dialog.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(Strings.rateTitle), shadowOf(prompt).getTitle().toString());
        // The negative button saves never_ask_preference and finishes the picker.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("never_ask_preference", false));
        assertTrue(a.isFinishing());

        // Rate opens the store page of this package, Remove Ads that of the same package with
        // .paid added.
        shadowOf(a).clickMenuItem(Ids.actionRate);
        assertEquals("market://details?id=com.zalledex.ringtone", next(a).getDataString());
        drawer(a, R.string.titleRemoveAds);
        assertEquals("market://details?id=com.zalledex.ringtone.paid", next(a).getDataString());
    }

    @Test
    public void whereClauseKeepsSupportedVisibleTracksMatchingEveryWord() throws Exception {
        track("a.ogg", "Rock Anthem", "Ann", "Live", 1000);
        track("b.aac", "Calm Rock", "Bo", "Studio", 1000);
        track("c.mp3", "Rock Mp3", "Cy", "Live", 1000);
        File hidden = folder.newFolder("Hidden");
        addTrack(audioFile(hidden, "d.ogg"), "Rock Hidden", "Di", "Live", 1000);
        MusicPicker a = startMusicPicker();
        // c.mp3 is left out although its title has Rock, and the Hidden folder's track shows until
        // that folder is hidden.
        assertEquals(Arrays.asList("Calm Rock", "Rock Anthem", "Rock Hidden"), titles(a));

        // The drawer's Hide folders screen saves the folder and returns OK; the list reloads without it.
        drawer(a, R.string.titleHideFolders);
        Intent hide = shadowOf(a).getNextStartedActivityForResult().intent;
        // The folder is written to hidden_folders under key 1 before the OK result arrives.
        a.getSharedPreferences("hidden_folders", 0).edit().putString("1", hidden.getPath()).commit();
        reload(a, () -> shadowOf(a).receiveResult(hide, MusicPicker.RESULT_OK, new Intent()));
        assertEquals(Arrays.asList("Calm Rock", "Rock Anthem"), titles(a));

        // Every word must match some field: Rock Anthem has rock in its title and live in its
        // album, while Calm Rock's album is Studio.
        reload(a, () -> search(a).setQuery("rock live", false));
        assertEquals(Arrays.asList("Rock Anthem"), titles(a));
    }

    @Test
    public void noSelectedRowLogsNoPositionAndDoesNothing() throws Exception {
        track("b.ogg", "Bells", "Anna", "One", 65000);
        MusicPicker a = startMusicPicker();
        // Permission is granted so item 8 does not stop at the write-settings request before the
        // position is checked.
        canWrite(true);
        a.adapter.selectedPosition = -1; // what getAdapterPosition() gives for a row the list no longer holds

        // Each item that acts on a row must log one NO_POSITION event and do nothing else: no
        // activity, dialog or player.
        int[] items = {4, 5, 6, 8, 9, 12, 13, 14, 15};
        for (int id : items) a.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(id));
        waitUntil(() -> true);

        assertNull(next(a));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(a.mediaPlayer);
        long logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.startsWith("event NO_POSITION")).count();
        assertEquals(items.length, logged);
    }

    @Test
    public void ownTracksPreviewTheirFileAndOfferNoSystemItems() throws Exception {
        File mine = audioFile(dir, "mine.flac");
        addOwnTrack(mine, "Mine", 9000);
        Uri bells = addTrack(audioFile(dir, "b.ogg"), "Bells", "Anna", "One", 65000);
        MusicPicker a = startMusicPicker();

        // Mine, the own track at row 0, lacks items 8, 10, 11 and 9, which the store track Bells
        // is offered.
        assertEquals(Arrays.asList(4, 12, 6, 5, 14, 15), offered(openMenu(a, 0)));
        assertEquals(Arrays.asList(4, 12, 6, 8, 10, 11, 9, 5, 14, 15), offered(openMenu(a, 1)));

        row(a, 0).performClick();
        waitPlaying(a, mine.getPath());
        // An own track's ringtoneUri is its plain path, while a store track's is the content Uri
        // that addTrack returned.
        assertEquals(Uri.parse(mine.getPath()), a.ringtoneUri);
        row(a, 1).performClick();
        assertEquals(bells, a.ringtoneUri);
    }
}
