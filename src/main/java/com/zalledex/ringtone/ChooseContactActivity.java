/*
 * Shows the contacts alphabetically and writes the track's data string into the chosen contact's
 * CUSTOM_RINGTONE. onCreate binds a managed cursor of id and name to a one-line list. A row click
 * passes the adapter's row id and the shown name to assign. assign updates that single contact,
 * toasts the name, returns RESULT_OK and closes.
 */
package com.zalledex.ringtone;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

/** Lists the contacts by name; the one picked gets the track (the intent's data uri) as its ringtone. */
public class ChooseContactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        ((TextView) findViewById(R.id.contactHeader)).setText(R.string.chooseContact);
        ListView list = findViewById(R.id.contactList);
        list.setEmptyView(findViewById(R.id.contactEmpty));
        // _ID is required because the cursor adapter reports it as the click's id, which assign
        // uses as the contact id.
        Cursor contacts = getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts.DISPLAY_NAME + " ASC");
        // Ties the cursor to the activity's lifecycle, so it stays open while the adapter reads
        // it.
        startManagingCursor(contacts);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        // Each row is the TextView of simple_list_item_1, so its text is the contact's name.
        list.setOnItemClickListener((parent, view, position, id) -> assign(id, ((TextView) view).getText()));
    }

    private void assign(long contactId, CharSequence name) {
        ContentValues values = new ContentValues();
        values.put(Contacts.CUSTOM_RINGTONE, getIntent().getDataString());
        // The contact's own uri selects the row, so no selection arguments are needed.
        getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), values, null, null);
        Toast.makeText(this, getString(R.string.contactRingtoneSet, name), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
