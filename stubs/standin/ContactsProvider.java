// Stand-in for the system contacts provider, which Robolectric lacks: the contacts table (_id, display_name,
// custom_ringtone) over in-memory SQLite. Register with
// Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", 1);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", 2);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Only three columns exist, so a projection naming any other Contacts column fails here,
        // unlike the system provider.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    // An item uri adds _id=? in front of the caller's selection.
    private static String where(Uri uri, String selection) {
        return item(uri) ? DatabaseUtils.concatenateWhere("_id=?", selection) : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!item(uri)) return selectionArgs;
        String[] id = {uri.getLastPathSegment()};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    private static boolean item(Uri uri) {
        int m = MATCHER.match(uri);
        if (m == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return m == 2;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("contacts", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The system provider refuses inserts on the contacts table, since contacts come from raw
        // contacts; here a row goes straight in.
        if (item(uri)) throw new IllegalArgumentException("Insert needs the contacts URI: " + uri);
        return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("contacts", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The system provider can delete contacts; this stub always throws.
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public String getType(Uri uri) {
        return item(uri) ? ContactsContract.Contacts.CONTENT_ITEM_TYPE : ContactsContract.Contacts.CONTENT_TYPE;
    }
}
