/*
 * Fills three editable fields and an info line from the starting intent's extras. On the save
 * button it writes the edited title, artist and album back to the track's row and finishes with
 * RESULT_OK. The click listener reuses the extras bundle captured in onCreate, so the id and
 * artistID extras are read only at save time. artistID picks where the row lives: one fixed value
 * routes the update to the app's own SQLite table, and any other value goes to the system media
 * store.
 */
package com.zalledex.ringtone.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.widget.EditText;
import android.widget.TextView;

import com.zalledex.ringtone.R;

import helpers.MusicDatabase;

/** Shows a track's tags and file details; saves the edited title, artist and album to the track's row. */
public class EditTagActivity extends Activity {
    private EditText title, artist, album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_tag);
        // Precondition: the starting intent must carry extras, since every field below is read
        // from this bundle.
        Bundle extras = getIntent().getExtras();
        title = findViewById(R.id.tagTitle);
        artist = findViewById(R.id.tagArtist);
        album = findViewById(R.id.tagAlbum);
        title.setText(extras.getString("title"));
        artist.setText(extras.getString("artist"));
        album.setText(extras.getString("album"));
        ((TextView) findViewById(R.id.tagInfo)).setText(getString(R.string.tagInfo, getIntent().getDataString(),
                extras.getString("type"), extras.getString("duration"), extras.getString("size")));
        findViewById(R.id.tagSave).setOnClickListener(v -> save(extras.getLong("id"), extras.getLong("artistID")));
    }

    private void save(long id, long artistId) {
        ContentValues values = new ContentValues();
        values.put(Media.TITLE, title.getText().toString());
        values.put(Media.ARTIST, artist.getText().toString());
        values.put(Media.ALBUM, album.getText().toString());
        if (artistId == -1314520) { // the app's own tracks are rows of its MusicID3 table
            try (MusicDatabase db = new MusicDatabase(this)) {
                db.getWritableDatabase().update("MusicID3", values, "_id=?", new String[]{String.valueOf(id)});
            }
        } else {
            // Updates the one media-store row whose id is appended to the external audio uri; the
            // null selection adds no further filter.
            getContentResolver().update(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id), values, null, null);
        }
        setResult(RESULT_OK);
        finish();
    }
}
