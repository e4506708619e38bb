/*
 * Tests the online ringtone screens against a StandInServer built on the temporary folder. JSON
 * pages written as music/<n>.json feed RingtoneListActivity, and files under the bucket path feed
 * the download. Playback goes through ShadowMediaPlayer, whose create listener collects every
 * player so a test can inspect the one a screen made. Loading and downloading run on other
 * threads, so the tests poll with AppHost.waitUntil or read private state by reflection instead of
 * asserting at once. Every controller started through start is taken down after the test and the
 * server is stopped, so the next test can bind the ports.
 */
package com.zalledex.ringtone.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalledex.ringtone.AppHost;
import com.zalledex.ringtone.MusicPicker;
import com.zalledex.ringtone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.Ids;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineRingtonesTest {
    /**
     * The prefix of every stream and download URL the screens build from a ringtone's bare file
     * name.
     */
    static final String BUCKET = "https://storage.googleapis.com/my-ringtone-bucket/";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    StandInServer server;
    /**
     * Controllers of the screens started through start, kept so that tearDown can take each one
     * through the rest of its lifecycle.
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Shadows of every MediaPlayer created during the test, in creation order.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Creation is retried every 100 ms while the ports are taken, and the exception is
        // rethrown after about 600 tries, some 60 seconds.
        for (int tries = 0; server == null; tries++) {
            try {
                server = new StandInServer(folder.getRoot(), folder.newFile());
            } catch (BindException e) { // the other test class using the ports is running
                if (tries > 600) throw e;
                Thread.sleep(100);
            }
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        server.stop();
    }

    static String ringtone(int id, String title, int seconds, String file, String author, String license) {
        // The stream URL is registered as playable before the record is returned, so a screen that
        // streams it finds a data source.
        AppHost.playable(BUCKET + file, 30000);
        return String.format("{\"id\":%d,\"title\":\"%s\",\"length\":%d,\"ringtoneUrl\":\"%s\",\"author\":\"%s\","
                + "\"link\":\"https://%s.example\",\"license\":\"%s\"}", id, title, seconds, file, author, author, license);
    }

    void serve(String path, byte[] body) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        // Paths are relative to the folder handed to the StandInServer, so page 2 is written as
        // music/2.json.
        Files.write(file.toPath(), body);
    }

    void page(int n, String... ringtones) throws Exception {
        // With no ringtones the page is written as [], a page with no records, which page 8 below
        // uses.
        serve("music/" + n + ".json", ("[" + String.join(",", ringtones) + "]").getBytes("UTF-8"));
    }

    <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    RingtoneListActivity openList() {
        MusicPicker picker = AppHost.startMusicPicker();
        picker.onOptionsItemSelected(new RoboMenuItem(Ids.actionDownload));
        // The intent the download item started is replayed through start, so the list screen is
        // also taken down after the test.
        return start(RingtoneListActivity.class, shadowOf(picker).getNextStartedActivity());
    }

    static ListView list(RingtoneListActivity activity) {
        return activity.findViewById(Ids.recyclerView);
    }

    static List<String> rows(RingtoneListActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Lengths are given in seconds and shown as two-digit minutes and seconds, so 75
            // becomes 01:15 and 125 becomes 02:05.
            rows.add(text(row, Ids.title) + " | " + text(row, Ids.author) + " | " + text(row, Ids.duration));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so the test fails and shows the cause.
            throw new AssertionError(e);
        }
    }

    /** The list stops scrolling at its end, as a fling to the bottom does. */
    static void scrollToEnd(ListView list) throws Exception {
        // Under the test runner no fling happens, so the last row is selected and the list's own
        // scroll listener is fetched from its private field in AbsListView and told that scrolling
        // went idle.
        list.setSelection(list.getCount() - 1);
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void listLoadsPageByPageStreamsAndOpensTheRingtonePage() throws Exception {
        page(1, ringtone(1, "Bell", 75, "bell.mp3", "Ann", "CC BY 3.0"), ringtone(2, "Chime", 9, "chime.mp3", "Bo", "CC0"));
        page(2, ringtone(3, "Drum", 125, "drum.mp3", "Cy", "CC BY 4.0"));
        page(3, ringtone(4, "Echo", 59, "echo.mp3", "Di", "CC BY 2.0"));
        RingtoneListActivity activity = openList();
        int before = list(activity).getAdapter().getCount();
        while (field(activity, "responseStatus") != RingtoneListActivity.ResponseStatus.SUCCESS
                || !(Boolean) field(activity, "moreAvailable")) Thread.sleep(5); // the loader thread is done
        assertEquals(before, list(activity).getAdapter().getCount()); // the items change on the UI thread only
        List<String> firstPages = Arrays.asList("Bell | Ann | 01:15", "Chime | Bo | 00:09", "Drum | Cy | 02:05");
        // Before any scroll the list fills with pages 1 and 2, three rows.
        AppHost.waitUntil(() -> rows(activity).equals(firstPages));

        // One scroll to the end fetches page 3, which adds the fourth row.
        scrollToEnd(list(activity));
        AppHost.waitUntil(() -> rows(activity).size() == 4);
        assertEquals("Echo | Di | 00:59", rows(activity).get(3));
        scrollToEnd(list(activity)); // page 4 is not on the server
        // The failed fetch of page 4 sets ERROR but keeps the four rows already shown.
        AppHost.waitUntil(() -> field(activity, "responseStatus") == RingtoneListActivity.ResponseStatus.ERROR);
        assertEquals(4, rows(activity).size());

        // Child views exist only for visible rows, so the child for adapter position 1 is at index
        // 1 minus the first visible position.
        View row = list(activity).getChildAt(1 - list(activity).getFirstVisiblePosition());
        row.performClick();
        AppHost.waitUntil(() -> activity.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(BUCKET + "chime.mp3"), shadowOf(activity.mediaPlayer).getDataSource());
        // While the row's track plays, its icon is an AnimationDrawable.
        assertTrue(((ImageView) row.findViewById(Ids.playIcon)).getDrawable() instanceof AnimationDrawable);

        row.findViewById(Ids.moreButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail intent carries the record's fields as extras, length as an int and
        // ringtoneUrl as the bare file name.
        assertEquals(Arrays.asList("Chime", 9, "chime.mp3", "Bo", "https://Bo.example", "CC0"),
                Arrays.asList(intent.getStringExtra("title"), intent.getIntExtra("length", 0), intent.getStringExtra("ringtoneUrl"),
                        intent.getStringExtra("author"), intent.getStringExtra("link"), intent.getStringExtra("license")));
    }

    @Test
    public void ringtonePageStreamsPausesShowsInfoAndDownloads() throws Exception {
        byte[] audio = new byte[50000];
        // Each byte is i*7 cut to a byte, so a copy that is shortened or shifted fails the
        // comparison at the end.
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) (i * 7);
        serve("my-ringtone-bucket/bell.mp3", audio);
        page(1, ringtone(1, "Bell", 75, "bell.mp3", "Ann", "CC BY 3.0"));
        RingtoneListActivity list = openList();
        AppHost.waitUntil(() -> rows(list).size() == 1);
        list(list).getChildAt(0).findViewById(Ids.moreButton).performClick();
        RingtoneDetailActivity activity = start(RingtoneDetailActivity.class, shadowOf(list).getNextStartedActivity());
        TextView time = activity.findViewById(R.id.text_time);
        TextView status = activity.findViewById(R.id.status_text);

        // The detail screen's player is taken to be the second one created in this test, and the
        // wait lasts until it has started.
        AppHost.waitUntil(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        ShadowMediaPlayer player = players.get(1);
        assertEquals(DataSource.toDataSource(BUCKET + "bell.mp3"), player.getDataSource());
        // Advancing the main looper by three seconds moves the elapsed time shown to 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.waitUntil(() -> time.getText().toString().equals("00:03"));
        // The play button toggles: the first tap pauses the player and the second starts it again.
        activity.findViewById(R.id.play_button).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        activity.findViewById(R.id.play_button).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        activity.findViewById(R.id.info_button).performClick();
        // The info dialog's text is a Spanned whose first link covers the author's name, pointing
        // at the record's link, and whose second covers the license name, pointing at its license
        // page.
        Spanned info = (Spanned) ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText();
        URLSpan[] links = info.getSpans(0, info.length(), URLSpan.class);
        assertEquals("https://Ann.example", links[0].getURL());
        assertEquals("Ann", info.subSequence(info.getSpanStart(links[0]), info.getSpanEnd(links[0])).toString());
        assertEquals("https://creativecommons.org/licenses/by/3.0/", links[1].getURL());
        assertEquals("CC BY 3.0", info.subSequence(info.getSpanStart(links[1]), info.getSpanEnd(links[1])).toString());

        activity.findViewById(R.id.download_button).performClick();
        // saved_to is formatted with DownloadFolder.PATH, and the status shows it only once the
        // download has finished.
        String saved = activity.getString(R.string.saved_to, DownloadFolder.PATH);
        AppHost.waitUntil(() -> status.getText().toString().equals(saved));
        io.feeeei.circleseekbar.CircleSeekBar circle = activity.findViewById(R.id.seek_bar);
        // On success the circular seek bar is at its maximum and the time view shows 100%.
        assertEquals(circle.getMaxProcess(), circle.getCurProcess());
        assertEquals("100%", time.getText().toString());
        // The saved file must hold exactly the served bytes.
        assertArrayEquals(audio, Files.readAllBytes(new File(DownloadFolder.PATH, "bell.mp3").toPath()));
    }

    @Test
    public void listResponseStates() throws Exception {
        page(7, ringtone(1, "Bell", 75, "bell.mp3", "Ann", "CC BY 3.0"));
        page(8);
        // The server holds only pages 7 and 8, so the first automatic load ends in ERROR.
        RingtoneListActivity activity = openList(); // no page 1 on the server
        AppHost.waitUntil(() -> field(activity, "responseStatus") == RingtoneListActivity.ResponseStatus.ERROR);
        // fetchFromUrl is private and is called directly by reflection; its boolean result tells
        // whether the page had records.
        Method fetch = RingtoneListActivity.class.getDeclaredMethod("fetchFromUrl", String.class);
        fetch.setAccessible(true);

        // A page with one record returns true and sets SUCCESS, while the empty page 8 returns
        // false, sets NO_RECORD and clears hasRecords.
        assertEquals(true, fetch.invoke(activity, "https://ringtones.example/music/7.json"));
        assertEquals(RingtoneListActivity.ResponseStatus.SUCCESS, field(activity, "responseStatus"));
        assertEquals(false, fetch.invoke(activity, "https://ringtones.example/music/8.json"));
        assertEquals(RingtoneListActivity.ResponseStatus.NO_RECORD, field(activity, "responseStatus"));
        assertEquals(false, field(activity, "hasRecords"));
        // The record from page 7 reaches ringtones only once the main looper runs, so the list
        // changes on the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((List<?>) field(activity, "ringtones")).size());
    }

    Intent detailIntent(String file, String license) {
        return new Intent(AppHost.app(), RingtoneDetailActivity.class).putExtra("title", "Gone").putExtra("length", 5)
                .putExtra("ringtoneUrl", file).putExtra("author", "Ann").putExtra("link", "https://Ann.example").putExtra("license", license);
    }

    @Test
    public void licenceUrls() throws Exception {
        // The stream URL is made playable first, since the detail screen starts playing as soon as
        // it is created.
        AppHost.playable(BUCKET + "x.mp3", 30000);
        RingtoneDetailActivity activity = start(RingtoneDetailActivity.class, detailIntent("x.mp3", "CC0"));
        Method url = RingtoneDetailActivity.class.getDeclaredMethod("toLicenseUrl", String.class);
        url.setAccessible(true);
        String cc = "https://creativecommons.org/";
        // Each pair maps a license name to its path under the common base, for example CC BY 4.0
        // to licenses/by/4.0/ and CC0 to publicdomain/zero/1.0/.
        for (String[] c : new String[][]{{"CC BY 3.0", "licenses/by/3.0/"}, {"CC BY 4.0", "licenses/by/4.0/"},
                {"CC BY 2.0", "licenses/by/2.0/"}, {"CC BY 1.0", "licenses/by/1.0/"}, {"CC0", "publicdomain/zero/1.0/"}}) {
            assertEquals(cc + c[1], url.invoke(activity, c[0]));
        }
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        // gone.mp3 is registered as playable, but no file is served for it, so streaming can start
        // while the download fails.
        AppHost.playable(BUCKET + "gone.mp3", 30000);
        RingtoneDetailActivity activity = start(RingtoneDetailActivity.class, detailIntent("gone.mp3", "CC0"));
        TextView status = activity.findViewById(R.id.status_text);
        activity.findViewById(R.id.download_button).performClick();

        // The failure status is the failure_title text, a newline, and then the full URL that was
        // requested.
        String failed = activity.getString(R.string.failure_title) + "\n" + BUCKET + "gone.mp3";
        AppHost.waitUntil(() -> status.getText().toString().equals(failed));
        // No partial file is left under DownloadFolder.PATH.
        assertFalse(new File(DownloadFolder.PATH, "gone.mp3").exists());
    }
}
