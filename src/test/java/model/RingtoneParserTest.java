/*
 * Robolectric test of RingtoneParser.parse on UTF-8 JSON byte streams. An array of two objects
 * maps to two Ringtone items in order, each field read into its getter (id as a long, length as an
 * int), and an empty array gives an empty list.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneParserTest {
    /**
     * Wraps the string's UTF-8 bytes in a stream so the tests can pass JSON literals.
     */
    static List<Ringtone> parse(String json) throws Exception {
        return RingtoneParser.parse(new ByteArrayInputStream(json.getBytes("UTF-8")));
    }

    @Test
    public void readsAPageAndAnEmptyArray() throws Exception {
        List<Ringtone> page = parse("[{\"id\":7,\"title\":\"Bell\",\"length\":75,\"ringtoneUrl\":\"bell.mp3\",\"author\":\"Ann\","
                + "\"link\":\"https://ann.example\",\"license\":\"CC BY 3.0\"},{\"id\":8,\"title\":\"Chime\",\"length\":9,"
                + "\"ringtoneUrl\":\"chime.mp3\",\"author\":\"Bo\",\"link\":\"https://bo.example\",\"license\":\"CC0\"}]");
        assertEquals(2, page.size());
        Ringtone r = page.get(0);
        assertEquals(Arrays.asList(7L, "Bell", 75, "bell.mp3", "Ann", "https://ann.example", "CC BY 3.0"), Arrays.asList(
                r.getId(), r.getTitle(), r.getLength(), r.getRingtoneUrl(), r.getAuthor(), r.getLink(), r.getLicense()));
        assertEquals("Chime", page.get(1).getTitle());
        assertTrue(parse("[]").isEmpty());
    }
}
