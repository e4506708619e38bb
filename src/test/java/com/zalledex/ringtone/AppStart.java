package com.zalledex.ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The start (not a test): runs the launcher activity in Robolectric on a device whose media store
 * holds the audio files of the folder given as -Dmusic=DIR. A file DIR/tracks.tsv may give, one
 * line a file, "file TAB title TAB artist TAB album TAB seconds"; otherwise a file's title is its
 * name. Prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.device();
        File dir = new File(System.getProperty("music", "."));
        Map<String, String[]> tags = new HashMap<>();
        File list = new File(dir, "tracks.tsv");
        if (list.isFile()) {
            for (String line : Files.readAllLines(list.toPath())) {
                String[] fields = line.split("\t");
                tags.put(fields[0], fields);
            }
        }
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!file.isFile() || file.getName().equals("tracks.tsv")) continue;
            String[] t = tags.getOrDefault(file.getName(), new String[]{file.getName(), file.getName(), "<unknown>", "<unknown>", "0"});
            AppHost.addTrack(file.getAbsoluteFile(), t[1], t[2], t[3], Integer.parseInt(t[4].trim()) * 1000);
        }
        MusicPicker activity = AppHost.startMusicPicker();
        System.out.println("== " + activity.getTitle());
        for (String row : AppHost.rows(activity)) {
            System.out.println(row);
        }
    }
}
