/*
 * Opens music.db at schema version 1 and creates its one table on first open, with media-store
 * style columns whose type flags default to zero.
 */
package helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's own tracks: the files it made, in the MusicID3 table with the media store's columns. */
public class MusicDatabase extends SQLiteOpenHelper {

    public MusicDatabase(Context context) {
        super(context, "music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE MusicID3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_key TEXT,"
                + " _data TEXT, album TEXT, artist TEXT, artist_id INTEGER, duration INTEGER, track INTEGER,"
                + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_music INTEGER DEFAULT 0, _size INTEGER)");
    }

    /**
     * Empty body: raising the version above 1 would call this and leave the old table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
