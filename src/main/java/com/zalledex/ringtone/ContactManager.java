/*
 * Shows every contact by name together with the title of that contact's ringtone. onCreate reads
 * name and custom-ringtone columns in name order. It turns each row into a two-key map, resolving
 * the uri through ringtoneTitle, and hands the list to a two-line SimpleAdapter. Each contact that
 * has a ringtone costs one extra media query.
 */
package com.zalledex.ringtone;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lists the contacts by name, each with the title of its ringtone. */
public class ContactManager extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        ((TextView) findViewById(R.id.contactHeader)).setText(R.string.titleContacts);
        ListView list = findViewById(R.id.contactList);
        list.setEmptyView(findViewById(R.id.contactEmpty));
        List<Map<String, String>> rows = new ArrayList<>();
        try (Cursor c = getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE}, null, null, Contacts.DISPLAY_NAME + " ASC")) {
            // Column indexes follow the projection: 0 is the name, 1 is the ringtone uri or null.
            while (c.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                row.put("name", c.getString(0));
                row.put("ringtone", ringtoneTitle(c.getString(1)));
                rows.add(row);
            }
        }
        // The keys "name" and "ringtone" fill text1 and text2 of each two-line row.
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "ringtone"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    // The media store's title for the ringtone uri; the default ringtone where none is set.
    private String ringtoneTitle(String uri) {
        // A null uri means the contact uses the phone's default ringtone.
        if (uri == null) return getString(R.string.contactDefaultRingtone);
        try (Cursor c = getContentResolver().query(Uri.parse(uri),
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, null)) {
            // If the uri matches no row, the raw uri string is shown. A null cursor is legal in
            // try-with-resources, which then skips close.
            return c != null && c.moveToFirst() ? c.getString(0) : uri;
        }
    }
}
