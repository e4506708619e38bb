// Stand-in for the system media store (audio only), which Robolectric lacks: a "media" ContentProvider over
// an in-memory SQLite table. Register with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private static final int MEDIA = 1, MEDIA_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Any volume name matches, and all volumes share one table. Rows inserted under internal
        // therefore also show under external, unlike the real media store, which keeps volumes
        // apart.
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The null database name keeps the table in memory, so its rows are lost with the
        // provider, unlike the persistent media store.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " title_key TEXT, _data TEXT, album TEXT, album_key TEXT, artist TEXT, artist_key TEXT,"
                        + " artist_id INTEGER, duration INTEGER, track INTEGER, is_ringtone INTEGER DEFAULT 0,"
                        + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0,"
                        + " _size INTEGER, mime_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        };
        return true;
    }

    private static int match(Uri uri) {
        int m = MATCHER.match(uri);
        if (m == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return m;
    }

    // Selection for the uri: an item uri adds _id=? in front of the caller's selection.
    private static String where(Uri uri, String selection) {
        return match(uri) == MEDIA_ID ? DatabaseUtils.concatenateWhere("_id=?", selection) : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (match(uri) != MEDIA_ID) return selectionArgs;
        String[] id = {uri.getLastPathSegment()};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != MEDIA) throw new IllegalArgumentException("Insert needs a collection URI: " + uri);
        long id = helper.getWritableDatabase().insert(TABLE, null, keyed(values));
        if (id < 0) return null;
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    // The sort keys follow the title, album and artist, as in the real media store.
    private static ContentValues keyed(ContentValues values) {
        ContentValues v = new ContentValues(values);
        for (String col : new String[] {"title", "album", "artist"}) {
            String s = v.getAsString(col);
            // Keys here are only the lowercased text; the media store's own keys also drop leading
            // articles and punctuation.
            if (s != null && !v.containsKey(col + "_key")) v.put(col + "_key", s.toLowerCase(Locale.ROOT));
        }
        return v;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(TABLE, keyed(values), where(uri, selection), args(uri, selectionArgs));
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    // Like the real media store, deleting a row also deletes its _data file.
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String w = where(uri, selection);
        String[] a = args(uri, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> files = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[] {"_data"}, w, a, null, null, null)) {
            while (c.moveToNext()) files.add(c.getString(0));
        }
        int n = db.delete(TABLE, w, a);
        for (String f : files) if (f != null) new File(f).delete();
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) == MEDIA_ID ? "vnd.android.cursor.item/audio" : "vnd.android.cursor.dir/audio";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (match(uri) != MEDIA_ID) throw new FileNotFoundException("Not an item URI: " + uri);
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst() || c.getString(0) == null) throw new FileNotFoundException("No file for " + uri);
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
