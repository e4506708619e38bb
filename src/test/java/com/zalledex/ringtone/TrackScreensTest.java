/*
 * Covers the screens reached from a track row's context menu and from the options menu: picking a
 * contact for a ringtone, the contacts list, the advanced type setting and the tag editor.
 * Contacts go into the ContactsProvider registered for the contacts authority, tracks come from
 * AppHost, and the main screen is started only after the data is in place. fromMenu and follow
 * record the started intent, and back later answers that same intent with RESULT_OK and waits for
 * the list to reload. Each back therefore belongs to the screen most recently followed.
 */
package com.zalledex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalledex.ringtone.util.EditTagActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helpers.MusicDatabase;
import res.Ids;
import standin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File dir;
    private MusicPicker picker;
    /**
     * The intent the main screen last started, kept so that back delivers the result to the
     * request it belongs to.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        // Registering the provider under ContactsContract.AUTHORITY sends the contact inserts and
        // queries below to it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        dir = folder.newFolder("Music");
    }

    /**
     * Inserts one contact; a null ringtone leaves that contact on the default ringtone, as the
     * contacts screen test expects.
     */
    private static Uri contact(String name, String ringtone) {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        values.put(Contacts.CUSTOM_RINGTONE, ringtone);
        return AppHost.app().getContentResolver().insert(Contacts.CONTENT_URI, values);
    }

    private static String column(Uri uri, String col) {
        // Only the first row is read, so the Uri is expected to name one existing row.
        try (Cursor c = AppHost.app().getContentResolver().query(uri, new String[]{col}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Opens the row's context menu, picks the item and follows the screen it starts. */
    private <T extends Activity> T fromMenu(int row, int item, Class<T> screen) {
        // No menu is shown and tapped here: the row's menu button is clicked, and then the item id
        // goes straight to onContextItemSelected.
        picker.recyclerView.getChildAt(row).findViewById(Ids.trackMenu).performClick();
        picker.onContextItemSelected(new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return follow(screen);
    }

    private <T extends Activity> T follow(Class<T> screen) {
        started = shadowOf(picker).getNextStartedActivity();
        // Checking the component makes the test fail at once when a different screen was started.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Hands the screen's result back to the main screen and waits for its list to reload. */
    private void back(Activity screen) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // The result is delivered inside AppHost.reload, which waits for the list to be rebuilt,
        // so assertions on rows made after back see the new data.
        AppHost.reload(picker, () -> shadowOf(picker).receiveResult(started, Activity.RESULT_OK, null));
    }

    private static List<String> shown(Activity screen) {
        ListView list = screen.findViewById(R.id.contactList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView second = row.findViewById(android.R.id.text2);
            // A row without a second line shows just its first text, as in the chooser; the
            // contacts screen gives name | ringtone title.
            rows.add(AppHost.text(row, android.R.id.text1) + (second == null ? "" : " | " + second.getText()));
        }
        return rows;
    }

    @Test
    public void assignToContactSetsItsRingtone() throws Exception {
        Uri track = AppHost.addTrack(AppHost.audioFile(dir, "song.aac"), "Song", "Ann", "One", 65000);
        Uri bob = contact("Bob", null);
        contact("Ann", null);
        picker = AppHost.startMusicPicker();

        ChooseContactActivity chooser = fromMenu(0, 9, ChooseContactActivity.class);
        assertEquals(track, started.getData());
        // Contacts appear sorted by name even though the second one was inserted first, so
        // position 1 is the contact stored in bob.
        assertEquals(Arrays.asList("Ann", "Bob"), shown(chooser));
        ListView list = chooser.findViewById(R.id.contactList);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));

        // The contact's custom ringtone becomes the track's content Uri, as a string.
        assertEquals(track.toString(), column(bob, Contacts.CUSTOM_RINGTONE));
        assertEquals("Ringtone set for Bob", ShadowToast.getTextOfLatestToast());
        back(chooser);
    }

    @Test
    public void contactsScreenShowsEachRingtoneTitle() throws Exception {
        Uri track = AppHost.addTrack(AppHost.audioFile(dir, "song.aac"), "Song", "Ann", "One", 65000);
        contact("Bob", null);
        contact("Ann", track.toString());
        picker = AppHost.startMusicPicker();

        picker.onOptionsItemSelected(new RoboMenuItem(Ids.actionContacts));

        // A contact with a ringtone shows that track's title, and one without shows the default
        // text.
        assertEquals(Arrays.asList("Ann | Song", "Bob | Default ringtone"), shown(follow(ContactManager.class)));
    }

    @Test
    public void noContactsShowsTheEmptyText() {
        // No track is stored under this Uri, and neither screen has contacts to list, so both must
        // still open and show their empty view.
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse("content://media/external/audio/media/1"));
        for (Activity screen : new Activity[]{Robolectric.buildActivity(ChooseContactActivity.class, edit).setup().get(),
                Robolectric.buildActivity(ContactManager.class).setup().get()}) {
            assertEquals(0, shown(screen).size());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.contactEmpty).getVisibility());
        }
    }

    @Test
    public void advancedSettingMakesTheTrackAnAlarm() throws Exception {
        Uri track = AppHost.addTrack(AppHost.audioFile(dir, "song.aac"), "Song", "Ann", "One", 65000);
        picker = AppHost.startMusicPicker();

        AdvanceSetting screen = fromMenu(0, 13, AdvanceSetting.class);
        assertEquals("Song", ((TextView) screen.findViewById(R.id.advanceTitle)).getText().toString());
        screen.findViewById(R.id.typeAlarm).performClick();
        screen.findViewById(R.id.advanceSave).performClick();

        // Choosing alarm sets IS_ALARM to 1 and IS_MUSIC to 0 on the MediaStore row.
        assertEquals("1", column(track, MediaStore.Audio.Media.IS_ALARM));
        assertEquals("0", column(track, MediaStore.Audio.Media.IS_MUSIC));
        back(screen);
        View row = picker.recyclerView.getAdapter().getView(0, null, picker.recyclerView);
        // After the reload the row's background is the alarm colour, so the list reflects the new
        // type.
        assertEquals(picker.getColor(R.color.alarmBackground), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void advancedSettingPreselectsTheType() {
        // Indexed by the type extra: type 0 leaves no button checked, and types 1 to 4 check
        // music, ringtone, notification and alarm in that order.
        int[] checked = {View.NO_ID, R.id.typeMusic, R.id.typeRingtone, R.id.typeNotification, R.id.typeAlarm};
        for (int type = 0; type <= 4; type++) {
            // No track is stored for this path, so only the extra decides which button is checked.
            Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse("/music/a.aac")).putExtra("type", type);
            AdvanceSetting screen = Robolectric.buildActivity(AdvanceSetting.class, edit).setup().get();
            assertEquals(checked[type], ((RadioGroup) screen.findViewById(R.id.typeGroup)).getCheckedRadioButtonId());
        }
    }

    private void retitle(EditTagActivity editor, String title) {
        ((EditText) editor.findViewById(R.id.tagTitle)).setText(title);
        // Saving is what finishes the editor with RESULT_OK, which back then asserts before
        // handing the result on.
        editor.findViewById(R.id.tagSave).performClick();
        back(editor);
    }

    @Test
    public void infoSavesTheTitleToTheMediaStore() throws Exception {
        Uri track = AppHost.addTrack(AppHost.audioFile(dir, "song.aac"), "Song", "Ann", "One", 65000);
        AppHost.addOwnTrack(AppHost.audioFile(dir, "mine.aac"), "Mine", 9000);
        picker = AppHost.startMusicPicker();

        // The own track is listed first, so row 1 is the MediaStore track here.
        EditTagActivity editor = fromMenu(1, 14, EditTagActivity.class);
        assertEquals("One", ((EditText) editor.findViewById(R.id.tagAlbum)).getText().toString());
        // The 65000 ms given to addTrack shows as 65 s, and the size is read from the intent's
        // size extra set by the main screen, so the file's byte count need not be known here.
        assertEquals(new File(dir, "song.aac") + "\nType: aac\nDuration: 65 s\nSize: " + started.getStringExtra("size"),
                ((TextView) editor.findViewById(R.id.tagInfo)).getText().toString());
        retitle(editor, "Renamed");

        assertEquals("Renamed", column(track, MediaStore.Audio.Media.TITLE));
        // The renamed track stays after the own track and keeps its 1:05 duration.
        assertEquals(Arrays.asList("Mine | me | 0:09", "Renamed | Ann | 1:05"), AppHost.rows(picker));
    }

    @Test
    public void infoSavesAnOwnTrackToMusicID3() throws Exception {
        Uri track = AppHost.addTrack(AppHost.audioFile(dir, "song.aac"), "Song", "Ann", "One", 65000);
        long mine = AppHost.addOwnTrack(AppHost.audioFile(dir, "mine.aac"), "Mine", 9000);
        picker = AppHost.startMusicPicker();

        // This time row 0, the own track, is edited.
        retitle(fromMenu(0, 14, EditTagActivity.class), "Mine 2");

        // The own track's title is stored in the MusicID3 table of MusicDatabase, keyed by the id
        // that addOwnTrack returned.
        try (Cursor c = new MusicDatabase(AppHost.app()).getReadableDatabase().rawQuery(
                "SELECT title FROM MusicID3 WHERE _id=?", new String[]{String.valueOf(mine)})) {
            c.moveToFirst();
            assertEquals("Mine 2", c.getString(0));
        }
        // The MediaStore track keeps its old title.
        assertEquals("Song", column(track, MediaStore.Audio.Media.TITLE));
        assertEquals(Arrays.asList("Mine 2 | me | 0:09", "Song | Ann | 1:05"), AppHost.rows(picker));
    }
}
