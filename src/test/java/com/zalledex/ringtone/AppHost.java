package com.zalledex.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import helpers.MusicDatabase;
import res.Ids;
import standin.MediaStoreProvider;

/** Sets up the device the app runs on in Robolectric: storage, permission, media store, tracks. */
public class AppHost {
    public static final long OWN_ARTIST_ID = -1314520;

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Storage mounted, the audio read permission granted and the media store registered. */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static File audioFile(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        return file;
    }

    /** Adds a media-store row for the file and tells the media player its duration. */
    public static Uri addTrack(File file, String title, String artist, String album, int durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("artist_id", 1);
        values.put("duration", durationMs);
        values.put("is_music", 1);
        values.put("_size", file.length());
        playable(file.getPath(), durationMs);
        return app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Adds a row of the app's own table, as the editor does for the files it makes. */
    public static long addOwnTrack(File file, String title, int durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("artist", "me");
        values.put("artist_id", OWN_ARTIST_ID);
        values.put("duration", durationMs);
        values.put("is_ringtone", 1);
        values.put("_size", file.length());
        playable(file.getPath(), durationMs);
        return new MusicDatabase(app()).getWritableDatabase().insert("MusicID3", null, values);
    }

    public static void playable(String source, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Runs the main looper until the condition holds, letting background threads work. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity as the system does and waits for its first list. */
    public static MusicPicker startMusicPicker() {
        MusicPicker activity = Robolectric.buildActivity(MusicPicker.class).setup().get();
        waitUntil(() -> activity.listShown);
        return activity;
    }

    /** Runs an action that reloads the list and waits for the new list. */
    public static void reload(MusicPicker activity, Runnable action) {
        Object before = activity.cursor;
        action.run();
        waitUntil(() -> activity.cursor != before);
    }

    /** The rows the list shows: title, artist and duration of each. */
    public static List<String> rows(MusicPicker activity) {
        ListAdapter adapter = activity.recyclerView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, activity.recyclerView);
            rows.add(text(row, Ids.trackTitle) + " | " + text(row, Ids.trackArtist) + " | " + text(row, Ids.trackDuration));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
