/*
 * Reads the whole stream into memory, decodes it as UTF-8, and turns each element of the top-level
 * JSON array into a Ringtone, keeping array order.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads a page of the online list: a JSON array of ringtone objects. */
public class RingtoneParser {
    public static List<Ringtone> parse(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read reports no more bytes; the stream is left open for the
        // caller to close.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        JSONArray array = new JSONArray(out.toString("UTF-8"));
        List<Ringtone> ringtones = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // id, title, length and ringtoneUrl are required: getLong, getString or getInt throws
            // JSONException if one is missing, and that fails the whole page.
            ringtones.add(new Ringtone(o.getLong("id"), o.getString("title"), o.getInt("length"),
                    o.getString("ringtoneUrl"), o.optString("author"), o.optString("link"), o.optString("license")));
        }
        return ringtones;
    }
}
